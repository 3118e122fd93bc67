/*
 * Stand-in for the Weibo sign-in service (not available): runs an authorization. There is no Weibo
 * to ask, so authorize() answers onCancel() unless a run or test has given an account with
 * setAccount(...); it then issues an access token for that account and passes uid, access_token and
 * expires_in to onComplete. The service's profile API (users/show, answered beside the app-server
 * stand-in) gives the profile of an account only for a token issued to it here.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoHandler {
	private static volatile String account;
	private static final Map<String, String> issued = new ConcurrentHashMap<>(); // access token -> uid
	private static final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>(); // uid -> profile

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * The account the next authorizations sign in, with the profile users/show gives for it
	 * (gender m, f or n); a null uid: they are cancelled.
	 */
	public static void setAccount(String uid, String screenName, String gender, String city) {
		if (uid != null) {
			Map<String, String> profile = new LinkedHashMap<>();
			profile.put("screen_name", screenName);
			profile.put("gender", gender);
			profile.put("city", city);
			profiles.put(uid, profile);
		}
		account = uid;
	}

	/** users/show: the profile of uid when token was issued to uid here, else null. */
	public static Map<String, String> profile(String token, String uid) {
		return token != null && uid != null && uid.equals(issued.get(token)) ? profiles.get(uid) : null;
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = account;
		if (uid == null) {
			listener.onCancel();
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		issued.put(token, uid);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", token);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/** No authorization screen is started, so no result ever comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
