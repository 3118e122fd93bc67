/* Stand-in for the vendor's BLE pedometer SDK (not available): one step-count record sent by a pedometer. */
package com.calrovia.ble.bean;

import java.util.Date;

public class PedometerData {

    private final int walkSteps;
    private final int runSteps;
    private final int distance;
    private final double calories;
    private final Date measureTime;

    public PedometerData(int walkSteps, int runSteps, int distance, double calories, Date measureTime) {
        this.walkSteps = walkSteps;
        this.runSteps = runSteps;
        this.distance = distance;
        this.calories = calories;
        this.measureTime = measureTime;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public int getDistance() {
        return distance;
    }

    public double getCalories() {
        return calories;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    @Override
    public String toString() {
        return "PedometerData [walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", distance=" + distance
                + ", calories=" + calories + ", measureTime=" + measureTime + "]";
    }
}
