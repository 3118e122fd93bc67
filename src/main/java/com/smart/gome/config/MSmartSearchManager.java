/*
 * Starts device configuration through MSmartAsyncTask, then waits until the phone is on the chosen
 * Wi-Fi with internet access before calling initToServer with the device id. Results arrive on
 * m_handler as messages. Message 96 carries the did; when type is "1", the phone first rejoins the
 * entered network, and message 8 polls every second for up to 60 polls, then posts 105, which
 * calls stop. A background Runnable shares count, startTask and result with the handler. stop
 * picks the SDK call by type.
 */
package com.smart.gome.config;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.info.EAWifiInfo;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.smart.gome.asynctask.config.MSmartAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.WifiAdmin;

public class MSmartSearchManager extends BaseManager {

	private String did;

	private MSmartAsyncTask msConfigTask;

	private EAWifiInfo mWifiInfo;

	private JsonDeviceTypeInfo curTypeInfo;

	private BaseInfoVO result = null;

	private WifiAdmin wifiAdmin;

	private String mQRCode;
	private String accessToken;
	private String type;

	private String selectedSsid = null;

	public MSmartSearchManager(BaseActivity mcontext,
			SearchResultListener mlistener, EAWifiInfo mWifiInfo,
			JsonDeviceTypeInfo curTypeInfo, String Qrcode, String accessToken,
			String type) {
		super(mcontext, mlistener);
		this.mWifiInfo = mWifiInfo;
		this.curTypeInfo = curTypeInfo;
		// changeWifi compares the live SSID against this value.
		this.selectedSsid = mWifiInfo.getSsid();
		this.mQRCode = Qrcode;
		this.accessToken = accessToken;
		this.type = type;
	}

	@Override
	protected void handleMsg(Message msg) {
		int what = msg.what;
		Bundle msgData = msg.getData();
		switch (what) {
		case 96:
			// For type "1", the did is stored and polling starts; result is built only once the
			// SSID matches in case 8.
			if (type.equals("1")) {
				did = msgData.getString("msg");
				wifiAdmin = new WifiAdmin(activity);
				wifiAdmin.openWifi();
				wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(mWifiInfo.getSsid(),
						mWifiInfo.getPassword(), 3));
				// This message is empty, so in case 8 getString("msg", did) falls back to the did
				// saved here.
				m_handler.sendEmptyMessageDelayed(8, 1000);
				break;
			}
			did = msgData.getString("msg");
			result = new BaseInfoVO();
			result.setDid(did);
			result.setGid(curTypeInfo.getCode());
			// Other types build the result right away and start the wait thread without polling.
			new Thread(newRun).start();
			break;
		case 8:
			// The poll shares count with the Runnable, so poll ticks also count toward maxCount.
			if (count < 60) {
				count++;
				String currentWifiName = NetWorkUtil.getWifiSSID(activity);
				// 如果当前WiFi名称与输入的WiFi名称相等
				if (currentWifiName.equals(mWifiInfo.getSsid())) {
					did = msgData.getString("msg", did);
					result = new BaseInfoVO();
					result.setDid(did);
					result.setGid(curTypeInfo.getCode());
					new Thread(newRun).start();
					break;
				} else {
					// 1秒检测一次
					m_handler.sendEmptyMessageDelayed(8, 1000);
				}
			} else {
				m_handler.sendEmptyMessage(105);
			}
			break;
		case 105:
			msgData.getString("msg");
			stop();
			break;
		default:
			break;
		}

		super.handleMsg(msg);
	}

	boolean startTask = true;
	int count = 0;
	int maxCount = 240;

	private void changeWifi() {
		String currentWifiName = NetWorkUtil.getWifiSSID(activity);
		// 如果当前WiFi名称与输入的WiFi名称相等
		if (selectedSsid.equals(currentWifiName)) {
			// 检测是否能上网
			boolean isInternet = NetWorkUtil.isConnectInternet(activity);
			if (isInternet) {
				startTask = false;
				initToServer(result);
			}
		}
	}

	/**
	 * Checks once per second. The loop ends when changeWifi finds a matching SSID with internet
	 * access, or when count reaches maxCount (240), which calls stop.
	 */
	Runnable newRun = new Runnable() {
		@Override
		public void run() {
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

	@Override
	public void start() {
		super.start();
		msConfigTask = new MSmartAsyncTask(activity, m_handler);
		// The task receives the SSID, password, QR code, access token and type, in that order.
		msConfigTask
				.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { mWifiInfo.getSsid(),
								mWifiInfo.getPassword(), mQRCode, accessToken,
								type });

	}

	@Override
	public void stop() {
		super.stop();
		// Type "0" stops the configuration; any other type stops binding with empty callbacks.
		if (type.equals("0"))
			MSmartSDK.getInstance().getThirdManager()
					.stopConfigureMscDevice();
		else
			MSmartSDK.getInstance().getThirdManager()
					.stopBindDevice(new MSmartListener() {
						@Override
						public void onComplete() {

						}

						@Override
						public void onError(int i, String s) {

						}
					});
	}

}
