/*
 * Sends edited device details to the server and reports progress and outcome to the activity
 * handler. doInBackground first sends message 1 with an empty text. If the device is online, it
 * posts the session, MAC, code, title and place to device/info/edit. It then sends 144 on success,
 * 145 with a tip text on failure, or 34 when offline, making two sendMessageOut calls per run.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.config.JsonModifyInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 功能：     将硬件信息的修改，发往服务器<br>
 */
public class ModifyInfoTask extends BaseHttpsAsyncTask {

	public ModifyInfoTask(Context context, BaseActivity.MessageHandler handler) {
		super(context, handler);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(String... params)
	{
		// Five positional params are expected; the fourth becomes the title and the fifth the
		// place, and fewer entries throw before anything is sent.
		String sessionId = params[0];
		String applianceMac = params[1];
		String applianceCode = params[2];
		String remark = params[3];
		String place = params[4];

		// Code 1 is sent before any network work, so the receiver hears about the start ahead of
		// the final result message.
		what = 1;
		msg = "";
		sendMessageOut(what, msg);

		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonModifyInfo jsonInfo = new JsonModifyInfo();

			jsonInfo.setSessionId(sessionId);
			jsonInfo.setDid(applianceMac);
			jsonInfo.setGid(applianceCode);
			jsonInfo.setTitle(remark);
			jsonInfo.setPlace(place);

			String ret = saveToPost(jsonInfo, "device/info/edit");
			if (ret != null)
			{
				AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret, AbstractJsonRetInfo.class);

				if (retInfo != null && retInfo.isSucc())
				{
					what = 144;
					msg = "";
				}
				else
				{
					what = 145;
					// If the reply cannot be parsed, the fallback code 9999 replaces the server's
					// message in the tip text.
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			}
			else
			{
				what = 145;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}
		}
		else
		{
			what = 34;
			msg = "请检测网络连接";
		}

		sendMessageOut(what, msg);

		return null;
	}
}
