/*
 * Finds nearby access points whose BSSID starts with a fixed prefix, and joins a chosen network.
 * search registers a scan-results receiver, built around this searcher, then asks WifiManager to
 * scan. sendScanResults filters the latest results and posts them to the Handler as message 0.
 * connectWiFi picks a cipher type from the encryption string, builds a fresh WifiConfiguration
 * after removing any saved one with the same quoted SSID, then adds and enables it. The registered
 * flag keeps register and unRegister from repeating themselves.
 */
package com.youku.lybmgr;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.youku.lybmgr.api.ILYBSearcher;

import java.util.ArrayList;
import java.util.List;

public class WifiSearcher implements ILYBSearcher{
	private WifiManager wifiManager;
	private Context context;
	private Handler handler;
	private final String bssidPrefix = "54:36:9b";
	private boolean registered;
	private ScanResultsReceiver scanReceiver;

	public WifiSearcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		scanReceiver = new ScanResultsReceiver(this);
	}

	
	/**
	 * Lowercases the BSSID first, so an uppercase address still matches the lowercase prefix at
	 * position 0.
	 */
	private boolean matchesBssid(String bssid) {
		return bssid.toLowerCase().indexOf(bssidPrefix) == 0;
	}

	/**
	 * Returns null when the system gives no list (for example with Wi-Fi off) or when nothing
	 * matches. Example: stored "Home" in quotes matches ssid Home.
	 */
	private WifiConfiguration findConfiguredNetwork(String ssid) {
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (list == null)
			return null;
		// Stored SSIDs and ssid are both quoted before comparing.
		for (WifiConfiguration wc : list)
			if (quoteSsid(wc.SSID).equals(quoteSsid(ssid)))
				return wc;
		return null;
	}

	/**
	 * Type 1 builds an open network, 2 WEP and 3 WPA/WPA2 PSK; any other type gives a config with
	 * only the SSID set. Returns null for a null SSID or password, or an empty SSID. The SSID is
	 * stored exactly as passed.
	 */
	private WifiConfiguration createWifiConfig(String SSID, String Password,
			int Type) {
		// Check for improper arguments
		if (SSID == null || Password == null || SSID.equals("")) {
			return null;
		}

		// Delete any previous configuration for the ssid
		WifiConfiguration existingConfig;
		existingConfig = findConfiguredNetwork(SSID);
		// Removing the saved entry means the new configuration replaces it rather than sitting
		// beside it.
		if (existingConfig != null)
			wifiManager.removeNetwork(existingConfig.networkId);

		// Every allowed-bit set is cleared, so only the bits set below for the chosen type remain.
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// Configure the configuration element using the passed values
		config.SSID = SSID;
		if (Type == 1) // WIFICIPHER_NOPASS
		{
			config.wepKeys[0] = Password;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
			
		}
		if (Type == 2) // WIFICIPHER_WEP
		{
			config.hiddenSSID = true;
			// WEP keys and pre-shared keys are wrapped in double quotes, the form
			// WifiConfiguration uses for ASCII passphrases.
			config.wepKeys[0] = "\"" + Password + "\"";
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}
		if (Type == 3) // WIFICIPHER_WPA
		{
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	

	/**
	 * Adds a leading or trailing quote only where one is missing, so quoting twice changes
	 * nothing. Example: Home and "Home" both become "Home"; null stays null.
	 */
	public String quoteSsid(String ssid) {
		if (ssid != null) {
			if (ssid.indexOf("\"") != 0)
				ssid = "\"" + ssid;
			if (ssid.lastIndexOf("\"") != ssid.length() - 1)
				ssid += "\"";
		}
		return ssid;
	}

	/**
	 * Keeps only results whose BSSID matches the prefix and posts them as what 0. An empty list is
	 * still sent, so the Handler hears about every scan.
	 */
	final void sendScanResults() {
		List<ScanResult> results = wifiManager.getScanResults();
		List<ScanResult> newList = new ArrayList<ScanResult>();
		for (ScanResult result : results) {
			if (matchesBssid(result.BSSID)) {
				newList.add(result);
			}
		}
		Message msg = new Message();
		msg.what = 0;
		msg.obj = newList;
		handler.sendMessage(msg);

	}

	@Override
	public boolean connectWiFi(String apName, String wifiPwd, String encryptType) {
		int id = -1;
		
		// Any type string containing WPA-PSK or WPA2-PSK uses type 3. Otherwise it uses WEP if the
		// string mentions WEP, else an open network with a two-quote placeholder password.
		// Example: [WPA2-PSK-CCMP][ESS] gives type 3.
		if (!encryptType.contains("WPA-PSK") && !encryptType.contains("WPA2-PSK")) {
			if(encryptType.contains("WEP"))
			{
				WifiConfiguration wi = createWifiConfig(apName, wifiPwd, 2);
				id = wifiManager.addNetwork(wi);
			}
			else
			 {
				WifiConfiguration wi = createWifiConfig(apName,
				 "\"\"", 1);
				 id = wifiManager.addNetwork(wi);
			 }	
		} else {
			WifiConfiguration wi = createWifiConfig(apName, wifiPwd, 3);
			id = wifiManager.addNetwork(wi);
		}
		// Returns enableNetwork's result. Passing true asks the system to disable other configured
		// networks so this one is tried.
		return wifiManager.enableNetwork(id, true);
	}
	@Override
	public void register() {
		if(!registered) {
			context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			registered = true;
		}

	}
	@Override
	public void unRegister() {
		if(registered) {
			context.unregisterReceiver(scanReceiver);
			registered = false;
		}

	}

	/**
	 * Registering before the scan means the results broadcast for this scan can reach the
	 * receiver; repeated calls do not register again.
	 */
	@Override
	public void search() {
		register();
		wifiManager.startScan();

	}

}
