/*
 * Builds a JSON object string from Parameter field/value pairs; a later duplicate field overwrites
 * an earlier one.
 */
package com.smart.gome.youku.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUtil {

	public static String toJsonString(Parameter[] params) {
		JSONObject obj = new JSONObject();
		for (Parameter param : params ) {
			try {
				obj.put(param.field, param.value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj.toString();
	}
}
