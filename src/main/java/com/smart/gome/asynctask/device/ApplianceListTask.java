/*
 * Fetches the session's device list from device/list in the background and reports to the handler.
 * It sends a what=6 message before the request, then 112 with the raw JSON on success, 113 with
 * tip text on failure, or 34 when there is no connection.
 */
package com.smart.gome.asynctask.device;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;
import com.cyroza.vo.asyncJson.device.JsonApplianceListRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取家电列表
 * 
 *
 */
public class ApplianceListTask extends BaseHttpsAsyncTask
{

    @SuppressWarnings("deprecation")
    public ApplianceListTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        what = 6;
        String msg = "";
        sendMessageOut(what, msg);
        String sessionId = params[0];
        boolean isConnect = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnect)
        {
            // The request sets only the session id, since the list is fetched for the whole
            // session.
            AbstractJsonInfo sendInfo = new AbstractJsonInfo();
            sendInfo.setSessionId(sessionId);
            String json = saveToPost(sendInfo, "device/list");
            if (json != null)
            {
                // The response is parsed only to check its success flag; the caller receives the
                // unparsed JSON string and must parse it again.
                JsonApplianceListRetInfo retInfo = JsonUtil.readObjectFromJson(json,
                        JsonApplianceListRetInfo.class);
                if (retInfo != null && retInfo.isSucc())
                {
                    what = 112;
                    msg = json;
                }
                else
                {
                    what = 113;
                    msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
                }
            }
            else
            {
                // A null response uses the generic 9999 tip, the same code used when the body
                // cannot be parsed.
                what = 113;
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
