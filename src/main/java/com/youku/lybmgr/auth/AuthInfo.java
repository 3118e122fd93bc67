package com.youku.lybmgr.auth;

import android.text.TextUtils;

/**
 * The client credentials the app registered with. Without both of them the SDK refuses the cloud
 * calls (Youku login, bind lookups) and remote router calls.
 */
public class AuthInfo {
	private final String clientId;
	private final String clientSecret;

	public AuthInfo(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public boolean hasLoginPermission() {
		return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret);
	}

	public boolean hasRemotePermission() {
		return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret);
	}
}
