/* Stand-in for the router SDK's Youku account sign-in page (sign-in service not available): it shows
 * nothing and answers as cancelled (just finishes) unless a run or test has given it a token through
 * setToken(...); then it broadcasts "lyb.loginyouku.success" with that token in extra "token", as the
 * app's receivers expect, and finishes. */
package com.youku.lybmgr.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginYoukuActivity extends Activity {
	private static String token;

	public static void setToken(String youkuToken) {
		token = youkuToken;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (token != null) {
			Intent intent = new Intent("lyb.loginyouku.success");
			intent.putExtra("token", token);
			sendBroadcast(intent);
		}
		finish();
	}
}
