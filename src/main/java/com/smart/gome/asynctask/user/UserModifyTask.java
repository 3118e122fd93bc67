/*
 * Updates the user's name and address under a session through the user/modify path and reports the
 * outcome through sendMessageOut. params must hold the session ID, username and address in that
 * order. A shorter array throws after the start message but before any network check. Code 1 is
 * sent first, then 80 with the raw reply on success, 81 with a tip text on failure, or 34 without
 * a connection.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.user.JsonUserNameEditInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 用户修改名称
 */
public class UserModifyTask extends BaseHttpsAsyncTask
{
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hanlder
	 */
	public UserModifyTask(Context context, BaseActivity.MessageHandler hanlder)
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
		String username = params[1];
		String address = params[2];
		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonUserNameEditInfo jsonInfo = new JsonUserNameEditInfo();
			jsonInfo.setSessionId(sessionId);
			jsonInfo.setUsername(username);// 赋值用户名称
			jsonInfo.setAddress(address);
			String ret = saveToPost(jsonInfo, "user/modify");
			if (ret != null)
			{
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret, AbstractJsonRetInfo.class);
				if (retInfo != null && retInfo.isSucc())
				{
					what = 80;
					msg = ret;
					
				}
				else
				{
					what = 81;
					// Both an unparsable reply and one with isSucc false end here. The first gets
					// the 9999 tip, and the second gets the server's own message code.
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			}
			else
			{ // 失败
				what = 81;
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
