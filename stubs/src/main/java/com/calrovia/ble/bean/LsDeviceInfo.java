/* Stand-in for the vendor's BLE pedometer SDK (not available): a device found by a search. */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.DeviceType;

public class LsDeviceInfo {

    private final String broadcastID;
    private final String deviceName;
    private final String macAddress;
    private final DeviceType deviceType;

    public LsDeviceInfo(String broadcastID, String deviceName, String macAddress, DeviceType deviceType) {
        this.broadcastID = broadcastID;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.deviceType = deviceType;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        return "LsDeviceInfo [broadcastID=" + broadcastID + ", deviceName=" + deviceName
                + ", macAddress=" + macAddress + ", deviceType=" + deviceType + "]";
    }
}
