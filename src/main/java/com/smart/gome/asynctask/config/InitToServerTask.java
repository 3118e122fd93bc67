/*
 * Sends a configured device's binding details to the server and reports the result to the activity
 * handler. The constructor keeps the device state list. doInBackground reads seven positional
 * strings, fills a JsonBindInfo and posts it to device/bind through saveToPost. It then maps the
 * parsed reply to a message code: 97 on success, 99 when the server message is 9975, 98 on other
 * failures and 34 without network.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.config.JsonBindInfo;
import com.cyroza.vo.asyncJson.config.JsonBindRetInfo;
import com.cyroza.vo.asyncJson.config.JsonDeviceStateInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

import java.util.List;

/**
 * 功能：     配置成功后，将配置信息发送给服务器<br>
 */
public class InitToServerTask extends BaseHttpsAsyncTask {

	/**
	 * The constructor stores the caller's list reference here, and doInBackground attaches it as
	 * the appliance state of the bind request.
	 */
	private List<JsonDeviceStateInfo> stateList;

	public InitToServerTask(Context context, BaseActivity.MessageHandler handler, List<JsonDeviceStateInfo> stateList) {
		super(context, handler);
		this.stateList = stateList;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(String... params)
	{
		// params must hold at least seven entries in this order: session, MAC, code, extra, dpin,
		// gateway id and gateway flag; fewer throws before the connectivity check.
		String sessionId = params[0];
		String applianceMac = params[1];
		String applianceCode = params[2];
		String extra = params[3];
		String dpin = params[4];
		String gatewayId = params[5];
		String isGateway = params[6];
		boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
		if (isConnectInternet)
		{
			JsonBindInfo jsonInfo = new JsonBindInfo();

			jsonInfo.setSessionId(sessionId);
			jsonInfo.setDid(applianceMac);
			jsonInfo.setGid(applianceCode);
			jsonInfo.setApplianceState(stateList);
			jsonInfo.setExtra(extra);
			jsonInfo.setDpin(dpin);
			jsonInfo.setGatewayId(gatewayId);
			jsonInfo.setIsGateway(isGateway);
			String ret = saveToPost(jsonInfo, "device/bind");
			if (ret != null)
			{
				JsonBindRetInfo retInfo = JsonUtil.readObjectFromJson(ret, JsonBindRetInfo.class);

				if (retInfo != null && retInfo.isSucc())
				{
					what = 97;
					msg = "";
				}
				else
				{
					if (retInfo != null && "9975".equals(retInfo.getMsg()))
					{
						what = 99;
						// For 9975 the raw reply JSON is passed on as msg, unlike the other
						// failure paths, which send tip text from getCompleteTipInfo.
						msg = ret;
					}
					else
					{
						what = 98;
						msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
					}
				}
			}
			else
			{
				what = 98;
				msg = JsonOutMsg.getCompleteTipInfo("9999");
			}
		}
		else
		{
			// Being offline gives code 34 rather than 98, so the receiver can tell a missing
			// connection from a server failure.
			what = 34;
			msg = "请检测网络连接";
		}

		sendMessageOut(what, msg);

		return null;
	}
}
