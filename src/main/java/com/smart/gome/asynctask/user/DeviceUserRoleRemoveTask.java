/*
 * Removes one account's role on a device by posting to "device/user/roleRemove" on a background
 * thread, then reports to the handler. After a code-1 start message it checks connectivity. It
 * then builds a request whose users list holds one entry for the given account. It sends one final
 * message: 72 with the raw reply on success, 73 with tip text when the reply is missing or
 * unsuccessful, 34 when offline.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.device.JsonUserRoleRemoveInfo;
import com.cyroza.vo.asyncJson.device.JsonUserRoleRemoveUsersInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceUserRoleRemoveTask extends BaseHttpsAsyncTask {

	public DeviceUserRoleRemoveTask(Context context, BaseActivity.MessageHandler mHandler) {
		super(context, mHandler);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		what = 1;
		String msg = "";
		sendMessageOut(what, msg);

		// Params order is session id, did, gid, account; all four are required.
		String sessionId = params[0];
		String did = params[1];
		String gid = params[2];
		String account = params[3];

		boolean isConnectInternet = NetWorkUtil
				.isConnectInternet(mContext.get());
		if (isConnectInternet) {
			final JsonUserRoleRemoveInfo jsonInfo = new JsonUserRoleRemoveInfo();
			JsonUserRoleRemoveUsersInfo jsonUsersInfo = new JsonUserRoleRemoveUsersInfo();
			jsonInfo.setSessionId(sessionId);
			jsonInfo.setDid(did);
			jsonInfo.setGid(gid);
			jsonUsersInfo.setAccount(account);

			// The request format takes a list of users, so each call here sends a one-element list
			// holding only the given account.
			List<JsonUserRoleRemoveUsersInfo> users = new ArrayList<JsonUserRoleRemoveUsersInfo>();
			users.add(jsonUsersInfo);
			jsonInfo.setUsers(users);

			String ret = null;
			ret = saveToPost(jsonInfo, "device/user/roleRemove");
			if (ret != null) {
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret,
						AbstractJsonRetInfo.class);
				if (retInfo != null && retInfo.isSucc()) {
					what = 72;
					msg = ret;
				} else {
					what = 73;
					// A null parse result is treated like a failure and uses the "9999" tip text
					// rather than the server message.
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			} else {
				what = 73;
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
