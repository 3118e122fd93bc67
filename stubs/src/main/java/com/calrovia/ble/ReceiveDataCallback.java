/* Stand-in for the vendor's BLE pedometer SDK (not available): receives measurement data of the added devices. */
package com.calrovia.ble;

import com.calrovia.ble.bean.constant.PacketProfile;

public interface ReceiveDataCallback {

    /**
     * @param data List&lt;PedometerData&gt; for daily and hourly packets, PedometerHeartRateData or
     *             PedometerSleepData otherwise
     */
    void onReceivePedometerMeasureData(Object data, PacketProfile packetProfile, String macAddress);
}
