/*
 * Registers a new account from a mobile number, password, verification code and an ens value,
 * passed in that order in params, and reports the outcome through sendMessageOut. A start message
 * with code 1 comes first. Success (code 50) forwards the raw reply JSON so the receiver can read
 * it. A failed or unparsable reply uses 51 with a tip text from JsonOutMsg, and 34 means no
 * connection.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.user.JsonRegisterInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 注册
 */
public class RegisterTask extends BaseHttpsAsyncTask
{
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hanlder
	 */
	public RegisterTask(Context context, BaseActivity.MessageHandler hanlder)
	{
		super(context, hanlder);
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		
		what = 1;
		String msg = "";
		sendMessageOut(what, msg);
		
		String mobile = params[0];
		String password = params[1];
		String verCode = params[2];
		String ens = params[3];
		
		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonRegisterInfo jsonInfo = new JsonRegisterInfo();
			// Email and username are sent empty, so the mobile number is the only identifier in
			// this request. mobileOS is fixed at 02.
			jsonInfo.setEmail("");
			jsonInfo.setEns(ens);
			jsonInfo.setMobile(mobile);
			jsonInfo.setMobileOS("02");
			jsonInfo.setPassword(password);
			jsonInfo.setUsername("");
			jsonInfo.setVerCode(verCode);
			String ret = saveToPost(jsonInfo, "user/reg");
			if (ret != null)
			{
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret, AbstractJsonRetInfo.class);
				if (retInfo != null && retInfo.isSucc())
				{
					what = 50;
					msg = ret;
				}
				else
				{
					what = 51;
					// A null retInfo means the reply could not be parsed, so code 9999 is used for
					// the tip.
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			}
			else
			{ // 失败
				what = 51;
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
