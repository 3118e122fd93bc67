/*
 * Configures a device with ConfigHaierAsyncTask, which start() launches with the saved SSID and
 * password and which reports back through the manager's handler. Message 96 carries a uSDKDevice
 * under the bundle key "msg", and its MAC becomes the did for registration. Message 105 stops the
 * SDK and cancels the task.
 */
package com.smart.gome.config;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.info.EAWifiInfo;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.smart.gome.asynctask.config.ConfigHaierAsyncTask;
import com.smart.gome.base.BaseActivity;

public class HaierSearchManager extends BaseManager {

	private EAWifiInfo mWifiInfo;
	private JsonDeviceTypeInfo curTypeInfo;

	private ConfigHaierAsyncTask haierConfigTask;
	
	public HaierSearchManager(BaseActivity activity, SearchResultListener listener, EAWifiInfo wifiInfo, JsonDeviceTypeInfo curTypeInfo) {
		super(activity, listener);
		mWifiInfo = wifiInfo;
		this.curTypeInfo = curTypeInfo;
	}

	@Override
	protected void handleMsg(Message msg) {
		int what = msg.what;
		Bundle data = msg.getData();
		switch (what) {

		case 96:
			// The device MAC is used as the did.
			uSDKDevice deviceInfo = (uSDKDevice) data.getSerializable("msg");
			BaseInfoVO result = new BaseInfoVO();
			result.setDid(deviceInfo.getDeviceMac());
			result.setGid(curTypeInfo.getCode());
			initToServer(result);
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

	@Override
	public void start() {
		super.start();
		haierConfigTask = new ConfigHaierAsyncTask(activity, m_handler);
		// mWifiInfo must be non-null here.
		haierConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mWifiInfo.getSsid(), mWifiInfo.getPassword());
	}

	@Override
	public void stop() {
		super.stop();
		uSDKManager.getSingleInstance().stopSDK();
		// Assumes start ran first, since haierConfigTask is only created there.
		haierConfigTask.cancel(true);
	}
}
