/*
 * Drives the server-side binding of one discovered device and reports the outcome through
 * SearchResultListener. start arms a 90-second timeout, and subclasses feed a found device to
 * initToServer. InitToServerTask posts its result back to the shared handler, and handleMsg routes
 * it to the dealDeviceInfo overloads. The isStop and isCalling flags, curDevice and the app's
 * device list are shared by these steps, and subclasses override stop to end their own work too.
 */
package com.smart.gome.config;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.config.JsonBindRetInfo;
import com.cyroza.vo.base.BaseInfoVO;
import com.smart.gome.R;
import com.smart.gome.asynctask.config.InitToServerTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.BaseActivity.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class BaseManager {

	protected SearchResultListener listener;

	protected BaseActivity activity;

	private boolean isStop;

	/**
	 * Set while a server request is in flight so that initToServer ignores further devices; after
	 * onAdminExist it stays set until start runs again.
	 */
	private boolean isCalling;
	private List<BaseInfoVO> deviceList;

	private BaseInfoVO curDevice;

	protected BaseActivity.MessageHandler m_handler;

	public BaseManager(BaseActivity activity, SearchResultListener listener) {
		this.activity = activity;
		this.listener = listener;
		deviceList = activity.getEaApp().getDeviceList();
		m_handler = new MessageHandler() {
			public void handleMessage(Message msg) {
				BaseManager.this.handleMsg(msg);
			};
		};
	}

	public MessageHandler getM_handler() {
		return m_handler;
	}

	protected void handleMsg(Message msg) {
		int what = msg.what;
		Bundle b = msg.getData();
		switch (what) {
		case 34:
			this.activity.showToastMessage(R.string.config_wifiEmpty,
					Toast.LENGTH_SHORT);
			break;
		// stop() here dispatches to any subclass override, so a subclass's own search also ends on
		// this message.
		case 98:
			isCalling = false;
			stop();
			m_handler.removeMessages(102);
			listener.onTimeout(null);
			break;
		case 99:
			String result = b.getString("msg");
			JsonBindRetInfo retInfo = JsonUtil.readObjectFromJson(result,
					JsonBindRetInfo.class);
			dealDeviceInfo(retInfo);
			break;

		case 97:
			dealDeviceInfo();
			break;

		case 102:
			stop();
			listener.onTimeout(null);
			break;
		}

	}

	public void start() {
		isCalling = false;
		isStop = false;
		// The delay of 90000 ms is 90 seconds; if nothing stops the manager before then, message
		// 102 stops it and reports a timeout.
		m_handler.sendEmptyMessageDelayed(102, 90000L);
	}

	public void stop() {
		m_handler.removeMessages(102);
		isStop = true;
	}

	protected void initToServer(BaseInfoVO udpInfo) {
		if (!isCalling) {
			isCalling = true;
			curDevice = udpInfo;
			InitToServerTask task = new InitToServerTask(activity, m_handler,
					new ArrayList<>());
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					activity.getEaApp().getCurUser().getSessionId(),
					udpInfo.getDid(), udpInfo.getGid(), udpInfo.getExtra(),
					udpInfo.getDpin(), udpInfo.getGatewayId(),
					udpInfo.getIsGateway());
		}

	}

	/**
	 * No response, or a stopped manager, just frees the call slot. A device already registered to
	 * the current user's mobile or email ends the search with a toast and onTimeout. A device
	 * missing from the list goes to onAdminExist, while one already listed is ignored so the next
	 * found device can be tried.
	 */
	private void dealDeviceInfo(JsonBindRetInfo retInfo) {
		if (retInfo == null) {
			isCalling = false;
			return;

		} else if (isStop) {
			isCalling = false;
			return;
		} else {
			String mobile = activity.getEaApp().getCurUser().getMobile();
			if (!TextUtils.isEmpty(retInfo.getMobile())
					&& !TextUtils.isEmpty(mobile)
					&& retInfo.getMobile().equals(mobile)) {
				isCalling = false;
				stop();
				activity.showToastMessage("你已经拥有此设备的控制权，无需再次绑定",
						Toast.LENGTH_LONG);
				listener.onTimeout(null);
				return;
			}
			String email = activity.getEaApp().getCurUser().getEmail();
			if (!TextUtils.isEmpty(retInfo.getEmail())
					&& !TextUtils.isEmpty(email)
					&& retInfo.getEmail().equals(email)) {
				activity.showToastMessage("你已经拥有此设备的控制权，无需再次绑定",
						Toast.LENGTH_LONG);
				stop();
				listener.onTimeout(null);
				isCalling = false;
				return;
			}
			BaseInfoVO tempInfoVO = searchDeviceInfo(curDevice);
			if (tempInfoVO == null) {
				stop();
				m_handler.removeMessages(102);
				listener.onAdminExist(curDevice, retInfo);
				return;
			} else {
				isCalling = false;
				return;
			}
		}
	}

	/**
	 * Records a successful bind by putting curDevice at the front of the device list, first
	 * removing any entry with the same did and gid so it is not listed twice.
	 */
	private void dealDeviceInfo() {
		if (isStop) {
			isCalling = false;
			return;
		} else {
			BaseInfoVO tempInfoVO = searchDeviceInfo(curDevice);
			if (tempInfoVO != null) {
				deviceList.remove(tempInfoVO);
			}
			curDevice.setRoleCode("01");

			deviceList.add(0, curDevice);
			stop();
			m_handler.removeMessages(102);
			listener.onSuccess(curDevice, true);
		}

	}

	private BaseInfoVO searchDeviceInfo(BaseInfoVO infoVO) {
		BaseInfoVO ret = null;
		for (BaseInfoVO info : deviceList) {
			if (info.getDid().equals(infoVO.getDid())
					&& info.getGid().equals(infoVO.getGid())) {
				ret = info;
				break;
			}
		}
		return ret;
	}

	public interface SearchResultListener {
		public void onSuccess(BaseInfoVO device, boolean isBeAdmin);

		public void onAdminExist(BaseInfoVO device, JsonBindRetInfo retInfo);

		public void onTimeout(String msg);
	}
}
