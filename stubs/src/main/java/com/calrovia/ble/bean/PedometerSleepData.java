/* Stand-in for the vendor's BLE pedometer SDK (not available): sleep values sent by a pedometer. */
package com.calrovia.ble.bean;

import java.util.List;

public class PedometerSleepData {

    private final List<Integer> sleeps;

    public PedometerSleepData(List<Integer> sleeps) {
        this.sleeps = sleeps;
    }

    public List<Integer> getSleeps() {
        return sleeps;
    }

    @Override
    public String toString() {
        return "PedometerSleepData [sleeps=" + sleeps + "]";
    }
}
