/*
 * Request body asking for the sub-devices of the gateway named by gid and did. The session id is
 * inherited from AbstractJsonInfo.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 获取网关子设备列表
 * Body of device/gateway/sublist.
 */
public class JsonDeviceGatewaySublistInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String gid;
    private String did;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
