/*
 * Keeps the list of config plugins, each describing how to configure one bind type, either by a
 * dex class or by a service, and persists it as JSON under a single key in the app config table.
 * getPluginInfo() reads and parses it, savePluginInfo writes it, and
 * getPluginInfo(ConfigPluginInfo, int) picks the entry for a bind type.
 */
package com.smart.gome.config;

import android.text.TextUtils;

import com.cyroza.service.json.JsonUtil;
import com.smart.gome.db.AppDBHelper;

import java.util.List;

public class ConfigPluginInfo {
    public static class PluginInfo {
        public String pluginFileName;
        public String fileMd5;
        public int bindType;
        public String className; // dex
        public String packageName;
        public String serviceName; //service
        public String controlActivity; // 控制activity
    }

    private static final String CONFIG_PLUGIN_INFO_KEY = "CONFIG_PLUGIN_INFO_KEY";

    /**
     * Returns the first entry whose bindType matches; later duplicates are ignored. Returns null
     * when the holder is null or nothing matches.
     */
    public static PluginInfo getPluginInfo(ConfigPluginInfo pluginInfos, int bindType) {
        PluginInfo info = null;
        if (pluginInfos != null) {
            for (PluginInfo pluginInfo : pluginInfos.pluginInfos) {
                if (pluginInfo.bindType == bindType) {
                    info = pluginInfo;
                    return info;
                }
            }
        }
        return info;
    }

    public List<PluginInfo> pluginInfos;

    public long updateTime;

    /**
     * Returns null when nothing has been saved yet.
     */
    public static ConfigPluginInfo getPluginInfo() {
        String pluginInfo = AppDBHelper.getInstance().getConfigValue(CONFIG_PLUGIN_INFO_KEY);
        ConfigPluginInfo pluginInfos = null;
        if (!TextUtils.isEmpty(pluginInfo)) {
            pluginInfos = JsonUtil.readObjectFromJson(pluginInfo, ConfigPluginInfo.class);
        }
        return pluginInfos;
    }

    public static void savePluginInfo(ConfigPluginInfo info) {
        AppDBHelper.getInstance().setConfigValue(CONFIG_PLUGIN_INFO_KEY, JsonUtil.writeObjectToJson(info));
    }
}
