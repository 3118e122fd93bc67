/*
 * Queries "user/isRecommend" for the session's recommend status, stores the flag per user name in
 * preferences, and reports to the handler. No start message is sent. The final message is 131 with
 * the raw reply on success, 132 with tip text on failure, and 34 when offline.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonGetRecommendInfo;
import com.cyroza.vo.asyncJson.user.JsonGetRecommendRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.PreferenceUtil;

/**
 * 获取推荐状态
 */
public class GetRecommendTask extends BaseHttpsAsyncTask {

	public GetRecommendTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {//请求服务器发送信息开始
		String sessionId = params[0];
		// The user name is never sent to the server; it is only the key under which the flag is
		// stored locally.
		String username = params[1];

		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet) {
			final JsonGetRecommendInfo jsonInfo = new JsonGetRecommendInfo();
			jsonInfo.setSessionId(sessionId);

			String ret = null;
			ret = saveToPost(jsonInfo, "user/isRecommend");
			if (ret != null) {
				JsonGetRecommendRetInfo retInfo = JsonUtil.readObjectFromJson(
						ret, JsonGetRecommendRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 131;
					msg = ret;
					PreferenceUtil mPreferenceUtil = new PreferenceUtil(mContext.get());
					// Only a value of exactly 1 stores true; 0 or any other number stores false.
					// The preference is written only on success, so a failed call leaves the
					// earlier stored value as it was.
					mPreferenceUtil.setRecommend(username, retInfo.getIsRecommend() == 1);
				} else {
					what = 132;
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			} else {
				what = 132;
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
