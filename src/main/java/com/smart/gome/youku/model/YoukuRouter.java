package com.smart.gome.youku.model;

import com.youku.lybmgr.api.Device;

/**
 * A router bound to the user's Youku account, as listed by the bind lookup and completed by the
 * router login.
 */
public class YoukuRouter extends Device implements Cloneable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String softid;
	private String rkey;
	private String devid;
	private String ssid;
	private String bssid;
	/** "dc" of the bind lookup: -1 when absent, 0 for a standard router. */
	private int customType;
	private String customName;
	/** Not carried through Intents; only the screens that get the router from LYBConfig read it. */
	private transient CustomYoukuRouter customYoukuRouter;

	public YoukuRouter(String pid, int state, String yunHost) {
		super(pid, state, yunHost);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSoftid() {
		return softid;
	}

	public void setSoftid(String softid) {
		this.softid = softid;
	}

	public String getRkey() {
		return rkey;
	}

	public void setRkey(String rkey) {
		this.rkey = rkey;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public int getCustomType() {
		return customType;
	}

	public void setCustomType(int customType) {
		this.customType = customType;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public CustomYoukuRouter getCustomYoukuRouter() {
		return customYoukuRouter;
	}

	public void setCustomYoukuRouter(CustomYoukuRouter customYoukuRouter) {
		this.customYoukuRouter = customYoukuRouter;
	}

	/**
	 * A shallow copy: changing the copy's token or peer id leaves this router as it is.
	 */
	@Override
	public YoukuRouter clone() {
		try {
			return (YoukuRouter) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
