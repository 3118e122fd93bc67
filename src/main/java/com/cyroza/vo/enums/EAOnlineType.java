/*
 * String flags for online, timer, switch, binding and gateway states, plus a lookup of timer label
 * text by timer code. Several flags share the values "0" and "1", so a bare value cannot tell
 * which flag it came from.
 */
package com.cyroza.vo.enums;

import java.util.HashMap;

public class EAOnlineType {
    public static final String UN_LINE = "0";
    public static final String ON_LINE = "1";
    
	public static final String TIME_OPEN = "1";// 开启定时
	public static final String TIME_CLOSE = "0";// 关闭定时
	
	public static final String OPEN = "1";// 开启
	public static final String CLOSE = "0";// 关闭
	
	
	public static final String NO_BIND= "0";// 未绑定
	public static final String IS_BIND = "1";// 已绑定
	
	
	public static final String DEVICE_ON = "0";// 设备打开
	
	public static final String IS_GATEWAY = "1";// 自己为网关
	public static final String NO_GATEWAY= "0";// 非网关
	
	 /**
	  * Codes 0 and 2 both map to the closing-time label and 1 to the opening-time label; the map
	  * is filled once when the class loads.
	  */
	 public static final HashMap<Integer, String> timerTask = new HashMap<Integer, String>(3);
		static {
			timerTask.put(1, "开启时间：");
			timerTask.put(2, "关闭时间：");
			timerTask.put(0, "关闭时间：");
		};
    
}
