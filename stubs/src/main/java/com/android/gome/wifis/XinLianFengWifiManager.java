/*
 * Stand-in for the vendor's Wi-Fi helper of the BestLink library (not available): answers from the phone's own
 * WifiManager.
 */
package com.android.gome.wifis;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class XinLianFengWifiManager {

    public static final int WIFI_CONNECTED = 1;
    public static final int WIFI_NOT_CONNECTED = 2;

    private static XinLianFengWifiManager instance;

    private final WifiManager wifiManager;

    private XinLianFengWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized XinLianFengWifiManager instance(Context context) {
        if (instance == null) {
            instance = new XinLianFengWifiManager(context);
        }
        return instance;
    }

    /** WIFI_CONNECTED when the phone is joined to a Wi-Fi network, else WIFI_NOT_CONNECTED. */
    public int isWifiConnected() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getNetworkId() != -1) {
                return WIFI_CONNECTED;
            }
        }
        return WIFI_NOT_CONNECTED;
    }

    /** The phone's saved configuration for this SSID, or null. */
    public WifiConfiguration getWifiConfig(String ssid) {
        if (wifiManager == null) {
            return null;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID) || ssid.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }
}
