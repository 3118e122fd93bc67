package com.cyroza.vo.asyncJson.config;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

/**
 * 设备类别md5返回json
 * Reply of device/md5: the checksum of the current device catalogue.
 */
public class JsonGetMd5RetInfo extends AbstractJsonRetInfo {
    private static final long serialVersionUID = 1L;
    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
