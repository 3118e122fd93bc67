/* Stand-in for the vendor's BLE pedometer SDK (not available): device kinds a search may ask for. */
package com.calrovia.ble.bean.constant;

public enum DeviceType {
    PEDOMETER
}
