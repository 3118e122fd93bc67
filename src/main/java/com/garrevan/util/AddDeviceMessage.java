/*
 * Value holder of four strings set only in the constructor; with no setters, no method here
 * changes them afterwards.
 */
package com.garrevan.util;

// 设备处于配网状态时返回的添加信息
public class AddDeviceMessage 
{
	private String id;
	private String key;
	private String timeStr;
	private String model;
	
	public AddDeviceMessage(String id, String key, String timeStr, String model)
	{
		this.id = id;
		this.key = key;
		this.timeStr = timeStr;
		this.model = model;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public String getTimeStr()
	{
		return timeStr;
	}
	
	public String getModel()
	{
		return model;
	}
}
