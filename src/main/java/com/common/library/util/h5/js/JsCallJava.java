package com.common.library.util.h5.js;

import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JS to Java bridge over prompt(), used instead of addJavascriptInterface.
 * <p>
 * The public static methods of the injected class whose first parameter is a WebView are
 * offered to the page as window.&lt;injectedName&gt;.&lt;method&gt;(args...). The script from
 * getPreloadInterfaceJS() defines that object; each of its functions calls
 * prompt('{"method":name,"types":[...],"args":[...]}'), where types are the JS typeof of the
 * arguments ("null" for null/undefined). The WebChromeClient hands the prompt text to
 * call(), which picks the method by name and argument types, invokes it with the WebView in
 * front and answers '{"code":200,"result":...}', or code 500 with a message on failure. The JS
 * function returns result (and logs the message on failure).
 */
public class JsCallJava {
	private static final String TAG = "JsCallJava";

	private static final int CODE_OK = 200;
	private static final int CODE_ERROR = 500;

	private final String injectedName;
	private final Map<String, List<Method>> methods = new LinkedHashMap<String, List<Method>>();
	private final String preloadInterfaceJS;

	public JsCallJava(String injectedName, Class<?> injectedCls) {
		this.injectedName = injectedName;
		for (Method method : injectedCls.getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			if (!Modifier.isStatic(method.getModifiers()) || params.length == 0
					|| params[0] != WebView.class) {
				continue;
			}
			List<Method> list = methods.get(method.getName());
			if (list == null) {
				list = new ArrayList<Method>();
				methods.put(method.getName(), list);
			}
			list.add(method);
		}
		preloadInterfaceJS = buildPreloadJS();
	}

	/**
	 * A javascript: url that defines window.&lt;injectedName&gt; in the page.
	 */
	public String getPreloadInterfaceJS() {
		return preloadInterfaceJS;
	}

	/**
	 * Runs the call described by a prompt message and returns the JSON answer for the page.
	 */
	public String call(WebView webView, String message) {
		String name = null;
		try {
			JSONObject request = new JSONObject(message);
			name = request.getString("method");
			JSONArray types = request.getJSONArray("types");
			JSONArray args = request.getJSONArray("args");
			Method method = findMethod(name, types, args);
			if (method == null) {
				return answer(CODE_ERROR, "no method " + name + " for " + types);
			}
			Class<?>[] params = method.getParameterTypes();
			Object[] values = new Object[params.length];
			values[0] = webView;
			for (int i = 1; i < params.length; i++) {
				values[i] = convert(params[i], args.get(i - 1));
			}
			Object result = method.invoke(null, values);
			return answer(CODE_OK, result);
		} catch (InvocationTargetException e) {
			Log.e(TAG, injectedName + "." + name + " failed", e.getCause());
			return answer(CODE_ERROR, String.valueOf(e.getCause()));
		} catch (Exception e) {
			Log.e(TAG, "bad call from page: " + message, e);
			return answer(CODE_ERROR, e.toString());
		}
	}

	private Method findMethod(String name, JSONArray types, JSONArray args) throws JSONException {
		List<Method> list = methods.get(name);
		if (list == null) {
			return null;
		}
		for (Method method : list) {
			Class<?>[] params = method.getParameterTypes();
			if (params.length != types.length() + 1) {
				continue;
			}
			boolean match = true;
			for (int i = 1; i < params.length && match; i++) {
				match = accepts(params[i], types.getString(i - 1), args.get(i - 1));
			}
			if (match) {
				return method;
			}
		}
		return null;
	}

	private static boolean accepts(Class<?> param, String jsType, Object value) {
		if ("string".equals(jsType)) {
			return param == String.class;
		} else if ("number".equals(jsType)) {
			return param == int.class || param == long.class || param == double.class
					|| param == float.class || param == Integer.class || param == Long.class
					|| param == Double.class || param == Float.class;
		} else if ("boolean".equals(jsType)) {
			return param == boolean.class || param == Boolean.class;
		} else if ("object".equals(jsType)) {
			return param.isInstance(value);
		} else if ("null".equals(jsType)) {
			return !param.isPrimitive();
		}
		return false;
	}

	private static Object convert(Class<?> param, Object value) {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (param == int.class || param == Integer.class) {
				return n.intValue();
			} else if (param == long.class || param == Long.class) {
				return n.longValue();
			} else if (param == float.class || param == Float.class) {
				return n.floatValue();
			}
			return n.doubleValue();
		}
		return value;
	}

	private static String answer(int code, Object result) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			if (result == null) {
				json.put("result", JSONObject.NULL);
			} else if (result instanceof String || result instanceof Number
					|| result instanceof Boolean || result instanceof JSONObject
					|| result instanceof JSONArray) {
				json.put("result", result);
			} else {
				json.put("result", String.valueOf(result));
			}
		} catch (JSONException e) {
			// only non-finite numbers are refused
			return "{\"code\":" + CODE_ERROR + ",\"result\":null}";
		}
		return json.toString();
	}

	private String buildPreloadJS() {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:(function(win){");
		sb.append("var call=function(name,args){");
		sb.append("var types=[],values=[];");
		sb.append("for(var i=0;i<args.length;i++){var a=args[i];");
		sb.append("var t=(a===null||a===undefined)?'null':typeof a;");
		sb.append("types.push(t);values.push(t==='null'?null:a);}");
		sb.append("var ret=JSON.parse(prompt(JSON.stringify({method:name,types:types,args:values})));");
		sb.append("if(ret.code!==").append(CODE_OK).append("){console.log('")
				.append(injectedName).append(".'+name+': '+ret.result);return undefined;}");
		sb.append("return ret.result;};");
		sb.append("win.").append(injectedName).append("={");
		boolean first = true;
		for (String name : methods.keySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			sb.append(name).append(":function(){return call('").append(name)
					.append("',arguments);}");
		}
		sb.append("};})(window);");
		return sb.toString();
	}
}
