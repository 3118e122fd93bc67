/*
 * Stand-in for the Tencent QQ connect SDK (not available): reads the signed-in user's profile.
 * There is no QQ server to ask, so getUserInfo() answers onCancel() unless a run or test has
 * given a profile with setUserInfoResult(json) (keys nickname, gender, province, city,
 * figureurl_qq_2), which is then passed to onComplete.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo {
	private static JSONObject userInfoResult;

	public UserInfo(Context context, QQToken token) {
	}

	/** the profile the next reads give; null: cancelled */
	public static void setUserInfoResult(JSONObject result) {
		userInfoResult = result;
	}

	public void getUserInfo(IUiListener listener) {
		if (userInfoResult != null) {
			listener.onComplete(userInfoResult);
		} else {
			listener.onCancel();
		}
	}
}
