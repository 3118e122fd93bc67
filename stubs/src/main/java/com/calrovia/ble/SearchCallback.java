/* Stand-in for the vendor's BLE pedometer SDK (not available): receives the devices a search finds. */
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

public interface SearchCallback {

    void onSearchResults(LsDeviceInfo lsDevice);
}
