package com.youku.lybmgr.api;

/**
 * Finds routers among the Wi-Fi access points nearby and joins one of them.
 */
public interface ILYBSearcher {

	boolean connectWiFi(String apName, String wifiPwd, String encryptType);

	void register();

	void unRegister();

	void search();
}
