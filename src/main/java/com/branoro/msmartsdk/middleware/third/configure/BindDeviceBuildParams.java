/*
 * Holds fixed settings for device configuration: response format codes, timeouts, intervals, retry
 * counts, a port and the cloud host strings. The bind request URL is built by chaining the host
 * and URI getters.
 */
package com.branoro.msmartsdk.middleware.third.configure;

public class BindDeviceBuildParams {

    /**
     * The two format codes are strings, not ints, unlike the other settings.
     */
    public static final String HTTP_RESPONSE_FORMAT_XML = "1";
    public static final String HTTP_RESPONSE_FORMAT_JSON = "2";

    public static final int CONNECT_AP_TIME_OUT = 30000;
    public static final int CONNECT_AP_RETRY = 2;
    /**
     * ActiveDeviceManager checks its retry limit against the literal 5 and does not read this
     * constant.
     */
    public static final int FIND_AP_RETRY_TIMES = 5;
    public static final int CONFIGURE_RETRY_TIMES = 5;

    public static final int SWIFT_AP_TO_STA_TIMEOUT = 5000;
    public static final int SEND_MSC_IDENTIFICATION = 5000;
    public static final int GET_AO_INFORMATION_TIMEOUT = 5000;
    public static final int WRITE_DEVICE_ID_TIMEOUT = 5000;
    public static final int WRITE_WIFI_CONFIGURE_TIMEOUT = 5000;
    public static final int BROADCAST_GET_BASE_INFORMATION_TIMES = 5;
    /**
     * Paired with BROADCAST_GET_BASE_INFORMATION_TIMES: five tries spaced 2000 apart.
     */
    public static final int BROADCAST_GET_BASE_INFORMATION_INTERVAL = 2000;
    public static final int BROADCAST_FIND_DEVICE_IN_ROUTER_INTERVAL = 2000;
    /**
     * Fifteen tries at an interval of 2000, in whatever unit the caller applies.
     */
    public static final int BROADCAST_FIND_DEVICE_IN_ROUTER_TIMES = 15;
    public static final int ENABLE_WIFI_TIME_OUT = 30000;
    public static final int SCAN_WIFI_TIME_OUT = 15000;

    public static final int CHECK_SERVER_TIME_OUT = 3000;
    public static final int CHECK_SERVER_RETRY = 3;
    public static final int CHECK_SERVER_PORT = 28870;

    public static final int HTTP_CONNECT_TIME_OUT = 3000;
    public static final int HTTP_RESPONSE_TIME_OUT = 10000;
    public static final int HTTP_RETRY_TIMES = 3;

    public static final String MIDEA_AP_PASSWORD = "12345678";

    public static final int DEFAULT_SCAN_INTERNAL = 5000;

    public static String getMCloudMideaHost() {
        return "http://cloud.example:38080/v1";
    }

    public static String getCheckServerHost() {
        return "cloud.example";
    }

    /**
     * Returns the same value as getMCloudMideaHost, so changing that method also changes the bind
     * host.
     */
    public static String getMideaBindRequestHost() {
        return getMCloudMideaHost();
    }

    public static String getMideaBindRequestURI() {
        return "appliance/active";
    }

    /**
     * Joins the bind host, a slash and "appliance/active" into a single URL string.
     */
    public static String getMideaBindRequestURL() {
        return getMideaBindRequestHost() + "/" + getMideaBindRequestURI();
    }
}
