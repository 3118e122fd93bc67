/* Stand-in for the vendor's appliance SDK (not available): the router settings for an appliance and what it reports back. */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class uSDKDeviceConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String apSid;
    private String apPassword;
    private String deviceMac;
    private ArrayList<uSDKDeviceConfigInfoAP> aplist = new ArrayList<>();

    public void setApSid(String apSid) {
        this.apSid = apSid;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public List<uSDKDeviceConfigInfoAP> getAplist() {
        return aplist;
    }

    void setAplist(List<uSDKDeviceConfigInfoAP> aplist) {
        this.aplist = new ArrayList<>(aplist);
    }
}
