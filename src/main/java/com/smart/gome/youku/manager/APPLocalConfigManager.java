/*
 * Keeps one process-wide wrapper around a private SharedPreferences file named "youku", with typed
 * reads that fall back to a caller default and typed writes keyed by name. The static context must
 * be set before the first getInstance call, because the private constructor opens the file through
 * it.
 */
package com.smart.gome.youku.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储本地APP配置文件的类
 */
public class APPLocalConfigManager {
    /**
     * Must be assigned before getInstance is first called; if it is still null, the constructor
     * throws NullPointerException.
     */
    public static Context context;

    private static APPLocalConfigManager instance = null;

    private SharedPreferences config = null;

    public static final String CFG_INSTALL_COUNT = "installcount";
    // peerid配置名
    public static final String CFG_PEER_ID = "peerid";

    public static final String CFG_FIRST_START = "firstStart";


    private APPLocalConfigManager() {
        config = context.getSharedPreferences("youku", Context.MODE_PRIVATE);
    }

    /**
     * Creates the single instance lazily on the first call, with no locking; every later call
     * returns the same object and preference file.
     */
    public static APPLocalConfigManager getInstance() {
        if (instance == null) {
            instance = new APPLocalConfigManager();
        }
        return instance;
    }

    public String getString(String fieldName, String defaultValue) {
        return config.getString(fieldName, defaultValue);
    }

    public boolean getBoolean(String fieldName, boolean defaultValue) {
        return config.getBoolean(fieldName, defaultValue);
    }

    public float getFloat(String fieldName, float defaultValue) {
        return config.getFloat(fieldName, defaultValue);
    }

    public int getInt(String fieldName, int defaultValue) {
        return config.getInt(fieldName, defaultValue);
    }

    public long getLong(String fieldName, long defaultValue) {
        return config.getLong(fieldName, defaultValue);
    }

    /**
     * Each setter stages one value and calls apply, which updates the in-memory view at once and
     * writes to disk in the background, so a read right afterwards already sees the new value.
     */
    public void setConfig(String name, String value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public void setConfig(String name, boolean value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public void setConfig(String name, int value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public void setConfig(String name, long value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public void setConfig(String name, float value) {
        SharedPreferences.Editor editor = config.edit();
        editor.putFloat(name, value);
        editor.apply();
    }

    /**
     * 移除指定配置
     *
     * @param name 配置名
     */
    public void remove(String name) {
        // Unlike the setters, removal uses commit, which writes to disk on the calling thread
        // before returning.
        SharedPreferences.Editor editor = config.edit();
        editor.remove(name);
        editor.commit();

    }
}
