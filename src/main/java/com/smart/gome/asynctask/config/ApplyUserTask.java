/*
 * Posts an apply request with the session ID, appliance MAC and appliance code to the server's
 * device/user/apply endpoint. It reports code 1 at the start, then checks connectivity. It
 * finishes with code 100 on success, 101 on a failed or missing reply, or 34 when offline.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.config.JsonApplyUserInfo;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

/**
 * 申请成为设备用户的异步任务
 * @ClassName: ApplyUserTask
 */

public class ApplyUserTask extends BaseHttpsAsyncTask
{

    public ApplyUserTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Expects params in the order session ID, appliance MAC, appliance code; fewer than three
        // throws ArrayIndexOutOfBoundsException.
        String sessionId = params[0];
        String applianceMac = params[1];
        String applianceCode = params[2];

        what = 1;
        msg = "";
        sendMessageOut(what, msg);

        boolean isConnectInternet = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnectInternet)
        {
            JsonApplyUserInfo jsonInfo = new JsonApplyUserInfo();
            jsonInfo.setSessionId(sessionId);
            jsonInfo.setDid(applianceMac);
            jsonInfo.setGid(applianceCode);

            // A null reply goes to the 101 branch below, with the tip for "9999".
            String ret = saveToPost(jsonInfo, "device/user/apply");

            if (ret != null)
            {
                AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(ret, AbstractJsonRetInfo.class);

                if (retInfo != null && retInfo.isSucc())
                {
                    what = 100;
                    msg = "";
                }
                else
                {
                    what = 101;
                    // Uses the server's own message code when the reply parsed, and "9999" when
                    // parsing gave null.
                    msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
                }
            }
            else
            {
                what = 101;
                msg = JsonOutMsg.getCompleteTipInfo("9999");
            }
        }
        else
        {
            what = 34;
            msg = "请检测网络连接";
        }

        sendMessageOut(what, msg);
        // The Boolean result is not used; the outcome reaches the caller only through the handler.
        return null;
    }

}
