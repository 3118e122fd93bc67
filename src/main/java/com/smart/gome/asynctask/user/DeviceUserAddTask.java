/*
 * Asks the server to add a user to a device, naming the user by phone number or email, and reports
 * back through the handler. A start message with code 1 goes out first. When online, the request
 * is posted to "device/user/add" and the reply decides the single final message: 70 with the raw
 * reply on success, 71 with tip text on failure or no reply, 34 when offline.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.common.library.util.RegularValidUtil;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.device.JsonUserAddInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

public class DeviceUserAddTask extends BaseHttpsAsyncTask {

	public DeviceUserAddTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		what = 1;
		String msg = "";
		sendMessageOut(what, msg);

		// params[2] to params[4] are did, gid and session id, so five elements must be passed.
		String mobile = params[0]; // 用户注册的手机号或者邮箱
		String email = params[1];
		String did = params[2];
		String gid = params[3];
		String sessionId = params[4];

		boolean isConnectInternet = NetWorkUtil
				.isConnectInternet(mContext.get());
		if (isConnectInternet) {
			final JsonUserAddInfo jsonInfo = new JsonUserAddInfo();
			jsonInfo.setSessionId(sessionId);
			// The one account string fills exactly one of the two fields. A value that passes the
			// mobile-number check goes to mobile and leaves email blank. Anything else, such as an
			// email address, goes to email and leaves mobile blank.
			if (RegularValidUtil.isMobileNO(mobile)) {
				jsonInfo.setMobile(mobile);
				jsonInfo.setEmail("");
			} else {
				jsonInfo.setMobile("");
				jsonInfo.setEmail(mobile);
			}
			jsonInfo.setDid(did);
			jsonInfo.setGid(gid);

			String ret = null;
			ret = saveToPost(jsonInfo, "device/user/add");
			if (ret != null) {
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret,
						AbstractJsonRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 70;
					msg = ret;
				} else {
					what = 71;
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			} else {
				what = 71;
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
