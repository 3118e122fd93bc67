/*
 * Stand-in for the vendor's appliance SDK device manager (not available). No network or appliance is reached:
 * a QR code is known only when a run or test handed it over with setQRCode, and configuration, binding and
 * activation succeed only with the device id handed over with setConfiguredDevice; otherwise they fail with
 * ERROR_NO_DEVICE.
 */
package com.branoro.msmartsdk.openapi;

import java.util.HashMap;
import java.util.Map;

public class MSmartThirdManager {

    public static final int ERROR_NO_DEVICE = -1;

    private static final Map<String, Integer> qrCodeTypes = new HashMap<>();
    private static final Map<String, String> qrCodeSsids = new HashMap<>();
    private static String configuredDeviceId;

    MSmartThirdManager() {
    }

    /** What a QR code stands for: its configure type and the SSID of the appliance's hotspot. */
    public static synchronized void setQRCode(String qrCode, int configureType, String deviceSsid) {
        qrCodeTypes.put(qrCode, configureType);
        qrCodeSsids.put(qrCode, deviceSsid);
    }

    /** The id of the appliance that answers the next configuration, binding or activation; null for none. */
    public static synchronized void setConfiguredDevice(String deviceId) {
        configuredDeviceId = deviceId;
    }

    /** -1 for a code that was not handed over. */
    public int getConfigureTypeByQRCode(String qrCode) {
        synchronized (MSmartThirdManager.class) {
            Integer type = qrCodeTypes.get(qrCode);
            return type != null ? type : -1;
        }
    }

    public String getSSIDFromQRCode(String qrCode) {
        synchronized (MSmartThirdManager.class) {
            return qrCodeSsids.get(qrCode);
        }
    }

    public void ConfigureMscDevice(String deviceSsid, String apName, String apPass, String extraInfo,
                                   MSmartMapListener listener, MSmartStatusNotifyListener notifyListener) {
        answer(listener);
    }

    public void stopConfigureMscDevice() {
    }

    public void activeDevice(String accessToken, String qrCode, MSmartMapListener listener) {
        answer(listener);
    }

    public void bindDevice(String apName, String apPass, String extraInfo, String qrCode, String accessToken,
                           MSmartMapListener listener, MSmartStatusNotifyListener notifyListener) {
        answer(listener);
    }

    public void stopBindDevice(MSmartListener listener) {
        listener.onComplete();
    }

    private void answer(MSmartMapListener listener) {
        String deviceId;
        synchronized (MSmartThirdManager.class) {
            deviceId = configuredDeviceId;
        }
        if (deviceId == null) {
            listener.onError(ERROR_NO_DEVICE, "no device answered");
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("deviceID", deviceId);
        listener.onComplete(result);
    }
}
