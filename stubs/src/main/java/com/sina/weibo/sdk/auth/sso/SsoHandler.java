/*
 * Stand-in for the Weibo SDK (not available): runs an authorization. There is no Weibo to ask,
 * so authorize() answers onCancel() unless a run or test has given a result with
 * setAuthResult(values), which is then passed to onComplete.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static Bundle authResult;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** the result the next authorizations give (keys as in WeiboAuthListener); null: cancelled */
	public static void setAuthResult(Bundle values) {
		authResult = values;
	}

	public void authorize(WeiboAuthListener listener) {
		if (authResult != null) {
			listener.onComplete(new Bundle(authResult));
		} else {
			listener.onCancel();
		}
	}

	/** No authorization screen is started, so no result ever comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
