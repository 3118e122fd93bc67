/* Stand-in for the home router (device not available): keeps, in memory, one router's settings and
 * connected devices exactly as a run or test gives them through setRouter(...) and the setters below,
 * and answers the router.* commands in the JSON shapes the app's router screens read. A started
 * upgrade's download advances by 25 percent on each progress poll until it is done (100). With no router
 * set, or a peer id that is not this router's, every command answers as offline (402). */
package com.youku.lybmgr.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterStandIn {
	/** Status the relay answers with when the router cannot be reached. */
	public static final int OFFLINE = 402;

	private static RouterStandIn current;

	/** Status and reply text of one command. */
	public static final class Answer {
		public final int status;
		public final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	/** One Wi-Fi band. */
	private static final class Wifi {
		boolean enabled;
		String ssid = "";
		String pwd = "";
		int channel;
		boolean hidden;
		boolean guest;
		String strengthMode = "0";
		boolean timing;
		String timeMode = "";
		String time = "";
	}

	/** One device connected to the router. */
	private static final class Client {
		String mac;
		String name;
		String ip;
		String contype;
		String devicetype;
		boolean accepted = true;
		boolean bound;
		String upRate = "0";
		String downRate = "0";
	}

	private final String peerid;
	private String adminPassword;
	private final int apiVersion;
	private String rkey = "";
	private String softid;
	private String devid;
	private String customInfo;
	private String token;

	private String curver;
	private String newver = "";
	private String newSize = "";
	private String newDesc = "";
	private int upgradeProgress = -1;

	private JSONObject status = new JSONObject();
	private Wifi wifi = new Wifi();
	private Wifi wifi5g;
	private final Map<String, Client> clients = new LinkedHashMap<String, Client>();

	/**
	 * @param peerid        the router's peer id (the "pid" the bind lookup lists)
	 * @param adminPassword its admin (login) password
	 * @param apiVersion    the management API version it reports at login
	 * @param firmware      its firmware version
	 */
	public RouterStandIn(String peerid, String adminPassword, int apiVersion, String firmware) {
		this.peerid = peerid;
		this.adminPassword = adminPassword;
		this.apiVersion = apiVersion;
		this.curver = firmware;
	}

	/** Puts a router on line (null takes it off line). */
	public static synchronized void setRouter(RouterStandIn router) {
		current = router;
	}

	public static synchronized RouterStandIn getRouter() {
		return current;
	}

	public String getPeerid() {
		return peerid;
	}

	/** Ids the router reports at login; custominfo is a JSON text or null. */
	public synchronized void setIdentity(String rkey, String softid, String devid, String customInfo) {
		this.rkey = rkey;
		this.softid = softid;
		this.devid = devid;
		this.customInfo = customInfo;
	}

	/** The router's own readings (wan, lan, wanIP, MacAddr, uptime, up_rate, down_rate, ...). */
	public synchronized void setStatus(JSONObject status) {
		this.status = status;
	}

	/** Switches a band on with the given name, password and channel (0 = automatic). */
	public synchronized void setWifi(boolean band5g, String ssid, String pwd, int channel) {
		Wifi w = new Wifi();
		w.enabled = true;
		w.ssid = ssid;
		w.pwd = pwd;
		w.channel = channel;
		if (band5g) {
			wifi5g = w;
		} else {
			w.strengthMode = wifi.strengthMode;
			wifi = w;
		}
	}

	/** A firmware the router can upgrade to. */
	public synchronized void setNewFirmware(String newver, String size, String desc) {
		this.newver = newver;
		this.newSize = size;
		this.newDesc = desc;
	}

	public synchronized void addClient(String mac, String name, String ip, String contype, String devicetype) {
		Client c = new Client();
		c.mac = mac;
		c.name = name;
		c.ip = ip;
		c.contype = contype;
		c.devicetype = devicetype;
		clients.put(mac, c);
	}

	public synchronized void setClientRates(String mac, String upRate, String downRate) {
		Client c = clients.get(mac);
		c.upRate = upRate;
		c.downRate = downRate;
	}

	/**
	 * Answers one command sent to the router with the given peer id, carrying the key from router
	 * login (token) and the command's parameters.
	 */
	public static Answer handle(String peerid, String token, String command, JSONObject params) throws JSONException {
		RouterStandIn router = getRouter();
		if (router == null || peerid == null || !peerid.equals(router.peerid)) {
			return new Answer(OFFLINE, null);
		}
		return new Answer(200, router.answer(token, command, params).toString());
	}

	private synchronized JSONObject answer(String key, String command, JSONObject params) throws JSONException {
		String context = params != null && params.has("context") ? params.getString("context") : null;
		if ("router.login".equals(command)) {
			return login(context);
		}
		if (token == null || !token.equals(key)) {
			return error("not logged in");
		}
		if ("router.get.info".equals(command)) {
			if ("network".equals(context)) {
				return ok(network());
			} else if ("devices".equals(context)) {
				return ok(new JSONObject().put("devices", devices()));
			}
			return error("unknown info: " + context);
		} else if ("router.set.info".equals(command)) {
			return setInfo(params);
		} else if ("router.upgrade".equals(command)) {
			return upgrade(context);
		} else if ("router.logout".equals(command) || "router.reboot".equals(command)) {
			token = null;
			return ok(null);
		} else if ("router.reset".equals(command)) {
			// The factory settings of the real router are unknown here, so a reset is refused.
			return error("reset not supported");
		}
		return error("unknown command: " + command);
	}

	private JSONObject login(String context) throws JSONException {
		if (!("ad" + adminPassword).equals(context)) {
			return error("wrong password");
		}
		token = UUID.randomUUID().toString().replace("-", "");
		JSONObject data = new JSONObject();
		data.put("ver", apiVersion);
		data.put("key", token);
		data.put("crypid", peerid);
		data.put("rkey", rkey);
		data.put("softid", softid);
		data.put("devid", devid);
		data.put("custominfo", customInfo);
		return ok(data);
	}

	private JSONObject network() throws JSONException {
		JSONObject data = new JSONObject(status.toString());
		data.put("curver", curver);
		data.put("newver", newver);
		int count = 0;
		for (Client c : clients.values()) {
			if (c.accepted) {
				count++;
			}
		}
		data.put("devicecount", count);
		data.put("have5G", wifi5g != null ? "1" : "0");
		data.put("wifi", wifiJson(wifi, true));
		if (wifi5g != null) {
			data.put("wifi_5G", wifiJson(wifi5g, false));
		}
		return data;
	}

	private static JSONObject wifiJson(Wifi w, boolean band24) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("status", w.enabled);
		jo.put("name", w.ssid);
		jo.put("pwd", w.pwd);
		jo.put("signalpath", w.channel);
		jo.put("hidden", w.hidden);
		if (band24) {
			jo.put("guestMode", w.guest);
			jo.put("strengthmode", w.strengthMode);
			jo.put("txptimingenable", String.valueOf(w.timing));
			if (w.timing) {
				jo.put("txpfullmode", w.strengthMode);
				jo.put("txptimemode", w.timeMode);
				jo.put("txptime", w.time);
			}
		}
		return jo;
	}

	private JSONArray devices() throws JSONException {
		JSONArray list = new JSONArray();
		for (Client c : clients.values()) {
			JSONObject jo = new JSONObject();
			jo.put("mac", c.mac);
			jo.put("name", c.name);
			jo.put("ip", c.ip);
			jo.put("contype", c.contype);
			jo.put("devicetype", c.devicetype);
			jo.put("accept", c.accepted ? "yes" : "none");
			jo.put("isbinded", c.bound ? "yes" : "none");
			jo.put("up_rate", c.upRate);
			jo.put("down_rate", c.downRate);
			list.put(jo);
		}
		return list;
	}

	/** Checks every part first, so a refused request changes nothing. */
	private JSONObject setInfo(JSONObject params) throws JSONException {
		if (params == null) {
			return error("no settings");
		}
		JSONObject admin = params.optJSONObject("admin");
		if (admin != null && !adminPassword.equals(admin.optString("admin_oldpwd"))) {
			return error("wrong password");
		}
		JSONObject band5 = params.optJSONObject("wifi_5G");
		if (band5 != null && wifi5g == null && "1".equals(band5.optString("wifi_enable"))) {
			return error("no 5G radio");
		}
		JSONArray ops = params.optJSONArray("devices");
		List<Client> targets = new ArrayList<Client>();
		if (ops != null) {
			for (int i = 0; i < ops.length(); i++) {
				JSONObject op = ops.getJSONObject(i);
				Client c = clients.get(op.optString("device_mac"));
				if (c == null) {
					return error("unknown device");
				}
				int code = op.optInt("device_op");
				if (code < 1 || code > 5) {
					return error("unknown device op");
				}
				targets.add(c);
			}
		}

		if (admin != null) {
			adminPassword = admin.getString("admin_newpwd");
		}
		JSONObject band24 = params.optJSONObject("wifi");
		if (band24 != null) {
			applyWifi(wifi, band24);
			if (band24.has("wifi_guest")) {
				wifi.guest = "1".equals(band24.getString("wifi_guest"));
			}
			if ("true".equals(band24.optString("txptimingenable"))) {
				wifi.timing = true;
				wifi.strengthMode = band24.getString("txpfullmode");
				wifi.timeMode = band24.getString("txptimemode");
				wifi.time = band24.getString("txptime");
			} else if (band24.has("wifi_txpwr")) {
				wifi.timing = false;
				wifi.strengthMode = band24.getString("wifi_txpwr");
			}
		}
		if (band5 != null && wifi5g != null) {
			applyWifi(wifi5g, band5);
		}
		for (int i = 0; i < targets.size(); i++) {
			JSONObject op = ops.getJSONObject(i);
			Client c = targets.get(i);
			switch (op.getInt("device_op")) {
				case 1:
					c.bound = false;
					break;
				case 2:
					c.bound = true;
					c.ip = op.getString("device_ip");
					break;
				case 3:
					c.accepted = true;
					break;
				case 4:
					c.accepted = false;
					break;
				case 5:
					c.name = op.getString("device_name");
					break;
			}
		}
		return ok(null);
	}

	private static void applyWifi(Wifi w, JSONObject jo) throws JSONException {
		w.enabled = "1".equals(jo.optString("wifi_enable"));
		if (w.enabled) {
			w.ssid = jo.getString("wifi_ssid");
			w.pwd = jo.getString("wifi_pwd");
			w.channel = Integer.parseInt(jo.getString("wifi_channal"));
			w.hidden = "1".equals(jo.getString("wifi_hidden"));
		}
	}

	private JSONObject upgrade(String context) throws JSONException {
		if ("check".equals(context)) {
			JSONObject data = new JSONObject();
			data.put("curver", curver);
			data.put("hasupdate", newver.length() > 0 ? 1 : 0);
			data.put("newver", newver);
			data.put("size", newSize);
			data.put("desc", newDesc);
			return ok(data);
		} else if ("start".equals(context)) {
			if (newver.length() == 0) {
				return error("no new firmware");
			}
			upgradeProgress = 0;
			return ok(null);
		} else if ("progress".equals(context)) {
			if (upgradeProgress < 0) {
				return error("no upgrade running");
			}
			upgradeProgress = Math.min(100, upgradeProgress + 25);
			return ok(new JSONObject().put("persent", upgradeProgress));
		}
		return error("unknown upgrade step: " + context);
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("result", 0);
		if (data != null) {
			jo.put("data", data);
		}
		return jo;
	}

	private static JSONObject error(String desc) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("result", 1);
		jo.put("error", new JSONObject().put("desc", desc));
		return jo;
	}
}
