/*
 * Requests the sub-devices of a gateway from device/gateway/sublist and hands the outcome to the
 * handler. It sends a what=1 start message, then 120 with the raw JSON, 121 with tip text, or 34
 * when offline.
 */
package com.smart.gome.asynctask.device;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.device.JsonDeviceGatewaySublistInfo;
import com.cyroza.vo.asyncJson.device.JsonDeviceGatewaySublistRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 获取网关子设备
 * 
 *
 */
public class GatewaySublistTask extends BaseHttpsAsyncTask
{

    @SuppressWarnings("deprecation")
    public GatewaySublistTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        what = 1;
        String msg = "";
        sendMessageOut(what, msg);
        // Parameter order here is sessionId, gid, did, while ApplianceDeleteTask takes did before
        // gid; swapping them puts each id in the other's request field.
        String sessionId = params[0];
        String gid = params[1];
        String did = params[2];
        boolean isConnect = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnect)
        {
            JsonDeviceGatewaySublistInfo sendInfo = new JsonDeviceGatewaySublistInfo();
            sendInfo.setSessionId(sessionId);
            sendInfo.setGid(gid);
            sendInfo.setDid(did);
            String json = saveToPost(sendInfo, "device/gateway/sublist");
            if (json != null)
            {
                JsonDeviceGatewaySublistRetInfo retInfo = JsonUtil.readObjectFromJson(json,
                        JsonDeviceGatewaySublistRetInfo.class);
                // Success needs both a parseable body and a true success flag; otherwise the
                // server message, or 9999 when parsing gave null, is turned into tip text.
                if (retInfo != null && retInfo.isSucc())
                {
                    what = 120;
                    msg = json;
                }
                else
                {
                    what = 121;
                    msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
                }
            }
            else
            {
                what = 121;
                msg = JsonOutMsg.getCompleteTipInfo("9999");
            }
        }
        else
        {
            what = 34;
            msg = "请检测网络连接";
        }
        // This single send covers each branch, so the handler gets one result after the start
        // message.
        sendMessageOut(what, msg);
        return null;
    }

}
