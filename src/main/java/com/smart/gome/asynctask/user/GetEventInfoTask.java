/*
 * Fetches event information for the current session from "event/info" and hands the raw reply to
 * the handler. Unlike its sibling tasks it sends no code-1 start message. It sends one final
 * message: 135 with the reply on success, 136 otherwise, or 34 when offline.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonGetEventInfoRetInfo;
import com.cyroza.vo.asyncJson.user.JsonGetRecommendInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取活动信息
 */
public class GetEventInfoTask extends BaseHttpsAsyncTask {

	public GetEventInfoTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {//请求服务器发送信息开始
		String sessionId = params[0];

		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet) {
			// The request reuses the recommend request type, and only the session id is set.
			final JsonGetRecommendInfo jsonInfo = new JsonGetRecommendInfo();
			jsonInfo.setSessionId(sessionId);

			String ret = null;
			ret = saveToPost(jsonInfo, "event/info");
			if (ret != null) {
				JsonGetEventInfoRetInfo retInfo = JsonUtil.readObjectFromJson(ret, JsonGetEventInfoRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 135;
					msg = ret;
				} else {
					what = 136;
					// Here a reply that cannot be parsed or reports failure gives an empty
					// message, while no reply at all gives the "9999" tip text below.
					msg = "";
				}
			} else {
				what = 136;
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
