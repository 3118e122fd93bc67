/*
 * Drives a device pairing sequence as a step-by-step state machine. It turns Wi-Fi on, multicasts
 * the router credentials with a two-byte random code, and waits for a matching UDP broadcast from
 * the device. It then writes a device ID over TCP when the device reports the zero ID, and fetches
 * A0 information depending on the configure type. Each asynchronous callback sets the shared step
 * field and re-enters runStateMachine, so that field also records where a retry resumes. Failures
 * in discovery, ID writing and A0 retrieval share one retryCount; once it runs out, handleFailure
 * resets the TCP, Wi-Fi, broadcast and multicast work and reports the error.
 */
package com.branoro.msmartsdk.middleware.third.configure.msc;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.MLCManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds one pairing session at a time in its fields; startConfigure overwrites the inputs and the
 * callback, and reset clears most of the rest.
 */
public class AddMSCDeviceManager implements IAddMSCDeviceManager {
    private static final String TAG = "AddMSCDeviceManager";
    private final String channelAction = "time_action_create_channel_msc";

    private String deviceSsid;
    private String routerSsid;
    private String routerPassword;
    private String extraInfo;

    /**
     * Two bytes chosen in the multicast step, each from 1 to 126; the UDP listener compares them
     * with the code a device echoes back. reset does not clear them.
     */
    private byte[] randomCode;

    /**
     * Current state. Every callback sets it before calling runStateMachine, so it also decides
     * which step a retry resumes at.
     */
    AddMSCDeviceStep step;
    private RequestCallback<Bundle> callback;
    DataDevice device;
    /**
     * Shared by the discovery, ID-writing and A0 steps rather than kept per step, so retries spent
     * while discovering leave fewer for later steps. Only reset sets it back to zero;
     * startConfigure does not.
     */
    int retryCount;
    /**
     * True only while reset runs, because reset sets it back to false before returning; retry
     * paths check it and return instead of restarting a step.
     */
    boolean cancelled;

    /**
     * One multicast sender per instance; reset stops it.
     */
    private MLCManager mlcManager = new MLCManager();

    @Override
    public void startConfigure(final String deviceSsid, final String routerSsid, final String routerPassword, final String extraInfo, final RequestCallback<Bundle> callback) {
        // The callback is checked first because the argument failure below is reported through it.
        Util.notNull(callback, "startConfigure callBack");

        // check argument
        if (null == routerPassword || null == routerSsid || TextUtils.isEmpty(deviceSsid)) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(4014));
            Util.callOnFailure(callback, 4014);
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(channelAction);

        // The inputs are kept in fields because the later steps and their callbacks read them
        // across asynchronous hops.
        this.deviceSsid = deviceSsid;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.extraInfo = extraInfo;
        this.callback = callback;

        // Each session starts at ENABLE_WIFI; device is replaced on discovery, but retryCount
        // keeps whatever value the last reset left.
        step = AddMSCDeviceStep.ENABLE_WIFI;
        runStateMachine();
    }

    /**
     * Runs the work for the current step. Steps with no asynchronous work set the next step and
     * call this method again directly. As a result, a successful ENABLE_WIFI runs
     * CONNECT_ROUTER_AP, MSC_MULTI_BROADCAST and GET_UDP_RESPONSE in one nested call chain.
     */
    final void runStateMachine() {
        switch (step) {
            case ENABLE_WIFI:
                LogUtils.i(TAG, "start connect enable wifi");
                WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {
                        LogUtils.d(TAG, "enable wifi success");
                        step = AddMSCDeviceStep.CONNECT_ROUTER_AP;
                        runStateMachine();
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG, "enable wifi failed :" + error.toString());
                        handleFailure(error);
                    }
                });
                break;
            case CONNECT_ROUTER_AP:
                // No work of its own; it passes straight on to the multicast step.
                step = AddMSCDeviceStep.MSC_MULTI_BROADCAST;
                runStateMachine();
                break;
            case MSC_MULTI_BROADCAST:
                LogUtils.i(TAG, "start send MSC multi-broadcast packets : key:" + "");

                // nextInt(126) returns 0 to 125, so each byte is 1 to 126: never zero and always a
                // positive byte. For example, draws of 0 and 125 give the code {1, 126}.
                Random random = new Random();
                byte b1 = (byte) (random.nextInt(126) + 1);
                byte b2 = (byte) (random.nextInt(126) + 1);
                randomCode = new byte[]{b1, b2};
                LogUtils.i(TAG, "send MLC multi-broadcast initRadomCode : " + b1 + " " + b2);
                // Multicast is started and the step moves on at once without waiting for it. Its
                // result is only logged, so a multicast error does not fail the session.
                mlcManager.startSendMulticast(routerSsid, routerPassword, randomCode, new RequestCallback<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {
                        LogUtils.i(TAG, "send MLC multi-broadcast onComplete:");
                    }

                    @Override
                    public void onError(MSmartError error) {
                        LogUtils.e(TAG, "send MLC multi-broadcast failed : " + error.toString());
                    }
                });
                step = AddMSCDeviceStep.GET_UDP_RESPONSE;
                runStateMachine();
                break;
            case GET_UDP_RESPONSE:
                LogUtils.i(TAG, "start get udp response");
                // The SSID rule is added whenever deviceSsid is non-empty, which startConfigure
                // requires.
                BroadcastFilter broadcastFilter = new BroadcastFilter();
                if (!TextUtils.isEmpty(deviceSsid)) {
                    // 添加设备ssid
                    broadcastFilter.addRules("SSID", deviceSsid);
                }
                // The listener stays registered until udpListener unregisters it on a match or an
                // error, or until reset removes it. The remainTimes value it receives drives the
                // timeout handling.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, udpListener, broadcastFilter);
                break;

            case WRITE_DEVICE_ID:
                LogUtils.i(TAG, "start write deviceID:" + device.toString());
                // The ID derived from a null SSID and SN marks a device that has no ID yet; only
                // such a device gets an ID written, and any other skips straight to the A0 step.
                String zeroDeviceId = Util.getDeviceId(null, null);
                if (device.getHexDeviceId().equals(zeroDeviceId)) {
                    TcpManager tcpManager = TcpManager.getInstance();
                    String deviceIp = device.getIP();
                    int devicePort = device.getPort();
                    byte midType = device.getType();
                    String ssid = device.getSSID();
                    String sn = device.getSN();
                    DataBodyNetAssignDevIDRequest writeDeviceId = new DataBodyNetAssignDevIDRequest();
                    // The new ID is derived from the device's SSID and serial number, while the
                    // request itself is addressed to the zero ID the device currently answers to.
                    writeDeviceId.mDeviceID = Util.getDeviceId(ssid, sn);
                    writeDeviceId.mDeviceSN = sn;
                    DataMessageAppliances request = new DataMessageAppliances(midType, zeroDeviceId, (byte) 0x00, (short) 0x00, (short) 0x43);
                    request.mDataBody = writeDeviceId;
                    tcpManager.send(deviceIp, devicePort, 5000, request, new RequestCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d(TAG, "write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response.toString());
                            // The ID the device reports back is stored, not the one computed
                            // before the write.
                            device.setDeviceId(response.mDeviceID);
                            step = AddMSCDeviceStep.GET_AO_INFORMATION;
                            runStateMachine();
                        }

                        @Override
                        public void onError(MSmartError error) {
                            LogUtils.e(TAG, "write deviceId failed : " + error.toString());
                            // A failed write returns to discovery, so the listener is registered
                            // again and the device must be found anew before the next write.
                            // retryCount values 0 to 4 allow a retry and are incremented; from a
                            // fresh count, five retries happen and the sixth failure reports 4010.
                            step = AddMSCDeviceStep.GET_UDP_RESPONSE;
                            if (cancelled) {//判断是否是reset的情况 如果是就停止重试直接返回
                                LogUtils.w(TAG, "task is cancelled,no need to retry");
                                return;
                            } else if (retryCount >= 5) {
                                // retry out
                                handleFailure(new MSmartError(4010));
                            } else {
                                retryCount++;
                                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                runStateMachine();
                            }
                        }
                    });
                } else {
                    LogUtils.d(TAG, "no need to write deviceId : " + device.getHexDeviceId());
                    step = AddMSCDeviceStep.GET_AO_INFORMATION;
                    runStateMachine();
                }

                break;
            case GET_AO_INFORMATION:
                LogUtils.d(TAG, "configure type " + device.getConfigureType() + " 如果为第一代配网，则获取A0;如果为第二代配网，则下一步");
                // Type 0 and any unknown value fetch A0 information; type 1 skips straight to
                // ACTIVE_DEVICE.
                switch (device.getConfigureType()) {
                    case 0:
                        requestA0Information();
                        break;
                    case 1:
                        step = AddMSCDeviceStep.ACTIVE_DEVICE;
                        runStateMachine();
                        break;
                    default:
                        LogUtils.w(TAG, "configure type invalid!");
                        requestA0Information();
                        break;
                }
                break;
            // Last step: it only logs, schedules nothing further and calls no callback.
            case ACTIVE_DEVICE:
                LogUtils.d(TAG, "ACTIVE_DEVICE");
                break;
        }
    }

    /**
     * Asks the device for its information over TCP with message type 0x20, addressed with the ID,
     * protocol version and subtype already stored on device. It then copies the returned subtype
     * and protocol version back. Nothing is sent when device is null, for instance after reset has
     * cleared it.
     */
    private void requestA0Information() {
        LogUtils.i(TAG, "start get a0 information");
        if (null != device) {
            TcpManager tcpManager = TcpManager.getInstance();
            String deviceIp = device.getIP();
            int devicePort = device.getPort();
            DataMessageAppliances request = new DataMessageAppliances(device.getType(), device.getHexDeviceId(), device.getProtocolVersion(), device.getSubType(), (short) 0x20);
            request.mDataBody = new DataBodyDevGetInformationRequest();
            tcpManager.send(deviceIp, devicePort, 5000, request, new RequestCallback<Bundle>() {
                @Override
                public void onComplete(Bundle bundle) {
                    DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                    LogUtils.d(TAG, "get a0 information success : response = " + response.toString());

                    try {
                        // A response body of another type raises ClassCastException. That case is
                        // retried like an error and is reported as 4008 once the retries run out.
                        DataBodyDevGetInformationResponse result = (DataBodyDevGetInformationResponse) response.mDataBody;
                        device.setSubType(result.mDeviceSubType);
                        device.setProtocolVersion(response.mDeviceProtocol);
                        step = AddMSCDeviceStep.ACTIVE_DEVICE;
                        runStateMachine();
                    } catch (ClassCastException e) {
                        LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                        step = AddMSCDeviceStep.GET_AO_INFORMATION;
                        if (cancelled) {
                            LogUtils.w(TAG, "task is cancelled,no need to retry");
                            return;
                        } else if (retryCount >= 5) {
                            // retry out
                            handleFailure(new MSmartError(4008));
                        } else {
                            retryCount++;
                            LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                            runStateMachine();
                        }
                    }
                }

                @Override
                public void onError(MSmartError error) {
                    LogUtils.e(TAG, "get a0 information failed : " + error.toString());
                    if (error.getErrorCode() == 4008) { // device has no response
                        // In this case the session moves on with subtype and protocol version set
                        // to zero instead of retrying.
                        LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                        device.setSubType((short) 0x0);
                        device.setProtocolVersion((byte) 0x0);
                        step = AddMSCDeviceStep.ACTIVE_DEVICE;
                        runStateMachine();
                    } else {
                        // Other errors resume at the A0 step and use the shared retryCount; the
                        // original error is reported once the retries run out.
                        step = AddMSCDeviceStep.GET_AO_INFORMATION;
                        if (cancelled) {//判断是否是reset的情况 如果是就停止重试直接返回
                            LogUtils.w(TAG, "task is cancelled,no need to retry");
                            return;
                        } else if (retryCount >= 5) {
                            // retry out
                            handleFailure(error);
                        } else {
                            retryCount++;
                            LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                            runStateMachine();
                        }
                    }
                }
            });
        }
    }


    /**
     * Reports the failure only after reset returns, passing the original error whether reset
     * succeeds or fails. The session callback is still usable here because reset does not clear
     * it.
     */
    final void handleFailure(final MSmartError error) {
        LogUtils.e(TAG, "call on failure : " + error.toString() + "   start reconnect router ap : " + routerSsid);
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                Util.callOnFailure(callback, error);
            }

            @Override
            public void onError(MSmartError e) {
                Util.callOnFailure(callback, error);
            }
        });
    }

    @Override
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d(TAG, "start reset");
        // Raised before the managers are reset, so any retry path reached while they shut down
        // sees it and returns instead of restarting a step.
        cancelled = true;
        TcpManager.getInstance().reset(null);
        WifiConnectivityManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(udpListener);
        // stop sends broadcasts
        mlcManager.stopSendMulticast();
        LogUtils.d(TAG, "reset success");

        //clean property
        routerSsid = null;
        // deviceSsid, step, randomCode and the session callback are kept; only the fields below
        // are cleared.
        extraInfo = null;
        routerPassword = null;
        retryCount = 0;
        device = null;
        cancelled = false;
        LogUtils.d(TAG, "clean info");

        Util.callOnSuccess(callback, null);

    }

    /**
     * Receives discovery results as a Bundle holding result_list, a list of DataDevice, and
     * remainTimes. While remainTimes is positive, an empty list means keep waiting; zero or less
     * is handled as a timeout.
     */
    private RequestCallback<Bundle> udpListener = new RequestCallback<Bundle>() {

        @Override
        public void onComplete(Bundle result) {
            LogUtils.d(TAG, "get UDP onComplete");
            ArrayList<DataDevice> resultList = (ArrayList<DataDevice>) result.getSerializable("result_list");
            int remainTimes = result.getInt("remainTimes");

            if (remainTimes > 0) { // task continue
                if (resultList.size() > 0) { // find device

                    // The random-code check runs only when deviceSsid is empty; otherwise the
                    // first listed device is taken as it stands.
                    if (TextUtils.isEmpty(deviceSsid)) {
                        // 校验广播随机码
                        for (DataDevice data : resultList) {
                            String randomCode = data.getRandomCode();
                            LogUtils.d(TAG, "get UDP response!randomCode:" + randomCode);
                            // Codes that are empty or made only of '0' characters are skipped,
                            // because they cannot match a session code whose bytes are never zero.
                            if (!TextUtils.isEmpty(randomCode) && !TextUtils.isEmpty(randomCode.replaceAll("0", ""))) {
                                // The expected code is the hex form of 16 bytes: the first two are
                                // the session code and the rest are zero. For the code {1, 126},
                                // those first two bytes are 0x01 and 0x7E.
                                byte[] temp = new byte[16];
                                System.arraycopy(AddMSCDeviceManager.this.randomCode, 0, temp, 0, 2);
                                if (randomCode.equals(Util.bytesToHexString(temp))) {
                                    device = data;
                                    device.setRandomCode(randomCode);
                                    BroadcastManager.getInstance().unregisterListener(udpListener);
                                    LogUtils.d(TAG, "get UDP response success!randomCode " + String.valueOf(device));
                                    if (device.getIdentificationTimeOut() == 0x00) {//0x00 代表不需要认证
                                        step = AddMSCDeviceStep.WRITE_DEVICE_ID;
                                        runStateMachine();
                                        return;
                                    }
                                    //如果需要认证就把设备派发给上层
                                    LogUtils.d(TAG, "need identification");
                                    // The device is handed to the caller through the success
                                    // callback under the key device, and then the session is
                                    // reset. The Bundle still holds the device after reset clears
                                    // the field.
                                    retryCount = 0;
                                    if (callback != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("device", device);
                                        callback.onComplete(bundle);
                                    }
                                    reset(null);
                                    return;
                                }
                            }
                        }
                        //返回的就不是随机码对应的udp 再等一轮
                        return;
                    }
                    // Only the first result is used; any other devices in the list are ignored.
                    device = resultList.get(0);
                    BroadcastManager.getInstance().unregisterListener(udpListener);
                    LogUtils.d(TAG, "get UDP response success!");
                    if (device.getIdentificationTimeOut() == 0x00) {//0x00 代表不需要认证
                        step = AddMSCDeviceStep.WRITE_DEVICE_ID;
                        runStateMachine();
                    } else {//如果需要认证就把设备派发给上层
                        LogUtils.d(TAG, "need identification");
                        retryCount = 0;
                        if (callback != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("device", device);
                            callback.onComplete(bundle);
                        }
                        reset(null);
                    }
                }
            } else { // task timeout
                // get udp response timeout!retry
                LogUtils.d(TAG, "get UDP response timeout!");
                // On timeout the discovery step runs again, which registers the listener anew.
                // Once the retries run out, the failure is reported as 4069.
                step = AddMSCDeviceStep.GET_UDP_RESPONSE;
                if (cancelled) {//判断是否是reset的情况 如果是就停止重试直接返回
                    LogUtils.w(TAG, "task is cancelled,no need to retry");
                    return;
                } else if (retryCount >= 5) {
                    // retry out
                    handleFailure(new MSmartError(4069));
                } else {
                    retryCount++;
                    LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                    runStateMachine();
                }
            }
        }

        @Override
        public void onError(MSmartError error) {
            // Unregistered before the retry decision, so a retry starts with a fresh registration
            // in GET_UDP_RESPONSE.
            BroadcastManager.getInstance().unregisterListener(udpListener);
            LogUtils.d(TAG, "get UDP response errror!  errorMsg= " + error.getErrorMsg() + ",errorCode =" + error.getErrorCode());
            step = AddMSCDeviceStep.GET_UDP_RESPONSE;
            if (cancelled) {//判断是否是reset的情况 如果是就停止重试直接返回
                LogUtils.w(TAG, "task is cancelled,no need to retry");
                return;
            } else if (retryCount >= 5) {
                // retry out
                handleFailure(error);
            } else {
                retryCount++;
                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                runStateMachine();
            }
        }
    };
}
