/* Stand-in for the vendor's appliance SDK (not available): an appliance that joined the router. */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;

public class uSDKDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String deviceMac;

    uSDKDevice(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceMac() {
        return deviceMac;
    }
}
