/*
 * Stand-in for the Tencent QQ connect SDK (not available). There is no QQ to sign in with:
 * login() answers onCancel() unless a run or test has given a login response with
 * setLoginResult(json) (keys access_token, expires_in, openid), which is then passed to
 * onComplete. The session itself (token, open id, logout) is kept for real.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
	private static JSONObject loginResult;

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** the response the next logins give; null: cancelled */
	public static void setLoginResult(JSONObject result) {
		loginResult = result;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (loginResult != null) {
			listener.onComplete(loginResult);
		} else {
			listener.onCancel();
		}
		return 0;
	}

	/** No login screen is started, so there is never login data to read: returns false. */
	public boolean handleLoginData(Intent data, IUiListener listener) {
		return false;
	}

	public void logout(Context context) {
		qqToken.setAccessToken(null, null);
		qqToken.setOpenId(null);
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}

	public QQToken getQQToken() {
		return qqToken;
	}
}
