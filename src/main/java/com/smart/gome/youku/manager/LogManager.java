/*
 * Builds binary log packets for app-online, app-install and app-feature events, and keeps the
 * per-feature counts that the feature packet reports. Each packet is a peer block built from
 * SystemManager data, followed by one event block. Every block is the bytes K and L, the name
 * length as a big-endian int, the name, the int 1, the body's byte length as an int, then the
 * UTF-8 body. SystemManager.init should run first, or the peer id and version name are formatted
 * as null.
 */
package com.smart.gome.youku.manager;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogManager {
    private static LogManager instance;

    public static Context context;

    public final static String FEATURE_LYBCHECK = "lybcheck";
    public final static String FEATURE_SPEEDTEST = "speedtest";

    /**
     * Feature name to number of addFeatureCount calls since the last clearFeatureCount.
     */
    private Map<String, Integer> featureCount = new HashMap<String, Integer>();

    private SystemManager systemManager = SystemManager.getInstance();

    public String appStartOrigin = "self";
    /**
     * Set when the singleton is built, on the first getInstance call, and used as the start of the
     * status 2 duration.
     */
    public long appStartTime = System.currentTimeMillis();

    public static LogManager getInstance() {
        if (null == instance) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * A new feature starts at 1 and each later call adds 1, so three calls for speedtest leave it
     * at 3.
     */
    public void addFeatureCount(String feature) {
        Integer i = featureCount.get(feature);
        if (null == i) {
            i = 1;
        } else {
            ++i;
        }
        featureCount.put(feature, i);
    }

    public void clearFeatureCount() {
        featureCount.clear();
    }

    /**
     * Returns null if writing throws IOException. Status goes into the peer line's second field,
     * and status 2 also makes the body carry an elapsed time.
     */
    public byte[] getAppOnlineLogData(int status) {
        byte[] logs = null;
        ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        DataOutputStream doutput = new DataOutputStream(boutput);

        try {
            /*peer*/
            doutput.write('K');
            doutput.write('L');
            String block = "peer";
            // The string length matches the UTF-8 byte count because the block names are ASCII.
            doutput.writeInt(block.length());
            doutput.write(block.getBytes("UTF-8"));
            doutput.writeInt(1);
            // Seven tab-separated fields: peer id, status, the fixed numbers 0, 0 and 1, the
            // Android release and the app version name.
            String peer = "{0}	{1}	{2}	{3}	{4}	{5}	{6}";
            byte[] bytepeer = MessageFormat.format(peer, systemManager.peer, status, 0, 0, 1, android.os.Build.VERSION.RELEASE, systemManager.app_version_name).getBytes("UTF-8");
            doutput.writeInt(bytepeer.length);
            doutput.write(bytepeer);
            /*应用启来*/
            doutput.write('K');
            doutput.write('L');
            block = "app-online";
            doutput.writeInt(block.length());
            doutput.write(block.getBytes("UTF-8"));
            doutput.writeInt(1);
            // The # pattern writes 12345 seconds as 12345 rather than 12,345.
            String body = "{0}	{1,number,#}	{2}";
            long usetime = 0;
            if (status == 2) {
                if (System.currentTimeMillis() > 0 && LogManager.getInstance().appStartTime > 0) {
                    // Milliseconds since appStartTime become seconds, truncated by the cast, so
                    // 90500 ms gives 90.5 and then 90. A negative result is clamped to 0.
                    usetime = (long) ((System.currentTimeMillis() - LogManager.getInstance().appStartTime) * 0.001);
                    if (usetime < 0) {
                        usetime = 0;
                    }
                }
            }
            byte[] bytebody = MessageFormat.format(body, LogManager.getInstance().appStartOrigin, usetime, 0).getBytes("UTF-8");
            doutput.writeInt(bytebody.length);
            doutput.write(bytebody);

            logs = boutput.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                boutput.flush();
                boutput.close();
                doutput.flush();
                doutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return logs;
    }

    /**
     * Same layout as getAppOnlineLogData, except the peer status field is fixed at 0 and status
     * goes into the install body.
     */
    public byte[] getAppInstallLogData(int status) {
        byte[] logs = null;

        ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        DataOutputStream doutput = new DataOutputStream(boutput);

        try {
            /*peer*/
            doutput.write('K');
            doutput.write('L');
            String block = "peer";
            doutput.writeInt(block.length());
            doutput.write(block.getBytes("UTF-8"));
            doutput.writeInt(1);
            String peer = "{0}	{1}	{2}	{3}	{4}	{5}	{6}";
            byte[] bytepeer = MessageFormat.format(peer, systemManager.peer, 0, 0, 0, 1, android.os.Build.VERSION.RELEASE, systemManager.app_version_name).getBytes("UTF-8");
            doutput.writeInt(bytepeer.length);
            doutput.write(bytepeer);
            /*应用安装*/
            doutput.write('K');
            doutput.write('L');
            block = "app-install";
            doutput.writeInt(block.length());
            doutput.write(block.getBytes("UTF-8"));
            doutput.writeInt(1);
            // Fields are status, channel, brand, model and width x height, for example 1080x1920.
            // The # pattern keeps 1080 from becoming 1,080.
            String body = "{0}	{1}	{2}	{3}	{4,number,#}x{5,number,#}";
            byte[] bytebody = MessageFormat.format(body, status, systemManager.marketingChannels, Build.BRAND, Build.MODEL, systemManager.screen_width, systemManager.screen_height).getBytes("UTF-8");
            doutput.writeInt(bytebody.length);
            doutput.write(bytebody);

            logs = boutput.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                boutput.flush();
                boutput.close();
                doutput.flush();
                doutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return logs;
    }

    /**
     * Reports the counts without clearing them; clearFeatureCount starts a fresh tally.
     */
    public byte[] getAppFeatureLogData() {
        byte[] logs = null;
        ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        DataOutputStream doutput = new DataOutputStream(boutput);

        try {
            /*peer*/
            doutput.write('K');
            doutput.write('L');
            String block = "peer";
            doutput.writeInt(block.length());
            doutput.write(block.getBytes("UTF-8"));
            doutput.writeInt(1);
            String peer = "{0}	{1}	{2}	{3}	{4}	{5}	{6}";
            byte[] bytepeer = MessageFormat.format(peer, systemManager.peer, 0, 0, 0, 1, android.os.Build.VERSION.RELEASE, systemManager.app_version_name).getBytes("UTF-8");
            doutput.writeInt(bytepeer.length);
            doutput.write(bytepeer);
            /*应用上报*/
            doutput.write('K');
            doutput.write('L');
            block = "app-feature";
            doutput.writeInt(block.length());
            doutput.write(block.getBytes("UTF-8"));
            doutput.writeInt(1);
            // An empty count map gives an empty body, so the block ends with a length of 0.
            byte[] bytebody = featureCountToString().getBytes("UTF-8");
            doutput.writeInt(bytebody.length);
            doutput.write(bytebody);

            logs = boutput.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                boutput.flush();
                boutput.close();
                doutput.flush();
                doutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return logs;
    }

    /**
     * Joins entries as key=value pairs separated by &, for example lybcheck=2&speedtest=1, in
     * HashMap order, which is not fixed. No & follows the last pair.
     */
    private String featureCountToString() {
        StringBuffer rs = new StringBuffer();

        Iterator<String> i = featureCount.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            int value = featureCount.get(key);
            rs.append(key);
            rs.append("=");
            rs.append(value);

            if (i.hasNext()) {
                rs.append("&");
            }
        }

        return rs.toString();
    }
}
