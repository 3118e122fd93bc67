/*
 * Stand-in for the vendor's BestLink Wi-Fi provisioning library (not available). Nothing is sent over the air:
 * a configuration is answered only by the module a run or test handed over with setConfiguredModule, and the
 * answer arrives on the main looper while the configuration runs.
 */
package com.android.gome.bestlink;

import android.os.Handler;
import android.os.Looper;

public class BestLink {

    public interface OnModuleAnswerListener {
        void onModuleAnswer(String mac, String ip, String version);
    }

    private static String[] module;
    private static OnModuleAnswerListener current;

    /** The module that joins the router on a configuration: its MAC, IP and firmware version. */
    public static synchronized void setConfiguredModule(String mac, String ip, String version) {
        module = new String[]{mac, ip, version};
        if (current != null) {
            answer(current);
        }
    }

    /** Starts handing the router and server settings to a module in provisioning mode. */
    public static synchronized void startbestLinkConfig(String model, String ssid, String password, String host,
                                                        int port, OnModuleAnswerListener listener) {
        current = listener;
        if (module != null) {
            answer(listener);
        }
    }

    public static synchronized void stopbestLinkConfig() {
        current = null;
    }

    private static void answer(final OnModuleAnswerListener listener) {
        final String[] m = module;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (BestLink.class) {
                    if (current != listener) {
                        return;
                    }
                }
                listener.onModuleAnswer(m[0], m[1], m[2]);
            }
        });
    }
}
