package com.cyroza.vo.asyncJson.config;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 申请设备控制权
 * Body of device/user/apply: the device (did) and its type code (gid).
 */
public class JsonApplyUserInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String did;
    private String gid;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
