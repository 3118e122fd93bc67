/*
 * Requests the user's avatar information from "user/head" using only the session id, and reports
 * to the handler without a start message. On success, code 88 carries the raw reply. A missing,
 * unparseable or unsuccessful reply gives 89 with tip text, and no network gives 34.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;
import com.cyroza.vo.asyncJson.user.JsonUserHeadRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取头像
 */
public class GetUserHeadTask extends BaseHttpsAsyncTask {

	public GetUserHeadTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {//请求服务器发送信息开始
		String sessionId = params[0];
		boolean  isConnected= NetWorkUtil. isConnectInternet(mContext.get());
		if (isConnected) {
			// The plain base request type is enough because the session id is the only field sent.
			final AbstractJsonInfo jsonInfo = new AbstractJsonInfo();
			jsonInfo.setSessionId(sessionId);
			String ret = null;
			ret = saveToPost(jsonInfo, "user/head");
			if (ret != null) {
				JsonUserHeadRetInfo retInfo = JsonUtil.readObjectFromJson(
						ret, JsonUserHeadRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 88;
					msg = ret;
				}
				else {
					what = 89;
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			} 
			else {
				what = 89;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}	
		}
		else {
			what = 34;
			msg = "请检测网络连接";
		}
		sendMessageOut(what, msg);
		return null;
	}
}
