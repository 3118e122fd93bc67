/*
 * Handles statistics calls that a web page encodes as URLs starting with talkingdata:. execute
 * URL-decodes the rest of the URL and parses it as JSON. It then uses reflection to call the
 * method of this class named by functionName, passing it the whole object. onEvent forwards the
 * arguments array to TCAgent together with the context that execute stored.
 */
package com.smart.gome.common.h5;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理HTML页面触发的TalkingData统计。
 * 地址格式：talkingdata:{"functionName":"onEvent","arguments":[事件ID, 标签, {参数}]}
 */
public class TalkingDataHTML {

	/**
	 * volatile makes the double-checked locking in GetInstance publish a fully built instance.
	 */
	private static volatile TalkingDataHTML talkingDataHTML = null;
	public static final String URL_PREFIX = "talkingdata:";

	public static TalkingDataHTML GetInstance() {

		if (talkingDataHTML == null) {
			synchronized (TalkingDataHTML.class) {
				if (talkingDataHTML == null) {
					talkingDataHTML = new TalkingDataHTML();
				}
			}
		}
		return talkingDataHTML;
	}

	public void execute(Context context, String url, WebView webView) throws Exception {
		if (!url.startsWith(URL_PREFIX)) {
			return;
		}
		this.context = context;
		String jsonText = Uri.decode(url.substring(URL_PREFIX.length()));
		JSONObject jsonObj = new JSONObject(jsonText);
		String function = jsonObj.getString("functionName");
		if (!TextUtils.isEmpty(function)) {
			// Only methods declared here that take one JSONObject match; any other name makes
			// getDeclaredMethod throw to the caller.
			Method method = TalkingDataHTML.class.getDeclaredMethod(function,
					JSONObject.class);
			method.invoke(talkingDataHTML, jsonObj);
		}
	}

	Context context = null;

	/**
	 * 统计事件
	 */
	public void onEvent(JSONObject jsonObj) throws Exception {
		JSONArray args = jsonObj.getJSONArray("arguments");
		String eventId = args.getString(0);
		// A JSON null label becomes a Java null instead of the text "null".
		String eventLabel = args.isNull(1) ? null : args.getString(1);
		// null when the third argument is missing or is not an object, which selects the call
		// without parameters.
		JSONObject params = args.optJSONObject(2);
		if (params == null) {
			TCAgent.onEvent(context, eventId, eventLabel);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, params.get(key));
			}
			TCAgent.onEvent(context, eventId, eventLabel, map);
		}
	}
}
