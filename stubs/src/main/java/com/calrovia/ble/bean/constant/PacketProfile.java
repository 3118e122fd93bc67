/* Stand-in for the vendor's BLE pedometer SDK (not available): kinds of measurement packet a device sends. */
package com.calrovia.ble.bean.constant;

public enum PacketProfile {
    DAILY_MEASUREMENT_DATA,
    PER_HOUR_MEASUREMENT_DATA,
    HEART_RATE_DATA,
    SLEEP_DATA
}
