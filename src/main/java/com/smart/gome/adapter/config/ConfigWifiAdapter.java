package com.smart.gome.adapter.config;

import android.content.Context;

import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;

import java.util.ArrayList;

/**
 * Wi-Fi networks seen by the appliance, one SSID per row.
 */
public class ConfigWifiAdapter extends SsidListAdapter<uSDKDeviceConfigInfoAP> {

	public ConfigWifiAdapter(Context context, ArrayList<uSDKDeviceConfigInfoAP> wifiList) {
		super(context, wifiList);
	}

	@Override
	protected String ssid(uSDKDeviceConfigInfoAP item) {
		return item.getSsid();
	}
}
