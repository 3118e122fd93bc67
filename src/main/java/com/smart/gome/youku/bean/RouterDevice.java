package com.smart.gome.youku.bean;

import java.io.Serializable;

/**
 * A device connected to the router, as listed by the router's "devices" info.
 */
public class RouterDevice implements Serializable {
	private static final long serialVersionUID = 1L;

	/** "yes" when its IP is bound to its MAC. */
	private String isbinded;
	private String name;
	private String deviceType;
	private String mac;
	/** "yes" when it may use the internet, "none" when it is blocked. */
	private String accept;
	/** "lan" or "wifi". */
	private String conType;
	private String downSpeed;
	/** Its IP address. */
	private String host;
	private String upSpeed;

	public String getIsbinded() {
		return isbinded;
	}

	public void setIsbinded(String isbinded) {
		this.isbinded = isbinded;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAccept() {
		return accept;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public String getConType() {
		return conType;
	}

	public void setConType(String conType) {
		this.conType = conType;
	}

	public String getDownSpeed() {
		return downSpeed;
	}

	public void setDownSpeed(String downSpeed) {
		this.downSpeed = downSpeed;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUpSpeed() {
		return upSpeed;
	}

	public void setUpSpeed(String upSpeed) {
		this.upSpeed = upSpeed;
	}
}
