/*
 * Sends a recommendation request for an account on behalf of a session and reports the outcome as
 * a (what, msg) pair through sendMessageOut. params must hold the session ID and then the account.
 * A start message with code 1 is sent first. The result message uses 133 on success, 134 on a
 * failed or unparsable reply, or 34 when there is no connection.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.user.JsonRecommendInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 用户推荐
 **/
public class RecommendTask extends BaseHttpsAsyncTask {

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hanlder
	 */
	public RecommendTask(Context context, BaseActivity.MessageHandler hanlder) {
		super(context, hanlder);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		what = 1;
		String msg = "";
		sendMessageOut(what, msg);

		String sessionId = params[0];
		String account = params[1];

		boolean isConnectInternet = NetWorkUtil
				.isConnectInternet(mContext.get());
		if (isConnectInternet) {
			JsonRecommendInfo jsonInfo = new JsonRecommendInfo();
			jsonInfo.setSessionId(sessionId);
			jsonInfo.setAccount(account);
			// A null reply from saveToPost is reported with the same code 134 as a rejected one.
			String ret = saveToPost(jsonInfo, "user/recommend");
			if (ret != null) {
				AbstractJsonRetInfo retInfo = JsonUtil
						.readObjectFromJson(ret, AbstractJsonRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 133;
					// Success sends an empty message, so the reply body is not passed on to the
					// receiver.
					msg = "";

				} else {
					what = 134;
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			} else {
				what = 134;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}
		} else {
			what = 34;
			msg = "\u8bf7\u68c0\u6d4b\u7f51\u7edc\u8fde\u63a5";
		}
		sendMessageOut(what, msg);
		return null;
	}
}
