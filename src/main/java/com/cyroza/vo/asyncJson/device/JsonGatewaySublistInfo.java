/*
 * One sub-device in the gateway sub-device reply, named by did and gid, with its bound flag as
 * text.
 */
package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;

/**
 * 网关下的一个子设备
 * isbind is "1" when the sub-device is bound.
 */
public class JsonGatewaySublistInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String did;
    private String gid;
    /**
     * Test with "1".equals(getIsbind()), which also copes with a missing flag, since the getter
     * may return null.
     */
    private String isbind;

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

    public String getIsbind() {
        return isbind;
    }

    public void setIsbind(String isbind) {
        this.isbind = isbind;
    }
}
