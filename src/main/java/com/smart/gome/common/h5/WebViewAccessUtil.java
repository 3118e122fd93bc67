package com.smart.gome.common.h5;

import com.cyroza.service.json.JsonUtil;

import java.io.Serializable;

/**
 * 提供JS调用Android方法的功能.
 * 
 */
public class WebViewAccessUtil {
	/**
	 * 提供 JS 调用的 Bean 转 JSON 方法.
	 * 
	 * @param jsonInfo
	 *            需转为 JSON 的 Bean 对象.
	 * @return 转换后的 JSON 字符串.
	 */
	public static String ObjectToString(Serializable jsonInfo) {
		return JsonUtil.writeObjectToJson(jsonInfo);
	}
}
