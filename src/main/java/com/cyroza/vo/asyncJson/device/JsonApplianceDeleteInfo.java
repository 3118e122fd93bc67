/*
 * Request body naming the device to delete by did and gid. The session id comes from
 * AbstractJsonInfo, which also makes the object Serializable.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 删除设备
 * Body of device/user/roleDelete.
 */
public class JsonApplianceDeleteInfo extends AbstractJsonInfo {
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
