/*
 * Runs a UDP discovery broadcast for socket devices until the task is cancelled. If Wi-Fi is off,
 * it reports code 34. Otherwise, DeviceNetworkUtil sends and listens while this worker waits.
 * Device replies go from DeviceNetworkUtil straight to the handler; this task itself adds only
 * code 34 or, on an exception, code 4.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;

import com.smart.gome.R;
import com.smart.gome.asynctask.base.BaseAsyncTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.EventManager;
import com.smart.gome.common.NetWorkUtil;

/**
 * 通过UDP广播配置Socket2设备的异步任务
 * @ClassName: ConfigSocket2AsyncTask
 */

public class ConfigSocket2AsyncTask extends BaseAsyncTask
{
    /**
     * This field hides the base field. It holds the context of this task.
     */
    private Context mContext;
    private DeviceNetworkUtil util;

    public ConfigSocket2AsyncTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
        mContext = context;
        m_handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        boolean result = false;

        try
        {
            //WIFI开启
            boolean enable = NetWorkUtil.checkWifiState(mContext);
            if (!enable)
            {
                what = 34;
                // info is the base map, still empty at this point.
                EventManager.sendMsgToHandle(m_handler, what, info);
            }
            else
            {
                util = new DeviceNetworkUtil(m_handler);
                util.sendSocketPackage();

                // 一直广播直到任务被取消
                while (!isCancelled())
                {
                }

                // Stopping joins both worker threads, so this call returns only after they have
                // ended.
                util.stopSendSocketPackage();
            }

        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            if (util != null)
            {
                util.stopSendSocketPackage();
            }

            info.put("msg", mContext.getResources().getString(R.string.config_error));
            what = 4;
            EventManager.sendMsgToHandle(m_handler, what, info);
        }

        // result is never changed, so this always returns false.
        return result;
    }

}
