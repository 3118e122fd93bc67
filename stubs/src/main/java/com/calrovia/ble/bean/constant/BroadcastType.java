/* Stand-in for the vendor's BLE pedometer SDK (not available): broadcast kinds a search may ask for. */
package com.calrovia.ble.bean.constant;

public enum BroadcastType {
    ALL
}
