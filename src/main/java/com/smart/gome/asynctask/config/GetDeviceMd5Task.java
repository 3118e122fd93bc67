/*
 * Fetches a device-info MD5 from the server on a background thread and reports the result to the
 * activity's handler as a what/msg pair. doInBackground checks connectivity, posts the session id
 * to device/md5 through the inherited saveToPost and parses the reply with JsonUtil. It then picks
 * 114 with the MD5 text or 115 with a tip message, and calls sendMessageOut once at the end.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.config.JsonGetDeviceCategoryInfo;
import com.cyroza.vo.asyncJson.config.JsonGetMd5RetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 功能：     获取设备信息MD5的Task<br>
 */
public class GetDeviceMd5Task extends BaseHttpsAsyncTask {

	public GetDeviceMd5Task(Context context, BaseActivity.MessageHandler handler) {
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
		// Only params[0] is read, as the session id; a call with no arguments throws before the
		// connectivity check.
		String sessionId = params[0];

		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonGetDeviceCategoryInfo jsonInfo = new JsonGetDeviceCategoryInfo();

			jsonInfo.setSessionId(sessionId);

			String ret = saveToPost(jsonInfo, "device/md5");
			if (ret != null)
			{
				JsonGetMd5RetInfo retInfo = JsonUtil.readObjectFromJson(ret,
						JsonGetMd5RetInfo.class);

				if (retInfo != null && retInfo.isSucc())
				{
					what = 114;
					msg = retInfo.getMd5();

					// A success reply without an MD5 still yields an empty string, so code 114
					// never carries a null msg.
					if (msg == null)
					{
						msg = "";
					}
				}
				else
				{
					what = 115;
					// When the reply cannot be parsed, the fallback code 9999 goes to
					// getCompleteTipInfo in place of the server's message.
					msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
				}
			}
			else
			{
				what = 115;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}
		}
		else
		{
			what = 115;
			msg = "请检测网络连接";
		}

		sendMessageOut(what, msg);

		return null;
	}
}
