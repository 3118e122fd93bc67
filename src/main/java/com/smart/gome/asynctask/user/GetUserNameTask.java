/*
 * Fetches the user's profile from "user/info" using the session id, email and mobile, and passes
 * the raw reply to the handler. No start message is sent. The final message is 82 with the reply
 * on success. It is 83 with tip text when the reply is missing, unparseable or unsuccessful, and
 * 34 when the device is offline.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonGetUserNameInfo;
import com.cyroza.vo.asyncJson.user.JsonGetUserNameRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取用户信息
 */
public class GetUserNameTask extends BaseHttpsAsyncTask {

	public GetUserNameTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Param order is session id, email, mobile, and all three go into the request unchanged.
		String sessionId = params[0];
		String email = params[1];
		String mobile = params[2];

		boolean isConnectInternet = NetWorkUtil
				.isConnectInternet(mContext.get());
		if (isConnectInternet) {
			final JsonGetUserNameInfo jsonInfo = new JsonGetUserNameInfo();
			jsonInfo.setSessionId(sessionId);
			jsonInfo.setEmail(email);
			jsonInfo.setMobile(mobile);

			String ret = null;
			ret = saveToPost(jsonInfo, "user/info");
			if (ret != null) {
				JsonGetUserNameRetInfo retInfo = JsonUtil.readObjectFromJson(
						ret, JsonGetUserNameRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 82;
					msg = ret;
				} else {
					what = 83;
					// When parsing returns null, the server message cannot be read, so the fixed
					// "9999" code is turned into tip text instead.
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			} else {
				what = 83;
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
