/*
 * Static checks over the default Bluetooth adapter, where a null adapter means the device has no
 * Bluetooth and every method then returns false.
 */
package com.smart.gome.common;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙开关工具
 */
public class BluetoothManager {

    /**
     * 设备是否有蓝牙
     */
    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 打开蓝牙，返回是否已开始打开
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only reports that switching on has begun, not that the radio is already on.
        return adapter != null && adapter.enable();
    }
}
