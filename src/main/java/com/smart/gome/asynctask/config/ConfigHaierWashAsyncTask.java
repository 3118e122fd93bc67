/*
 * Configures an appliance onto Wi-Fi in the SDK's SoftAP mode. It starts the SDK, fills the
 * manager's own config-info object with the access point name and password, and applies it.
 * Success is code 96 carrying that config object. Otherwise, code 105 carries the error value
 * returned by the apply call.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigModeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.smart.gome.asynctask.base.BaseAsyncTask;
import com.smart.gome.base.BaseActivity;

/**
 * 以SoftAP模式配置海尔设备的异步任务
 * @ClassName: ConfigHaierWashAsyncTask
 */
public class ConfigHaierWashAsyncTask extends BaseAsyncTask
{
    /**
     * This field hides the base field. It holds the context of this task.
     */
    private Context mContext;

    /**
     * The strong context field set here is the one this class uses; the base weak reference is
     * separate and is cleared on its own.
     */
    public ConfigHaierWashAsyncTask(Context context, BaseActivity.MessageHandler handler)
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

        String apName = params[0];
        String apPass = params[1];
        execOne2OneConfig(apName, apPass);
        return false;
    }

    private void execOne2OneConfig(String apName, String apPass)
    {
        uSDKDeviceManager uSDKDeviceMgr = uSDKDeviceManager.getSingleInstance();
        // Starts from the manager's current config info rather than a new object, so every field
        // other than the SSID and password keeps the value the manager returned.
        uSDKDeviceConfigInfo configInfo = uSDKDeviceMgr.getDeviceConfigInfo();
        configInfo.setApSid(apName);
        configInfo.setApPassword(apPass);
        uSDKErrorConst configErrorInfo = uSDKDeviceMgr.setDeviceConfigInfo(uSDKDeviceConfigModeConst.CONFIG_MODE_SOFTAP, false, configInfo);

        // Success is judged by a non-empty device MAC in configInfo after the call, not by the
        // returned error value.
        if (!isCancelled() && !TextUtils.isEmpty(configInfo.getDeviceMac()))
        {
            Message msg = m_handler.obtainMessage();
            Bundle data = new Bundle();
            data.putSerializable("msg", configInfo);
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
