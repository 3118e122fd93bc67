package com.youku.lybmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each "scan results available" broadcast to its WifiSearcher.
 */
class ScanResultsReceiver extends BroadcastReceiver {
	private final WifiSearcher owner;

	ScanResultsReceiver(WifiSearcher owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.sendScanResults();
	}
}
