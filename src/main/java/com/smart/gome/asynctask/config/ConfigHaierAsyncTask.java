/*
 * Configures an appliance onto a Wi-Fi network through the device SDK's smart-config call. It
 * starts the SDK, passes the access point name and password, and posts the outcome straight to the
 * handler. A found device is sent as code 96 with the device object under "msg". Otherwise, code
 * 105 carries the SDK error value.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.galdarix.uhome.usdk.api.APSmartConfigResult;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.smart.gome.asynctask.base.BaseAsyncTask;
import com.smart.gome.base.BaseActivity;

/**
 * 配置海尔设备的异步任务
 * @ClassName: ConfigHaierAsyncTask
 */

public class ConfigHaierAsyncTask extends BaseAsyncTask
{
    /**
     * This field hides the base field. It holds the context of this task.
     */
    private Context mContext;

    /**
     * Keeps a strong copy of the context in the hiding field, which is the one this class reads;
     * the base onPostExecute clears only the weak reference.
     */
    public ConfigHaierAsyncTask(Context context, BaseActivity.MessageHandler handler)
    {
        super(context, handler);
        mContext = context;
        m_handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        //配置海尔设备前的必须步骤
        uSDKManager.getSingleInstance().startSDK(mContext);

        // params[0] is the access point name and params[1] is its password.
        String apName = params[0];
        String apPass = params[1];
        execOne2OneConfig(apName, apPass);
        return false;
    }

    private void execOne2OneConfig(String apName, String apPass)
    {
        uSDKDeviceConfigInfo configInfo = new uSDKDeviceConfigInfo();
        configInfo.setApSid(apName);
        configInfo.setApPassword(apPass);

        uSDKDeviceManager uSDKDeviceMgr = uSDKDeviceManager.getSingleInstance();
        // The call returns a finished result, so this worker waits here; 60 is passed through as
        // the SDK's last argument.
        APSmartConfigResult configResult = uSDKDeviceMgr.setSmartConfigV2(mContext, configInfo, 60);

        uSDKDevice targetDevice = configResult.getDevice();
        uSDKErrorConst configErrorInfo = configResult.getResult_error();

        // A device found after cancel() is still reported as failure 105, with the SDK error
        // value.
        if (!isCancelled() && targetDevice != null)
        {
            Message msg = m_handler.obtainMessage();
            Bundle data = new Bundle();
            data.putSerializable("msg", targetDevice);
            msg.setData(data);
            msg.what = 96;
            m_handler.sendMessage(msg);
        }
        else
        {
            Message msg = m_handler.obtainMessage();
            Bundle data = new Bundle();
            data.putSerializable("msg", configErrorInfo.getValue());
            msg.setData(data);
            msg.what = 105;
            m_handler.sendMessage(msg);
        }

    }


}
