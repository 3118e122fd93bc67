/*
 * Asks the server about a newer app version by posting the current version and the Android OS code
 * to sys/app/checkUpdate. Unlike the device tasks, it sends no start message, so the handler
 * receives only the result: 528 with the raw JSON, 529 with tip text, or 34 when offline.
 */
package com.smart.gome.asynctask.update;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.user.JsonCheckUpdateInfo;
import com.cyroza.vo.asyncJson.user.JsonCheckUpdateRetInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 检查版本更新
 * 
 *
 */
public class CheckVersionTask extends BaseHttpsAsyncTask
{

    @SuppressWarnings("deprecation")
    public CheckVersionTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {

        String mobileOS = "02";// 手机系统（02：Android）
        // params[0] must be the current version string, and it is the only argument read.
        String version = params[0];
        boolean isConnect = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnect)
        {
            JsonCheckUpdateInfo sendInfo = new JsonCheckUpdateInfo();
            
            sendInfo.setMobileOS(mobileOS);
            sendInfo.setVersion(version);
            String json = saveToPost(sendInfo, "sys/app/checkUpdate");
            if (json != null)
            {
                JsonCheckUpdateRetInfo retInfo = JsonUtil.readObjectFromJson(json,
                        JsonCheckUpdateRetInfo.class);
                if (retInfo != null && retInfo.isSucc())
                {
                    what = 528;
                    // No local msg is declared in this method, so this and the other assignments
                    // write the inherited msg field that the final sendMessageOut call sends.
                    msg = json;
                }
                else
                {
                    what = 529;
                    msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
                }
            }
            else
            {
                what = 529;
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
