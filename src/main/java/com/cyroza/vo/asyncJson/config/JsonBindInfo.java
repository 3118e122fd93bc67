/*
 * Request parameters for binding a gateway, carrying a session id, device and gateway identifiers,
 * a PIN-like dpin, extra text and a list of device states. Every field is a String except the
 * state list, and the accessors are plain apart from the list getter.
 */
package com.cyroza.vo.asyncJson.config;

import com.cyroza.vo.asyncJson.base.AbstractJsonParamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Json 绑定网关情况包含设备列表
 */

public class JsonBindInfo extends AbstractJsonParamInfo {
    private String sessionId;
    private String did;
    private String gid;
    private List<JsonDeviceStateInfo> applianceState;
    private String extra;
    private String dpin;
    private String gatewayId;
    /**
     * Kept as a String rather than a boolean, so whatever text the JSON holds is passed through
     * unchanged.
     */
    private String isGateway;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    /**
     * Lazily creates and stores an empty list, so callers never get null and can add to the result
     * directly. A list passed to setApplianceState, including null, is stored as given until the
     * next read replaces null.
     */
    public List<JsonDeviceStateInfo> getApplianceState() {
        if (applianceState == null) {
            applianceState = new ArrayList<JsonDeviceStateInfo>();
        }
        return applianceState;
    }

    public void setApplianceState(List<JsonDeviceStateInfo> applianceState) {
        this.applianceState = applianceState;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDpin() {
        return dpin;
    }

    public void setDpin(String dpin) {
        this.dpin = dpin;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getIsGateway() {
        return isGateway;
    }

    public void setIsGateway(String isGateway) {
        this.isGateway = isGateway;
    }
}
