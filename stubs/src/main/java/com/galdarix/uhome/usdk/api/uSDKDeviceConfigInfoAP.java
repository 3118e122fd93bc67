/* Stand-in for the vendor's appliance SDK (not available): a Wi-Fi network seen by an appliance. */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;

public class uSDKDeviceConfigInfoAP implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String ssid;

    public uSDKDeviceConfigInfoAP(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
