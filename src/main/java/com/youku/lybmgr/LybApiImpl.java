/*
 * Implements the router API by turning each call into a named router command, sent through the
 * RequestManager singleton with replies going to the caller's Handler. Router calls first pass
 * checkPermission against the AuthInfo given at construction. They then build a JSON body, either
 * by wrapping a raw string under the key "context" or by parsing a JSON string. If that body comes
 * back null, they log and send nothing. Cloud calls build query strings from LybConfig's client id
 * and secret, and the Youku token is kept in LybConfig.
 */
package com.youku.lybmgr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.youku.lybmgr.api.Device;
import com.youku.lybmgr.api.ILYBAPI;
import com.youku.lybmgr.api.ILYBSearcher;
import com.youku.lybmgr.api.LoginYoukuActivity;
import com.youku.lybmgr.auth.AuthInfo;
import com.youku.lybmgr.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LybApiImpl implements ILYBAPI {
	
	/** Base of the router cloud's open API; EAApplication sets it from its setting. */
	public static String cloudUrl = "https://cloud.example/app_openapi/";

	private AuthInfo client;
	private Context context;
	
	public LybApiImpl(AuthInfo client, Context context) {
		this.client = client;
		this.context = context;
	}

	@Override
	public ILYBSearcher createLYBSearcher(Handler handler) {
		return new WifiSearcher(context, handler);
	}

	
	/**
	 * Used by callers that already pass JSON text. Returns null for null, empty or malformed
	 * input, which callers treat as a reason to abort. Example: {"a":1} gives an object with a=1,
	 * while abc gives null after logging.
	 */
	private JSONObject parseParams(String params) {
		JSONObject jparams = null;
		if (params != null && !"".equals(params)) {
			try {
				jparams = new JSONObject(params);
			} catch (JSONException e) {
				e.printStackTrace();
				LybLog.logError("Parameter is not correct ！");
			}
		}
		return jparams;
	}
	
	
	/**
	 * Wraps params unparsed under the single key "context". Returns null for null or empty input.
	 * Example: xyz gives {"context":"xyz"}.
	 */
	private JSONObject buildParams(String params){
		JSONObject jparams = null;
		if ( null != params && !"".equals(params)){
			
			try {
				jparams = new JSONObject();
				jparams.put("context", params);
			} catch (JSONException e) {
				e.printStackTrace();
				LybLog.logError("Parameter is not correct ！");
			}
		}
		return jparams;
	}
	
	@Override
	public void loginLuYouBao(Device device, Handler handler, String params) {
		if (!checkPermission(device))
			return;
		// The string always starts with "ad", so even null or empty params give a non-empty string
		// (null becomes "adnull") and the null check below does not trigger.
		JSONObject jparams = buildParams("ad" + params);
		if (jparams == null) {
			LybLog.logError("Parameter is not correct ！");
			return;
		}
		
		RequestManager.getInstance().sendRouterCommand(device, "router.login", handler, jparams);
		
		
	}
	
	@Override
	public void getLuYouBao(Device device, Handler handler, String params) {
		
		if (!checkPermission(device))
			return;
		JSONObject jparams = buildParams(params);
		if (jparams == null) {
			LybLog.logError("Parameter is not correct ！");
			return;
		}
		RequestManager.getInstance().sendRouterCommand(device, "router.get.info", handler, jparams);
	}

	@Override
	public void setLuYouBao(Device device, Handler handler, String params) {
		
		if (!checkPermission(device))
			return;
		// Unlike get and upgrade, set expects params to already be a JSON object string, and sends
		// its fields directly as the body.
		JSONObject jparams = parseParams(params);
		if (jparams == null) {
			LybLog.logError("Parameter is not correct ！");
			return;
		}
		RequestManager.getInstance().sendRouterCommand(device, "router.set.info", handler, jparams);
	}

	@Override
	public void logoutLuYouBao(Device device, Handler handler) {
		if(!checkPermission(device))
			return;
		// Commands without arguments send a null body.
		RequestManager.getInstance().sendRouterCommand(device, "router.logout", handler, null);
		
	}

	@Override
	public void upgrade(Device device, Handler handler, String params) {
		if(!checkPermission(device))
			return;
		JSONObject jparams = buildParams(params);
		if (jparams == null) {
			LybLog.logError("Parameter is not correct ！");
			return;
		}
		RequestManager.getInstance().sendRouterCommand(device, "router.upgrade", handler, jparams);
		
	}

	@Override
	public void reset(Device device, Handler handler) {
		if(!checkPermission(device))
			return;
		RequestManager.getInstance().sendRouterCommand(device, "router.reset", handler, null);
		
	}

	@Override
	public void reboot(Device device, Handler handler) {
		
		if(!checkPermission(device))
			return;
		RequestManager.getInstance().sendRouterCommand(device, "router.reboot", handler, null);
	}

	@Override
	public void getBindDevice(String token, Handler handler) {
		// Binding info comes from the cloud, so it requires the remote permission whatever the
		// device state.
		if (!client.hasRemotePermission()) {
			LybLog.logError("You do not have this permission");
			return;
		}
		
		// Builds token=T&client_id=I&client_secret=S with no URL encoding, sent as a GET against
		// the URL ending in "?".
		StringBuilder sb = new StringBuilder();
		sb.append("token=");
		sb.append(token);
		sb.append("&");
		sb.append("client_id=");
		sb.append(LybConfig.getInstance().getClientId());
		sb.append("&");
		sb.append("client_secret=");
		sb.append(LybConfig.getInstance().getClientSecret());
		String param = sb.toString();
		
		RequestManager.getInstance().sendHttpRequest(cloudUrl + "user/get_bindinfo?", handler, param, "GET");
	
	}

	@Override
	public void loginYouku() {
		if (!client.hasLoginPermission()){
			LybLog.logError("You do not have this permission");
			return;
		}
		// The result reads "?&client_id=..." because "&" follows the "?" directly. NEW_TASK is
		// needed because the context may not be an Activity.
		StringBuilder builder = new StringBuilder();
		builder.append(cloudUrl + "user/login_v2?");
		builder.append("&");
		builder.append("client_id=");
		builder.append(LybConfig.getInstance().getClientId());
		builder.append("&");
		builder.append("client_secret=");
		builder.append(LybConfig.getInstance().getClientSecret());
		
		Intent intent = new Intent(context, LoginYoukuActivity.class);
		intent.putExtra("url", builder.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void setYoukuUserToken(String youkuToken) {
		// The token lives only in the LybConfig singleton's memory and is not written to
		// preferences.
		LybConfig.getInstance().setToken(youkuToken);
	}

	@Override
	public String getYoukuUserToken() {
		return LybConfig.getInstance().getToken();
	}
	
	// devices in state 2 need the remote permission
	private boolean checkPermission(Device device) {
		// Refusal needs both conditions: no remote permission and state 2. Any other state passes
		// even without the permission.
		if (!client.hasRemotePermission() && device.getState() == 2) {
			LybLog.logError("You do not have this permission");
			return false;
		}
		return true;
	}

	@Override
	public void setDebug(boolean debug) {
		LybConfig.getInstance().setDebug(debug);
	}

}
