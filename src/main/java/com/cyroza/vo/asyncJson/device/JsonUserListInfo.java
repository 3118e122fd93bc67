/*
 * Request body for the list of users of one device, picked by did and gid. The session id is
 * inherited from AbstractJsonInfo, which also makes the object Serializable.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 获取设备用户列表
 * Body of device/user/list.
 */
public class JsonUserListInfo extends AbstractJsonInfo {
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
