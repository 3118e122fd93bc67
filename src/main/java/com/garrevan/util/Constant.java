/*
 * Holds compile-time constants: the add-device and update-WiFi task types, result codes for a WiFi
 * update, a scan-mode marker string, a detection limit and a key name.
 */
package com.garrevan.util;

/**
 * 常量类，存储各种无状态开关常量
 * 
 */

public final class Constant {
	// 添加设备类型
	public static final int TYPE_ADD_DEVICE = 1;
	// 更新WIFI类型
	public static final int TYPE_UPDATE_WIFI = 2;
	// 更新wifi成功消息
	public static final int UPDATE_WIFI_OK = 10010;
	public static final int NO_UPDATE_NO_WIFI = 10011;
	// 设备不需要配网
	public static final int NO_UPDATE_NO_NEED = 10012;
	// 设备程序升级中
	public static final int NO_UPDATE_SELF_UPDATE = 10013;

	// 扫码中使用的扫码类型 noScan 禁止扫码
	public final static String NO_SCAN_CODE = "noScan";

	public final static int MAX_DETECT_COUNT = 10;

	public static final String SP_MODULE_CHECK = "moduleCheck";
}
