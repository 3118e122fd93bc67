/*
 * Asks the server to issue a verification code for a mobile number and reports the result through
 * sendMessageOut. A type value is passed second in params. Code 1 is sent first, then 52 with the
 * raw reply on success, 53 with a tip text on failure, or 34 without a connection.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.user.JsonValCodeInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取验证码
 */
public class ValCodeTask extends BaseHttpsAsyncTask
{
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hanlder
	 */
	public ValCodeTask(Context context, BaseActivity.MessageHandler hanlder)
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
		String type = params[1];
		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonValCodeInfo jsonInfo = new JsonValCodeInfo();
			jsonInfo.setMobile(mobile);
			jsonInfo.setType(type);
			String ret = saveToPost(jsonInfo, "user/valCode");
			if (ret != null)
			{
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret, AbstractJsonRetInfo.class);
				// Testing for null first lets the later branches call isSucc and getMsg directly.
				// It gives the same codes as the ternary used in the other tasks.
				if (retInfo == null)
				{
					what = 53;
					msg = JsonOutMsg.getCompleteTipInfo("9999");
				}
				else if (retInfo.isSucc())
				{
					what = 52;
					msg = ret;
				}
				else
				{
					what = 53;
					msg = JsonOutMsg.getCompleteTipInfo(retInfo.getMsg());
				}
			}
			else
			{ // 失败
				// A null reply from saveToPost is reported with the same code 53 and 9999 tip as
				// an unparsable one.
				what = 53;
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
