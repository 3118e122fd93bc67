/*
 * Requests the user list for a device, identified by did and gid, under a session, and forwards
 * the result through sendMessageOut. params must hold the session ID, did and gid in that order.
 * After a start message with code 1, success sends 66 with the raw reply JSON for the receiver to
 * parse, failure sends 67 with a tip text, and no connection sends 34.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.device.JsonUserListInfo;
import com.cyroza.vo.asyncJson.device.JsonUserListRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取用户列表
 */
public class UserListTask extends BaseHttpsAsyncTask
{
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hanlder
	 */
	public UserListTask(Context context, BaseActivity.MessageHandler hanlder)
	{
		super(context, hanlder);
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		
		what = 1;
		String msg = "";
		sendMessageOut(what, msg);
		
		String sessionId = params[0];
		String did = params[1];
		String gid = params[2];
		
		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonUserListInfo jsonInfo = new JsonUserListInfo();
			jsonInfo.setSessionId(sessionId);
			jsonInfo.setDid(did);
			jsonInfo.setGid(gid);
			String ret = saveToPost(jsonInfo, "device/user/list");
			if (ret != null)
			{
				// The reply is parsed as JsonUserListRetInfo only to check isSucc. The list itself
				// reaches the receiver as the unparsed ret string.
				JsonUserListRetInfo retInfo = JsonUtil.readObjectFromJson(ret, JsonUserListRetInfo.class);
				if (retInfo != null && retInfo.isSucc())
				{
					what = 66;
					msg = ret;
				}
				else
				{
					what = 67;
					// The null check comes first, so getMsg is only called on a parsed reply.
					msg = JsonOutMsg.getCompleteTipInfo(retInfo == null ? "9999" : retInfo.getMsg());
				}
			}
			else
			{ // 失败
				what = 67;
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
