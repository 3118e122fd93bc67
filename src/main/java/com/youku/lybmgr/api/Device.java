package com.youku.lybmgr.api;

import java.io.Serializable;

/**
 * One router: its peer id, the key (token) it handed out at router login, its state (1 = reached
 * on the local network, 2 = reached remotely through the relay host) and the host it is reached
 * through.
 */
public class Device implements Serializable {
	private static final long serialVersionUID = 1L;

	private String peerid;
	private String token;
	private int state;
	private String host;

	public Device(String peerid, int state, String host) {
		this.peerid = peerid;
		this.state = state;
		this.host = host;
	}

	public String getPeerid() {
		return peerid;
	}

	public void setPeerid(String peerid) {
		this.peerid = peerid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Base address that http/DeviceRequestTask puts the command path after.
	 */
	public String getHttpURL() {
		return "http://" + host + "/";
	}
}
