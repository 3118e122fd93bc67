/*
 * Configures a device's network through the MSmartSDK third-party manager and forwards the result
 * to the activity handler, as message 96 with the device id or 105 with the SDK error text.
 * doInBackground stores five positional parameters in fields. For type "1" it starts one-key
 * binding right there, while for type "0" the QR-code flow runs later in onPostExecute, on the
 * thread AsyncTask uses for it. Both flows are driven by callbacks: the task returns false at
 * once, and the handler messages come from SDK listeners. Any other type value starts nothing.
 */
package com.smart.gome.asynctask.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.smart.gome.asynctask.base.BaseAsyncTask;
import com.smart.gome.base.BaseActivity;

import java.util.Map;

public class MSmartAsyncTask extends BaseAsyncTask {

    /**
     * The context passed to this task's constructor.
     */
    private Context mContext;

    public MSmartAsyncTask(Context context, BaseActivity.MessageHandler handler) {
        super(context, handler);
        mContext = context;
        // m_handler, the handler every callback below sends through, is also set directly here
        // after the super constructor call.
        m_handler = handler;
    }


    /**
     * These fields carry the parameters from doInBackground to onPostExecute and into the
     * anonymous listeners, so they must be set before onPostExecute reads them.
     */
    private String apName;
    private String apPass;
    private String mQRCode;
    private String accessToken;
    private String type;

    @Override
    protected Boolean doInBackground(String... params) {
        // Order of params: AP name, AP password, QR code, access token and flow type; all five are
        // required, since type is dereferenced below and fewer entries throw.
        apName = params[0];
        apPass = params[1];
        mQRCode = params[2];
        accessToken = params[3];
        type = params[4];

        //一键配置
        if (type.equals("1")) {
            execOne2OneConfig();
        }

        // false is returned at once; the outcome reaches the activity only through handler
        // messages from SDK callbacks.
        return false;
    }


    /**
     * 子线程结束后的回调函数
     */
    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        //扫描二维码配置
        if (type.equals("0")) {
            // The SDK derives an SSID from the QR code, and that SSID is passed first to
            // ConfigureMscDevice along with the router name and password.
            String SSID = MSmartSDK.getInstance().getThirdManager().getSSIDFromQRCode(mQRCode);
            /**
             * 开始配网
             */
            MSmartSDK.getInstance().getThirdManager().ConfigureMscDevice(SSID, apName, apPass, "", new MSmartMapListener() {
                @Override
                public void onComplete(Map<String, Object> map) {
                    // did is final so the inner activation listener can send it after activation
                    // succeeds; a map without a deviceID key gives null.
                    final String did = (String) map.get("deviceID");
                    //停止配网
                    MSmartSDK.getInstance().getThirdManager().stopConfigureMscDevice();

                    /**
                     * 激活设备
                     */
                    MSmartSDK.getInstance().getThirdManager().
                            activeDevice(accessToken, mQRCode, new MSmartMapListener() {
                                @Override
                                public void onComplete(Map<String, Object> map) {
                                    // Success is reported only after both configuration and
                                    // activation finish, and it carries the device id from the
                                    // configuration step, not anything from the activation map.
                                    Message msg = m_handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("msg", did);
                                    msg.setData(bundle);
                                    msg.what = 96;
                                    m_handler.sendMessage(msg);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    // An activation failure uses code 105, the same code as a
                                    // configuration failure, so only the error text tells the two
                                    // steps apart.
                                    Message msg = m_handler.obtainMessage();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("msg", s);
                                    msg.setData(bundle);
                                    msg.what = 105;
                                    m_handler.sendMessage(msg);
                                }
                            });
                }

                @Override
                public void onError(int i, String s) {
                    //停止配网
                    MSmartSDK.getInstance().getThirdManager().stopConfigureMscDevice();
                    Message msg = m_handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msg", s);
                    msg.setData(bundle);
                    msg.what = 105;
                    m_handler.sendMessage(msg);
                }
            }, new MSmartStatusNotifyListener() {
                // Progress notifications are ignored; only completion and error produce handler
                // messages.
                @Override
                public void onNotify(int i, Map<String, Object> map) {

                }
            });
        }

    }

    /**
     * exec onekey config
     */
    private void execOne2OneConfig() {
        MSmartSDK.getInstance().getThirdManager().bindDevice(apName, apPass, "", mQRCode, accessToken, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> map) {

                // Unlike the QR flow, this path reports success straight from bindDevice, with no
                // separate activation call.
                final String did = (String) map.get("deviceID");

                Message msg = m_handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putSerializable("msg", did);
                msg.setData(bundle);
                msg.what = 96;
                m_handler.sendMessage(msg);

                //停止绑定设备
                MSmartSDK.getInstance().getThirdManager().stopBindDevice(new MSmartListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }

            @Override
            public void onError(int i, String s) {

                // Errors go out as code 105 with the SDK message before the bind is stopped, in
                // the same order as the success path.
                Message msg = m_handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putSerializable("msg", s);
                msg.setData(bundle);
                msg.what = 105;
                m_handler.sendMessage(msg);

                //停止绑定设备
                MSmartSDK.getInstance().getThirdManager().stopBindDevice(new MSmartListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }
        }, new MSmartStatusNotifyListener() {
            // Status notifications during binding are dropped.
            @Override
            public void onNotify(int i, Map<String, Object> map) {

            }
        });

    }
}
