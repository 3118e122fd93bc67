/*
 * Stand-in for the vendor's BLE pedometer SDK manager (not available). No Bluetooth is used: a search reports
 * only the devices a run or test handed over with setScanResults, and a receive service reports only the
 * records handed over with setMeasureData for a device added with addMeasureDevice.
 */
package com.calrovia.ble;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LsBleManager {

    /** Devices in range, as handed over by a run or test. */
    private static final List<LsDeviceInfo> devicesInRange = new ArrayList<>();
    /** Records the devices have not delivered yet. */
    private static final List<MeasureRecord> pendingRecords = new ArrayList<>();
    /** Managers with a search or a receive service running. */
    private static final List<LsBleManager> activeManagers = new ArrayList<>();

    private boolean initialized;
    private SearchCallback searchCallback;
    private List<DeviceType> searchTypes;
    private ReceiveDataCallback receiveCallback;
    private final List<LsDeviceInfo> measureDevices = new ArrayList<>();

    public static LsBleManager newInstance() {
        return new LsBleManager();
    }

    /** Sets the devices in range and reports them to the searches that are running. */
    public static void setScanResults(LsDeviceInfo... devices) {
        List<LsBleManager> managers;
        synchronized (LsBleManager.class) {
            devicesInRange.clear();
            devicesInRange.addAll(Arrays.asList(devices));
            managers = new ArrayList<>(activeManagers);
        }
        for (LsBleManager manager : managers) {
            manager.reportDevices();
        }
    }

    /**
     * Hands over one record sent by the device with this MAC. It goes to the receive services that
     * measure that device; if none runs, it waits for the next one.
     */
    public static void setMeasureData(String macAddress, PacketProfile packetProfile, Object data) {
        List<LsBleManager> managers;
        synchronized (LsBleManager.class) {
            pendingRecords.add(new MeasureRecord(macAddress, packetProfile, data));
            managers = new ArrayList<>(activeManagers);
        }
        for (LsBleManager manager : managers) {
            manager.deliverRecords();
        }
    }

    public boolean hasInitialized() {
        return initialized;
    }

    public boolean initialize(Context context) {
        initialized = true;
        return true;
    }

    public void searchLsDevice(SearchCallback callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
        synchronized (LsBleManager.class) {
            if (!initialized) {
                return;
            }
            searchCallback = callback;
            searchTypes = new ArrayList<>(deviceTypes);
            if (!activeManagers.contains(this)) {
                activeManagers.add(this);
            }
        }
        reportDevices();
    }

    public void stopSearch() {
        synchronized (LsBleManager.class) {
            searchCallback = null;
            deactivateIfIdle();
        }
    }

    /** No radio, so no RSSI is read. */
    public void readRemoteDeviceRssi(String broadcastId) {
    }

    public void addMeasureDevice(LsDeviceInfo deviceInfo) {
        synchronized (LsBleManager.class) {
            measureDevices.add(deviceInfo);
        }
    }

    public void startDataReceiveService(ReceiveDataCallback callback) {
        synchronized (LsBleManager.class) {
            if (!initialized) {
                return;
            }
            receiveCallback = callback;
            if (!activeManagers.contains(this)) {
                activeManagers.add(this);
            }
        }
        deliverRecords();
    }

    public void stopDataReceiveService() {
        synchronized (LsBleManager.class) {
            receiveCallback = null;
            deactivateIfIdle();
        }
    }

    /** initialize registers no receiver, so there is nothing to unregister. */
    public void unregisterBleStateChangeReceiver() {
    }

    private void deactivateIfIdle() {
        if (searchCallback == null && receiveCallback == null) {
            activeManagers.remove(this);
        }
    }

    private void reportDevices() {
        SearchCallback callback;
        List<LsDeviceInfo> found = new ArrayList<>();
        synchronized (LsBleManager.class) {
            callback = searchCallback;
            if (callback == null) {
                return;
            }
            for (LsDeviceInfo device : devicesInRange) {
                if (searchTypes.contains(device.getDeviceType())) {
                    found.add(device);
                }
            }
        }
        for (LsDeviceInfo device : found) {
            callback.onSearchResults(device);
        }
    }

    private void deliverRecords() {
        ReceiveDataCallback callback;
        List<MeasureRecord> records = new ArrayList<>();
        synchronized (LsBleManager.class) {
            callback = receiveCallback;
            if (callback == null) {
                return;
            }
            Iterator<MeasureRecord> it = pendingRecords.iterator();
            while (it.hasNext()) {
                MeasureRecord record = it.next();
                if (isMeasured(record.macAddress)) {
                    records.add(record);
                    it.remove();
                }
            }
        }
        for (MeasureRecord record : records) {
            callback.onReceivePedometerMeasureData(record.data, record.packetProfile, record.macAddress);
        }
    }

    private boolean isMeasured(String macAddress) {
        for (LsDeviceInfo device : measureDevices) {
            if (macAddress != null && macAddress.equals(device.getMacAddress())) {
                return true;
            }
        }
        return false;
    }

    private static class MeasureRecord {
        final String macAddress;
        final PacketProfile packetProfile;
        final Object data;

        MeasureRecord(String macAddress, PacketProfile packetProfile, Object data) {
            this.macAddress = macAddress;
            this.packetProfile = packetProfile;
            this.data = data;
        }
    }
}
