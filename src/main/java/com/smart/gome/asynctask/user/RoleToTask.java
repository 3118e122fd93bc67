/*
 * Assigns a role on a device to another user through the device/user/roleTo path. params must be
 * ordered as target user, session ID, did and gid. A start message with code 1 is sent first, then
 * one result: 68 with the raw reply on success, 69 with a tip text on failure, or 34 without a
 * connection.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.device.JsonRoleToInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 角色赋予
 */
public class RoleToTask extends BaseHttpsAsyncTask
{
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hanlder
	 */
	public RoleToTask(Context context, BaseActivity.MessageHandler hanlder)
	{
		super(context, hanlder);
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		
		what = 1;
		String msg = "";
		sendMessageOut(what, msg);
		
		String toUser = params[0];
		String sessionId = params[1];
		String did = params[2];
		String gid = params[3];
		
		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonRoleToInfo jsonInfo = new JsonRoleToInfo();
			jsonInfo.setSessionId(sessionId);
			jsonInfo.setToUser(toUser);
			jsonInfo.setDid(did);
			jsonInfo.setGid(gid);
			// The reply is checked only through the shared AbstractJsonRetInfo success flag. No
			// role-specific fields are read, and the receiver gets the unparsed ret string.
			String ret = saveToPost(jsonInfo, "device/user/roleTo");
			if (ret != null)
			{
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret, AbstractJsonRetInfo.class);
				if (retInfo != null && retInfo.isSucc())
				{
					what = 68;
					msg = ret;
				}
				else
				{
					what = 69;
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			}
			else
			{ // 失败
				// A null reply means the post itself returned nothing, and it is reported with the
				// same code 69 as a rejected request.
				what = 69;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}
		}
		else
		{
			what = 34;
			msg = "\u8bf7\u68c0\u6d4b\u7f51\u7edc\u8fde\u63a5";
		}
		sendMessageOut(what, msg);
		return null;
	}
}
