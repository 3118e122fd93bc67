/*
 * Reply carrying a gateway's sub-device list alongside the inherited opstate and msg.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

import java.util.List;

/**
 * 获取子设备列表
 *
 */
public class JsonDeviceGatewaySublistRetInfo extends AbstractJsonRetInfo {
    private List<JsonGatewaySublistInfo> sublist;

    /**
     * Returns null when the reply had no sublist.
     */
    public List<JsonGatewaySublistInfo> getSublist() {
        return sublist;
    }

    public void setSublist(List<JsonGatewaySublistInfo> sublist) {
        this.sublist = sublist;
    }
}
