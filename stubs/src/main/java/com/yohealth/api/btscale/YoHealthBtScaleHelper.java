/*
 * Stand-in for the vendor's Bluetooth body-scale SDK (not available). No Bluetooth is used: start() reports the
 * stable reading a run or test handed over with setStableReading, or an error when there is none. Both arrive
 * later on the main looper, as a scale's answer would.
 */
package com.yohealth.api.btscale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class YoHealthBtScaleHelper {

    public interface OnYoWeightListener {

        void stableData(int devicetype, int state, float weight, float BMI, float fatPercentage,
                        float musclePercentage, float waterPercentage, float boneMass,
                        float visceralFatPercentage, int bodyAge, int BMR);

        void error(String errorMessage);

        void getFactory(String mFactory);

        void realtimeData(int devicetype, float weight);
    }

    private static float[] stableReading;
    private static int[] stableReadingInts;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnYoWeightListener listener;

    /**
     * @param height body height in cm
     * @param age    age in years
     * @param sex    sex code of the user
     */
    public YoHealthBtScaleHelper(Context context, int height, int age, int sex) {
    }

    /** The reading the scale sends next; null for no scale in range. */
    public static synchronized void setStableReading(int devicetype, int state, float weight, float BMI,
                                                     float fatPercentage, float musclePercentage,
                                                     float waterPercentage, float boneMass,
                                                     float visceralFatPercentage, int bodyAge, int BMR) {
        stableReading = new float[]{weight, BMI, fatPercentage, musclePercentage, waterPercentage, boneMass,
                visceralFatPercentage};
        stableReadingInts = new int[]{devicetype, state, bodyAge, BMR};
    }

    public static synchronized void clearStableReading() {
        stableReading = null;
        stableReadingInts = null;
    }

    public void setOnYoWeightListener(OnYoWeightListener listener) {
        this.listener = listener;
    }

    public void init() {
    }

    public void start() {
        final float[] f;
        final int[] i;
        synchronized (YoHealthBtScaleHelper.class) {
            f = stableReading;
            i = stableReadingInts;
        }
        final OnYoWeightListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (f == null) {
                    l.error("no scale found");
                } else {
                    l.stableData(i[0], i[1], f[0], f[1], f[2], f[3], f[4], f[5], f[6], i[2], i[3]);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
