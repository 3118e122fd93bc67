/*
 * Binds a device to the cloud, either by first finding it on the local network or directly by
 * serial number. startActiveDevice stores the key, QR code and callback, sets step to
 * FIND_DEVICE_IN_ROUTER and calls runStep, which starts a broadcast scan filtered by the SSID
 * taken from the QR code. The scan listener waits for a result with that SSID, then sets step to
 * ACTIVE_DEVICE and calls runStep again, which posts the bind request with the SN from the QR
 * code. Success hands the bind result to the callback under "device". Failure goes through
 * notifyFailure, and every end calls clearInfo to reset the shared state.
 */
package com.branoro.msmartsdk.middleware.third.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.externalLibs.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.ServerRequest;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceBindResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class ActiveDeviceManager {

    String TAG = "ActiveDeviceManager";
    /**
     * Source of both the SSID used to filter the scan and the SN sent in the bind request, so it
     * must be set before runStep runs.
     */
    String qrCode;
    private String deviceKey;
    ThirdDeviceBindResult bindResult;
    /**
     * Counts scan rounds that timed out or failed; reset to zero by a successful bind and by
     * clearInfo.
     */
    int retryCount;

    /**
     * Filled by the scan listener and sent with the bind request; clearInfo sets it back to null.
     */
    DataDevice device;
    /**
     * Selects which branch runStep executes; the listener changes it before each runStep call.
     */
    ActiveDeviceManager.ActiveStep step;
    /**
     * Built anew on each startActiveDevice call; it is unregistered when it finds a match, on each
     * timeout or error, and in clearInfo.
     */
    RequestCallback<Bundle> scanListener;
    RequestCallback<Bundle> callback;

    /**
     * Starts the scan-then-bind path; the result or error arrives asynchronously through the given
     * callback.
     */
    public void startActiveDevice(String deviceKey, String qrCode, RequestCallback<Bundle> callback) {
        this.scanListener = new RequestCallback<Bundle>() {
            public void onComplete(Bundle scanResult) {
                // The scan result carries the devices found so far under "result_list" and the
                // rounds left under "remainTimes".
                ArrayList resultList = (ArrayList) scanResult.getSerializable("result_list");
                int remainTimes = scanResult.getInt("remainTimes");
                // While rounds remain, each result list is searched for the SSID; zero remaining
                // rounds is treated as a timeout.
                if (remainTimes > 0) {
                    Iterator iterator = resultList.iterator();

                    while (iterator.hasNext()) {
                        DataDevice result = (DataDevice) iterator.next();
                        String ssid = Util.getSSIDFromQRCode(ActiveDeviceManager.this.qrCode);
                        if (result.getSSID().equals(ssid)) {
                            device = result;
                            // Unregistering before moving on keeps later scan results from
                            // starting a second bind request.
                            BroadcastManager.getInstance().unregisterListener(scanListener);
                            device.setDeviceId(result.getDecDeviceId());
                            device.setIP(result.getIP());
                            device.setPort(result.getPort());
                            LogUtils.d(TAG, "find device in router success");
                            ActiveDeviceManager.this.step = ActiveStep.ACTIVE_DEVICE;
                            ActiveDeviceManager.this.runStep();
                            break;
                        }
                    }
                } else {
                    // Timeout retry: with retryCount 0 to 4 the count goes up and the scan
                    // restarts; once it reaches 5 the scan stops and error 4015 is reported,
                    // giving at most six scan rounds from a zero start.
                    LogUtils.d(TAG, "find device in router 广播扫描超时");
                    BroadcastManager.getInstance().unregisterListener(scanListener);
                    ActiveDeviceManager.this.step = ActiveStep.FIND_DEVICE_IN_ROUTER;
                    if (ActiveDeviceManager.this.retryCount >= 5) {
                        BroadcastManager.getInstance().stopScan();
                        ActiveDeviceManager.this.notifyFailure(new MSmartError(4015));
                    } else {
                        ++ActiveDeviceManager.this.retryCount;
                        LogUtils.i(TAG, "retry :" + ActiveDeviceManager.this.step + "  times:" + ActiveDeviceManager.this.retryCount);
                        ActiveDeviceManager.this.runStep();
                    }
                }
            }

            // Uses the same retry rule as the timeout branch, but the final failure passes on the
            // error that was received.
            public void onError(MSmartError error) {
                BroadcastManager.getInstance().unregisterListener(scanListener);
                LogUtils.e(TAG, "find device in router failed : " + error.toString());
                ActiveDeviceManager.this.step = ActiveStep.FIND_DEVICE_IN_ROUTER;
                if (ActiveDeviceManager.this.retryCount >= 5) {
                    BroadcastManager.getInstance().stopScan();
                    ActiveDeviceManager.this.notifyFailure(error);
                } else {
                    ++ActiveDeviceManager.this.retryCount;
                    LogUtils.i(TAG, "retry :" + ActiveDeviceManager.this.step + "  times:" + ActiveDeviceManager.this.retryCount);
                    ActiveDeviceManager.this.runStep();
                }

            }
        };
        // These fields are set only after the listener is built, and before runStep, which reads
        // qrCode.
        this.deviceKey = deviceKey;
        this.qrCode = qrCode;
        this.callback = callback;
        this.step = ActiveStep.FIND_DEVICE_IN_ROUTER;
        this.runStep();
    }

    /**
     * Skips the network scan and posts the bind request at once with the given SN; a scan is still
     * started here and stopped on success.
     */
    public void startActiveDeviceBySn(String deviceKey, String sn, RequestCallback<Bundle> callback) {
        this.callback = callback;
        LogUtils.i(TAG, "start active device by sn");
        BroadcastManager.getInstance().startScan();
        // Sends whatever device object is currently stored, because this path never runs the scan
        // that fills it.
        AsyncClient.post(Urls.command_third_open_device_bind, (new ServerRequest()).thirdDeviceBind(deviceKey, sn, device), new BaseJsonHttpResponseHandler<ThirdDeviceBindResult>(new TypeToken<BaseResult<ThirdDeviceBindResult>>() {
        }.getType()) {
            public void onSuccess(String response, BaseResult<ThirdDeviceBindResult> responseResult) {
                ActiveDeviceManager.this.bindResult = responseResult.getResult();
                ActiveDeviceManager.this.retryCount = 0;
                if (ActiveDeviceManager.this.callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", ActiveDeviceManager.this.bindResult);
                    ActiveDeviceManager.this.callback.onComplete(bundle);
                    BroadcastManager.getInstance().stopScan();
                }

                ActiveDeviceManager.this.clearInfo();
            }

            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "active device by sn failed : " + error.toString());
                ActiveDeviceManager.this.notifyFailure(error);
            }
        });
    }

    /**
     * Runs the current step; the scan step only registers the listener and returns, so progress
     * continues in its callbacks.
     */
    final void runStep() {
        switch (this.step) {
            case FIND_DEVICE_IN_ROUTER: {
                LogUtils.i(TAG, "start find device in router");
                // Stopping before starting makes each retry begin a new scan instead of adding to
                // a running one.
                BroadcastManager.getInstance().stopScan();
                BroadcastManager.getInstance().startScan();
                String ssid = Util.getSSIDFromQRCode(this.qrCode);
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", ssid);
                // The period is Integer.MAX_VALUE, so the listener's own remainTimes check is what
                // ends a round.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, scanListener, filter);
                break;
            }
            case ACTIVE_DEVICE: {
                LogUtils.i(TAG, "start active device");
                String sn = Util.getSNFromQRCode(this.qrCode);
                AsyncClient.post(Urls.command_third_open_device_bind, new ServerRequest().thirdDeviceBind(deviceKey, sn, device), new BaseJsonHttpResponseHandler<ThirdDeviceBindResult>(new TypeToken<BaseResult<ThirdDeviceBindResult>>() {
                }.getType()) {
                    public void onSuccess(String response, BaseResult<ThirdDeviceBindResult> responseResult) {
                        ActiveDeviceManager.this.bindResult = responseResult.getResult();
                        // Replaces the device ID set from the scan with the virtual ID returned by
                        // the server.
                        ActiveDeviceManager.this.device.setDeviceId(responseResult.getResult().getVirtualId());
                        ActiveDeviceManager.this.retryCount = 0;
                        if (ActiveDeviceManager.this.callback != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("device", ActiveDeviceManager.this.bindResult);
                            ActiveDeviceManager.this.callback.onComplete(bundle);
                            BroadcastManager.getInstance().stopScan();
                        }

                        ActiveDeviceManager.this.clearInfo();
                    }

                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "active device failed : " + error.toString());
                        ActiveDeviceManager.this.notifyFailure(error);
                    }
                });
            }
        }

    }

    /**
     * Stops the scan, drops the listener and resets the retry count and device so the next run
     * starts clean.
     */
    final void clearInfo() {
        BroadcastManager.getInstance().stopScan();
        BroadcastManager.getInstance().unregisterListener(this.scanListener);
        this.retryCount = 0;
        this.device = null;
        LogUtils.d(TAG, "clean info");
    }

    /**
     * Clears state before calling the callback, so a new run started from the failure handler does
     * not see stale values.
     */
    final void notifyFailure(MSmartError error) {
        this.clearInfo();
        Util.callOnFailure(this.callback, error);
    }

    /**
     * The two phases of the scan-then-bind path, read by runStep.
     */
    enum ActiveStep {
        FIND_DEVICE_IN_ROUTER,
        ACTIVE_DEVICE;

        private ActiveStep() {
        }
    }
}
