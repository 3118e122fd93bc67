package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.BaseJsonInfo;

/**
 * 服务器时间返回json
 * Reply of the time request; only ts (inherited from BaseJsonInfo) is read.
 */
public class JsonTimeRetInfo extends BaseJsonInfo {
    private static final long serialVersionUID = 1L;
}
