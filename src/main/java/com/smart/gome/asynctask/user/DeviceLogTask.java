/*
 * Fetches one page of device log entries from the server on a background thread and reports the
 * result through the handler given to the constructor. doInBackground first sends code 1. When
 * online, it posts time, session id, page and size to "device/log" and parses the reply. Every
 * path then sends one final message: 84 with the raw reply on success, 85 with tip text on
 * failure, or 34 when offline.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.device.JsonDeviceLogInfo;
import com.cyroza.vo.asyncJson.device.JsonDeviceLogRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

public class DeviceLogTask extends BaseHttpsAsyncTask {

	public DeviceLogTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		what = 1;
		String msg = "";
		sendMessageOut(what, msg);
		
		// Params must come in the order time, session id, page, size, and all four are required.
		String time = params[0];
		String sessionId = params[1];
		String page = params[2];
		String size = params[3];
		
		boolean isConnectInternet = NetWorkUtil
				.isConnectInternet(this.mContext.get());
		if (isConnectInternet) {
			final JsonDeviceLogInfo jsonInfo = new JsonDeviceLogInfo();
			jsonInfo.setTime(time);
			jsonInfo.setSessionId(sessionId);
			jsonInfo.setPage(page);
			jsonInfo.setSize(size);
			
			String ret = null;
			ret = saveToPost(jsonInfo, "device/log");
			if (ret != null) {
				JsonDeviceLogRetInfo retInfo = JsonUtil.readObjectFromJson(
						ret, JsonDeviceLogRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 84;
					msg = ret;
				} else {
					what = 85;
					// A parsed but unsuccessful reply has the server's own message turned into tip
					// text; an unparseable reply falls back to code "9999".
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}	
			} else {
				what = 85;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}
		} else {
			what = 34;
			msg = "请检测网络连接";
		}
		
		sendMessageOut(what, msg);
		return null;
	}

}
