package com.cyroza.vo.asyncJson.config;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 获取设备类别
 * Body of device/download and device/md5; carries only the session id.
 */
public class JsonGetDeviceCategoryInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
}
