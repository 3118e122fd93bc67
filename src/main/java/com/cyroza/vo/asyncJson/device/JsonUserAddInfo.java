package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 添加设备用户
 * Body of device/user/add; the account goes in mobile or in email, the other one is empty.
 */
public class JsonUserAddInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String mobile;
    private String email;
    private String did;
    private String gid;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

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
