/*
 * Submits feedback text to "sys/feedback" in the background and reports the result through the
 * handler. It sends code 1 first, then posts the message, mobile and session id, but only when
 * online. The final message is 56 with the raw reply on success. It is 57 with tip text when
 * parsing fails, the server reports failure or nothing came back, and 34 without a network.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.user.JsonFeedbackInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 意见反馈
 */
public class FeedbackTask extends BaseHttpsAsyncTask {

	public FeedbackTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... param) {
		what = 1;
		String msg = "";
		sendMessageOut(what, msg);

		// Param order is mobile, feedback text, session id; three elements are required.
		String mobile = param[0]; // 用户注册的手机号
		String message = param[1];
		String sessionId = param[2];

		boolean isConnectInternet = NetWorkUtil
				.isConnectInternet(this.mContext.get());
		if (isConnectInternet) {
			final JsonFeedbackInfo jsonInfo = new JsonFeedbackInfo();
			jsonInfo.setMessage(message);
			jsonInfo.setMobile(mobile);
			jsonInfo.setSessionId(sessionId);

			String ret = null;
			ret = saveToPost(jsonInfo, "sys/feedback");
			if (ret != null) {
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret,
						AbstractJsonRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 56;
					msg = ret;
				} else {
					what = 57;
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			} else {
				what = 57;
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
