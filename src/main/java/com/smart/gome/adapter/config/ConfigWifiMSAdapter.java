package com.smart.gome.adapter.config;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Wi-Fi networks from the phone's own scan, one SSID per row.
 */
public class ConfigWifiMSAdapter extends SsidListAdapter<ScanResult> {

	public ConfigWifiMSAdapter(Context context, List<ScanResult> scanList) {
		super(context, scanList);
	}

	@Override
	protected String ssid(ScanResult item) {
		return item.SSID;
	}
}
