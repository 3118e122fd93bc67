/* Stand-in for the vendor's BLE pedometer SDK (not available): heart rates sent by a pedometer. */
package com.calrovia.ble.bean;

import java.util.Date;
import java.util.List;

public class PedometerHeartRateData {

    private final List<Integer> heartRates;
    private final Date measureTime;

    public PedometerHeartRateData(List<Integer> heartRates, Date measureTime) {
        this.heartRates = heartRates;
        this.measureTime = measureTime;
    }

    public List<Integer> getHeartRates() {
        return heartRates;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    @Override
    public String toString() {
        return "PedometerHeartRateData [heartRates=" + heartRates + ", measureTime=" + measureTime + "]";
    }
}
