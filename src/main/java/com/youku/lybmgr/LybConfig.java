/*
 * Process-wide holder for client credentials, the auth info, the user token and a peer id, reached
 * through a lazily created singleton. Values stay in memory, except the peer id, which is
 * persisted through PrefsHelper so it stays the same across runs.
 */
package com.youku.lybmgr;

import com.youku.lybmgr.auth.AuthInfo;

import java.util.UUID;

public class LybConfig {
	private static LybConfig instance = null;
	private AuthInfo client;
	private String token;
	private String appKey;
	private String peerId;
	private String appId;
	private String clientSecret;
	private String clientId;
	private boolean debug = false;
	
	private LybConfig() {
	}

	public static LybConfig getInstance() {
		if (instance == null)
			instance = new LybConfig();
		return instance;
	}

	public void setClient(AuthInfo client) {
		this.client = client;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getToken() {
		return token;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public AuthInfo getClient() {
		return client;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getPeerid() {
		return peerId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * PrefsHelper.appContext must be set before this runs. A new id is a random UUID with its
	 * dashes removed (32 hex digits) behind the fixed 8-character prefix, 40 characters in all,
	 * saved under "peerid".
	 */
	public void initPeerId() {
		// reuse the stored peerid if there is one
		peerId = PrefsHelper.getInstance().getString("peerid", null);
		if (peerId == null) {
			peerId = UUID.randomUUID().toString();
			peerId = peerId.replace("-", "");
			peerId = "50000100" + peerId;
			PrefsHelper.getInstance().putString("peerid", peerId);
		}
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
}
