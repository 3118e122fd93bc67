/*
 * Fetches the server time with a GET to the time path and reports it as a string through
 * sendMessageOut. Unlike the other tasks it reads no params and sends no start message, so exactly
 * one message goes out: 118 with a timestamp, 119 when there is no reply, or 115 without a
 * connection.
 */
package com.smart.gome.asynctask.user;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonTimeRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取系统时间
 */
public class TimeTask extends BaseHttpsAsyncTask
{
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hanlder
	 */
	public TimeTask(Context context, BaseActivity.MessageHandler hanlder)
	{
		super(context, hanlder);
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			String ret = saveToGet(null, "time");
			if (ret != null)
			{
				JsonTimeRetInfo retInfo = JsonUtil.readObjectFromJson(ret, JsonTimeRetInfo.class);
				// fall back to the local clock if the server time can't be parsed
				if (retInfo != null)
					msg = retInfo.getTs() + "";
				else
					msg = System.currentTimeMillis() + "";
				// Code 118 is sent for both the server time and the local-clock fallback, so the
				// receiver can't tell the two apart.
				what = 118;
			}
			else
			{
				what = 119;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}
		}
		else
		{
			what = 115;
			msg = "\u8bf7\u68c0\u6d4b\u7f51\u7edc\u8fde\u63a5";
		}
		sendMessageOut(what, msg);
		return null;
	}
}
