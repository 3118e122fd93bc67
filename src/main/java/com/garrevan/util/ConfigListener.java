/*
 * Single-method callback that receives an AddDeviceMessage.
 */
package com.garrevan.util;

// 配网过程中, 设备返回可添加信息时的回调
public interface ConfigListener 
{
	void onSuccess(AddDeviceMessage message);
}
