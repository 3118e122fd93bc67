/*
 * Runs a scene at once by sending each appliance's stored command to device/scene/run in one
 * request. The constructor keeps a reference to the caller's list, not a copy, and reads it only
 * when doInBackground runs, so changes made to that list before then are included. The handler
 * gets a what=1 start message, then 272 with the raw JSON, 273 with tip text, or 34 when offline.
 */
package com.smart.gome.asynctask.model;

import android.content.Context;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;
import com.cyroza.vo.asyncJson.model.JsonModelItemInfo;
import com.cyroza.vo.asyncJson.model.JsonModelListInfo;
import com.cyroza.vo.base.BaseInfoVO;
import com.smart.gome.asynctask.base.BaseHttpsAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;

import java.util.List;

/**
 * 模式快速执行  
 * 
 *
 */
public class ModelRunTask extends BaseHttpsAsyncTask
{
    /**
     * Appliances whose data, did, gid and extra are copied into the request, one request item per
     * entry.
     */
    private List<BaseInfoVO> applianceList;
    
    @SuppressWarnings("deprecation")
    public ModelRunTask(Context context, BaseActivity.MessageHandler handler,List<BaseInfoVO> applianceList)
    {
        super(context, handler);
        this.applianceList = applianceList;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        what = 1;
        String msg = "";
        sendMessageOut(what, msg);
        String sessionId = params[0];
        boolean isConnect = NetWorkUtil.isConnectInternet(mContext.get());
        if (isConnect)
        {
            JsonModelListInfo info = new JsonModelListInfo();
            info.setSessionId(sessionId);
            // Items are appended to the list returned by getDevices, so the request object carries
            // them when it is posted.
            List<JsonModelItemInfo> list = info.getDevices();
            // An empty appliance list still posts a request, just with no devices.
            for(BaseInfoVO one:applianceList){
                JsonModelItemInfo item = new JsonModelItemInfo();
                item.setData(one.getData());
                item.setDid(one.getDid());
                item.setGid(one.getGid());
                item.setExtra(one.getExtra());
                list.add(item);
            }
            String json = saveToPost(info, "device/scene/run");
            if (json != null)
            {
                AbstractJsonRetInfo retInfo = JsonUtil.readObjectFromJson(json,
                        AbstractJsonRetInfo.class);
                if (retInfo != null && retInfo.isSucc())
                {
                    // Only a parseable body with a true success flag counts as a run; the raw JSON
                    // is passed on unchanged.
                    what = 272;
                    msg = json;
                }
                else
                {
                    what = 273;
                    msg = JsonOutMsg.getCompleteTipInfo(retInfo != null ? retInfo.getMsg() : "9999");
                }
            }
            else
            {
                what = 273;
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
