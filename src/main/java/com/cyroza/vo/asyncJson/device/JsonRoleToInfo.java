/*
 * Request body handing a device's administrator role to another account. did and gid pick the
 * device, toUser names the new administrator, and the session id is inherited from
 * AbstractJsonInfo.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 转让设备管理权
 * Body of device/user/roleTo: toUser is the account that becomes administrator.
 */
public class JsonRoleToInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String toUser;
    private String did;
    private String gid;

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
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
