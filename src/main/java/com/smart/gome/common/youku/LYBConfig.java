/*
 * Process-wide static settings for the router API client: fixed client identifiers and API
 * version, plus mutable shared state such as the API handle and current device.
 */
package com.smart.gome.common.youku;

import com.youku.lybmgr.api.Device;
import com.youku.lybmgr.api.ILYBAPI;

public class LYBConfig {

    public final static String clientid = "YOUR_CLIENT_ID";
    public final static String security = "YOUR_CLIENT_SECRET";
    public final static String key = "YOUR_API_KEY";

    public static final int APP_API_VERSION = 4;

    public static String routerVersion;

    /**
     * Starts null, so readers must handle the unset case.
     */
    public static ILYBAPI lybapi = null;
    public static Device sCurrentDevice = null; // 当前连接设备（optional)
    public static boolean isfixedEnable = false;
}
