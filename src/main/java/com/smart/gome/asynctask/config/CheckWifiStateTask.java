/*
 * Reads the current Wi-Fi SSID once and reports it to the handler: code 34 with no payload when
 * the SSID is empty, otherwise code 35 carrying an EAWifiInfo with that SSID and an empty
 * password.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;
import android.os.AsyncTask;

import com.cyroza.vo.info.EAWifiInfo;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.EventManager;
import com.smart.gome.common.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看wifi 状态的异步任务
 * @ClassName: CheckWifiStateTask
 */
public class CheckWifiStateTask extends AsyncTask<String,String,String>
{
    private Context mContext;
    private Map<String,Object> info;
    public BaseActivity.MessageHandler m_handler;

    public CheckWifiStateTask(Context context, BaseActivity.MessageHandler handler)
    {
        mContext = context;
        m_handler = handler;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String SSID = NetWorkUtil.getWifiSSID(mContext);
        info = new HashMap<String,Object>();
        // Only the empty string counts as not connected; any other value, null included, takes the
        // code 35 path.
        if ("".equals(SSID))
        {
            EventManager.sendMsgToHandle(m_handler, 34, null);
        }
        else
        {
            EAWifiInfo wifiInfo = new EAWifiInfo();
            wifiInfo.setSsid(SSID);
            wifiInfo.setPassword("");

            info.clear();
            info.put("msg", wifiInfo);
            EventManager.sendMsgToHandle(m_handler, 35, info);
        }
        // Drops both references once the message is sent, because an AsyncTask instance executes
        // only once.
        mContext = null;
        m_handler = null;
        return null;
    }
}
