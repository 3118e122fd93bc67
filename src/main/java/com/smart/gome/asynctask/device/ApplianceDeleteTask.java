/*
 * Deletes a device role for a session by posting the session id, did and gid to
 * device/user/roleDelete on a background thread. The caller gets every outcome through the
 * handler: a what=1 start message, then one result, which is 116 with the raw response JSON on
 * success, 117 with tip text on server or parse failure, or 34 with a network prompt when offline.
 */
package com.smart.gome.asynctask.device;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.device.JsonApplianceDeleteInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 家电删除
 * 
 *
 */
public class ApplianceDeleteTask extends BaseHttpsAsyncTask
{

    @SuppressWarnings("deprecation")
    public ApplianceDeleteTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        what = 1;
        String msg = "";
        sendMessageOut(what, msg);
        // Callers must pass sessionId, did and gid in this order; passing fewer than three strings
        // throws ArrayIndexOutOfBoundsException.
        String sessionId = params[0];
        String did = params[1];
        String gid = params[2];
        boolean isConnect = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnect)
        {
            JsonApplianceDeleteInfo sendInfo = new JsonApplianceDeleteInfo();
            sendInfo.setSessionId(sessionId);
            sendInfo.setDid(did);
            sendInfo.setGid(gid);
            String json = saveToPost(sendInfo, "device/user/roleDelete");
            if (json != null)
            {
                AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(json,
                        AbstractJsonRetInfo.class);
                // A null parse result and a server-side failure both take the 117 path, and only
                // the message text tells them apart.
                if (retInfo != null && retInfo.isSucc())
                {
                    what = 116;
                    msg = json;
                }
                else
                {
                    what = 117;
                    msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
                }
            }
            else
            {
                what = 117;
                msg = JsonOutMsg.getCompleteTipInfo("9999");
            }
        }
        else
        {
            what = 34;
            msg = "请检测网络连接";
        }
        sendMessageOut(what, msg);
        // Results reach the caller only through handler messages, so the return value carries
        // nothing.
        return null;
    }

}
