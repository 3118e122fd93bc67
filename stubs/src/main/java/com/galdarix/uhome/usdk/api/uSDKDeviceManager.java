/*
 * Stand-in for the vendor's appliance SDK device manager (not available). No appliance is reached: the Wi-Fi
 * list an appliance reports is what a run or test handed over with setDeviceAPList, and a configuration
 * succeeds only with the MAC handed over with setConfiguredDevice; otherwise it ends with ERR_USDK_TIMEOUT.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class uSDKDeviceManager {

    private static final uSDKDeviceManager instance = new uSDKDeviceManager();

    private static final List<uSDKDeviceConfigInfoAP> deviceAPList = new ArrayList<>();
    private static String configuredDeviceMac;

    public static uSDKDeviceManager getSingleInstance() {
        return instance;
    }

    /** The Wi-Fi networks the appliance in soft-AP mode reports. */
    public static synchronized void setDeviceAPList(List<uSDKDeviceConfigInfoAP> aps) {
        deviceAPList.clear();
        deviceAPList.addAll(aps);
    }

    /** The MAC of the appliance that joins the router on the next configuration; null for none. */
    public static synchronized void setConfiguredDevice(String deviceMac) {
        configuredDeviceMac = deviceMac;
    }

    /** The appliance's settings as read from it; its Wi-Fi list is empty when none was handed over. */
    public uSDKDeviceConfigInfo getDeviceConfigInfo() {
        uSDKDeviceConfigInfo info = new uSDKDeviceConfigInfo();
        synchronized (uSDKDeviceManager.class) {
            info.setAplist(deviceAPList);
        }
        return info;
    }

    public APSmartConfigResult setSmartConfigV2(Context context, uSDKDeviceConfigInfo configInfo, int timeoutSeconds) {
        String mac = configuredMac();
        if (mac == null) {
            return new APSmartConfigResult(null, uSDKErrorConst.ERR_USDK_TIMEOUT);
        }
        return new APSmartConfigResult(new uSDKDevice(mac), uSDKErrorConst.RET_USDK_OK);
    }

    /** On success the appliance's MAC is written into configInfo. */
    public uSDKErrorConst setDeviceConfigInfo(uSDKDeviceConfigModeConst mode, boolean needReconnect, uSDKDeviceConfigInfo configInfo) {
        String mac = configuredMac();
        if (mac == null) {
            return uSDKErrorConst.ERR_USDK_TIMEOUT;
        }
        configInfo.setDeviceMac(mac);
        return uSDKErrorConst.RET_USDK_OK;
    }

    public void stopDeviceConfig() {
    }

    private static synchronized String configuredMac() {
        return configuredDeviceMac;
    }
}
