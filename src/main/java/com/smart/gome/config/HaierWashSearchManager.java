/*
 * Configures a device like HaierSearchManager, but message 96 does not register it right away. It
 * stores the record and starts a thread that polls once a second until the phone is back on the
 * chosen SSID with internet access, then calls initToServer. After maxCount polls the thread stops
 * the config instead.
 */
package com.smart.gome.config;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.info.EAWifiInfo;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.smart.gome.asynctask.config.ConfigHaierWashAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.NetWorkUtil;

public class HaierWashSearchManager extends BaseManager {

	private EAWifiInfo mWifiInfo;
	private JsonDeviceTypeInfo curTypeInfo;

	private ConfigHaierWashAsyncTask haierConfigTask;

	private BaseInfoVO result = null;
	/**
	 * SSID the user chose, compared against the currently connected SSID on each poll.
	 */
	private String selectedSsid = null;

	public HaierWashSearchManager(BaseActivity activity, SearchResultListener listener, EAWifiInfo wifiInfo, JsonDeviceTypeInfo curTypeInfo) {
		super(activity, listener);
		mWifiInfo = wifiInfo;
		this.curTypeInfo = curTypeInfo;
		this.selectedSsid = wifiInfo.getSsid();
	}

	@Override
	protected void handleMsg(Message msg) {
		int what = msg.what;
		Bundle data = msg.getData();
		switch (what) {

		case 96:
			uSDKDeviceConfigInfo deviceInfo = (uSDKDeviceConfigInfo) data.getSerializable("msg");
			result = new BaseInfoVO();
			result.setDid(deviceInfo.getDeviceMac());
			result.setGid(curTypeInfo.getCode());
			// Polling runs on its own thread so the one-second sleeps do not block the handler.
			new Thread(newRun).start();
			break;
		case 105:
			data.getString("msg");
			stop();
			break;
		default:
			break;
		}
		super.handleMsg(msg);
	}

	boolean startTask = true;
	int count = 0;
	/**
	 * 10 * 24 = 240 polls at one per second, about four minutes before giving up.
	 */
	int maxCount = 10 * 24;
	Runnable newRun = new Runnable() {

		@Override
		public void run() {

			// The loop ends when changeWifi registers the device or when count reaches maxCount.
			while (startTask) {
				changeWifi();
				count++;
				if (count >= maxCount) {
					startTask = false;
					stop();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Registers only when the phone is back on the selected SSID and also reaches the internet;
	 * initToServer then runs on the polling thread.
	 */
	private void changeWifi() {
		String connectSsid = NetWorkUtil.getWifiSSID(activity);
		if (selectedSsid.equals(connectSsid)) {
			// 是否通外网
			boolean connectInternet = NetWorkUtil.isConnectInternet(activity);
			if (connectInternet) {
				startTask = false;
				initToServer(result);
			}
		}
	}

	@Override
	public void start() {
		super.start();
		haierConfigTask = new ConfigHaierWashAsyncTask(activity, m_handler);
		haierConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mWifiInfo.getSsid(), mWifiInfo.getPassword());
	}

	@Override
	public void stop() {
		super.stop();
		uSDKManager.getSingleInstance().stopSDK();
		haierConfigTask.cancel(true);
	}
}
