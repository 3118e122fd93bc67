/*
 * Builds and joins Wi-Fi networks through the system WifiManager. A caller creates a config with
 * CreateWifiInfo, which first removes any saved network with the same SSID found by isExsits. The
 * config then goes to addNetwork, which saves it and connects. openWifi turns the radio on
 * beforehand if it is off.
 */
package com.smart.gome.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi 连接工具
 */
public class WifiAdmin {

    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        // The application context keeps the manager from holding on to an Activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 打开wifi
     */
    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 添加一个网络并连接
     */
    public boolean addNetwork(WifiConfiguration wcg) {
        int wcgID = mWifiManager.addNetwork(wcg);
        // The true argument disables the other configured networks, so the system tries to connect
        // to this one.
        return mWifiManager.enableNetwork(wcgID, true);
    }

    /**
     * 生成网络配置，type: 1 无密码，2 WEP，3 WPA/WPA2
     */
    public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes the SSID wrapped in double quotes, and isExsits compares against
        // the same quoted form.
        config.SSID = "\"" + SSID + "\"";

        // 已保存过的同名网络先删除
        WifiConfiguration tempConfig = isExsits(SSID);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }

        // Any Type other than 1, 2 or 3 returns the config with only the SSID set.
        if (Type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == 2) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + Password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (Type == 3) {
            config.preSharedKey = "\"" + Password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (("\"" + SSID + "\"").equals(existingConfig.SSID)) {
                    return existingConfig;
                }
            }
        }
        return null;
    }
}
