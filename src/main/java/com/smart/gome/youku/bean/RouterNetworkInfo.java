/*
 * Holds router status and settings parsed from one JSON object: WAN and PPPoE settings, DNS, LAN
 * gateway, traffic rates, main and 5G Wi-Fi settings, firmware versions and acceleration mode.
 * jsonInit is the only code here that reads JSON, copying each present key into a field, and the
 * getters and setters just read and write those fields. Several fields start with defaults ("0"
 * rates and counts, guestMode "false", accmode "3", newver empty) that remain when the key is
 * absent. A JSONException stops parsing at the failing key and is only printed, leaving the fields
 * already set.
 */
package com.smart.gome.youku.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterNetworkInfo {

	/**
	 * 路由SN
	 */
	private String sn;
	/**
	 * 路由网关
	 */
	private String gateway;
	/**
	 * pppoe宽带用户名
	 */
	private String pppoeUserName;
	/**
	 * pppoe宽带密码
	 */
	private String pppoePassword;
	/**
	 * 上网模式
	 */
	private String proto;

	//WAN口IP
	private String wanIp;
	//上下行速率
	private String down_rate = "0";
	/**
	 * Rates stay strings exactly as the JSON gives them; setUp_rate/setUspeed and
	 * setDown_rate/setDspeed write the same two fields.
	 */
	private String up_rate = "0";
	//优酷加速时的上行速率
	private String acc_up_rate = "0";
	//dns1地址
	private String dns1;
	//dns2地址
	private String dns2;
	//DNS模式
	private String dnsSwitch;

	//WiFi名称
	private String wifiName;
	//WiFi密码
	private String wifiPwd;
	//WiFi信号强度
	private String strengthMode = "0";
	//信道
	private int channal;
	//是否隐藏
	private String wifiHidden;
	//连接状态
	private String enable;

	//5g连接wifi
	private String have5G = "0";
	/**
	 * The 5G fields are set only when the JSON has a wifi_5G object; otherwise the strings stay
	 * null and channal5g stays 0. They have getters but no setters.
	 */
	private String wifiName5g;
	private String wifiPwd5g;
	private String wifiHidden5g;
	private int channal5g;
	//连接状态
	private String enable5g;

	//wan口是否连网
	private String wanstate;

	//静态网关
	private String staticgateway;
	//子网掩码
	private String netmask;

	//初始MAC
	private String initMac;

	//远程MAC
	private String remoteMac;

	//本地MAC
	private String loclMac;

	//WAN口IP地址
	private String ipaddr;


	private String lightmode;//灯模式
	/**
	 * 路由在线
	 */
	private String wanState;

	/**
	 * Stays "false" unless the wifi object carries guestMode.
	 */
	private String guestMode = "false";
	
	/**
	 * pcdn的接口访问token
	 */
	private String pcdnurltoken;
	/**
	 * 加速模式
	 */
	private String accmode = "3";
	/**
	 * 固件版本
	 */
	private String curver;
	/**
	 * 新固件版本
	 */
	private String newver = "";

	/**
	 * 是否权重跑满
	 */
	private String txpfullmode;
	/**
	 * 是否开启权重自动跑满
	 */
	private String txptimingenable;
	/**
	 * 权重自动跑满模式
	 */
	private String txptimemode;
	/**
	 * 权重自动跑满时间
	 */
	private String txptime;
	/**
	 * 连接的设备个数
	 */
	private String deviceCount = "0";

	/**
	 * 路由配置页面的接口
	 */
	private String toWeb;

	/**
	 * Reads wanState; getWanstate reads the separate wanstate field, and jsonInit fills both from
	 * the same top-level wanstate key.
	 */
	public String getWanState() {
		return wanState;
	}

	public void setWanState(String wanState) {
		this.wanState = wanState;
	}

	/**
	 * Only keys present in object are copied, so absent keys keep current values and a second call
	 * with a partial object updates just the given fields. Many branches assign a field and then
	 * pass the same value to its setter, which stores the identical value again.
	 */
	public void jsonInit(JSONObject object){
		try {
			if (object.has("pid")) {
				sn = object.getString("pid");
	
				//去掉开头的零
				sn = sn.replaceFirst("^0*","");
			}
			if (object.has("wanstate")) {
				wanState = object.getString("wanstate");
			}
			// The wan object supplies PPPoE credentials, protocol, DNS, static IP settings and MAC
			// addresses; its gateway key goes to staticgateway, not gateway.
			if (object.has("wan")) {
				JSONObject wan = object.getJSONObject("wan");
				if (wan.has("username")) {
					pppoeUserName = wan.getString("username");
					setPppoeUserName(pppoeUserName);
				}
				if (wan.has("password")) {
					pppoePassword = wan.getString("password");
					setPppoePassword(pppoePassword);
				}
				if (wan.has("proto")) {
					proto = wan.getString("proto");
					setProto(proto);
				}
				if (wan.has("dns2")) {
					dns2 = wan.getString("dns2");
					setDns2(dns2);
				}
				if (wan.has("dns1")) {
					dns1 = wan.getString("dns1");
					setDns1(dns1);
				}
				if (wan.has("switch")) {
					dnsSwitch = wan.getString("switch");
					setDnsSwitch(dnsSwitch);
				}
				if (wan.has("ipaddr")) {
					ipaddr = wan.getString("ipaddr");
					setIpaddr(ipaddr);
				}
				if (wan.has("gateway")) {
					staticgateway = wan.getString("gateway");
					setStaticgateway(staticgateway);
				}
				if (wan.has("netmask")) {
					netmask = wan.getString("netmask");
					setNetmask(netmask);
				}
				if (wan.has("remotemac")) {
					remoteMac = wan.getString("remotemac");
					setRemoteMac(remoteMac);
				}
				if (wan.has("localmac")) {
					loclMac = wan.getString("localmac");
					setLoclMac(loclMac);
				}
				if (wan.has("initmac")) {
					initMac = wan.getString("initmac");
					setInitMac(initMac);
				}
			}
			// Reads the same wanstate key again into the lowercase-named field, so wanState and
			// wanstate end up holding the same value.
			if (object.has("wanstate")) {
				wanstate = object.getString("wanstate");
			}
			if(object.has("wanIP")){
				wanIp = object.getString("wanIP");
				setWanIp(wanIp);
			}
			if(object.has("lightmode")){
				lightmode = object.getString("lightmode");
				setLightmode(lightmode);
			}
			if(object.has("pcdnurltokenwithssid")){
				pcdnurltoken = object.getString("pcdnurltokenwithssid");
				setPcdnurltoken(pcdnurltoken);
			}
			if (object.has("curver")){
				curver = object.getString("curver");
				setCurver(curver);
			}

			// up_rate goes through setUspeed and down_rate through setDspeed, which write the same
			// fields; acc_up_rate is stored with no setter call.
			if(object.has("up_rate")){
				up_rate = object.getString("up_rate");
				setUspeed(up_rate);
			}
			if(object.has("acc_up_rate")){
				acc_up_rate = object.getString("acc_up_rate");
			}
			if(object.has("down_rate")){
				down_rate = object.getString("down_rate");
				setDspeed(down_rate);
			}

			if(object.has("devicecount")){
				deviceCount =object.getString("devicecount");
				setDeviceCount(deviceCount);
			}
			if(object.has("toweb")){
				toWeb = object.getString("toweb");
				setToWeb(toWeb);
			}

			// The LAN ipaddr becomes gateway, while the WAN ipaddr is stored in ipaddr.
			if(object.has("lan")){
				JSONObject lan = object.getJSONObject("lan");
				if (lan.has("ipaddr")) {
					gateway = lan.getString("ipaddr");
					setGateway(gateway);
				}
			}
			// have5G is read on its own and does not depend on whether a wifi_5G object is
			// present.
			if(object.has("have5G")){
				have5G = object.getString("have5G");
			}
			if (object.has("wifi")) {
				JSONObject wifi = object.getJSONObject("wifi");
				if (wifi.has("status")) {
					enable = wifi.getString("status");
					setEnable(enable);
				}
				if (wifi.has("pwd")) {
					wifiPwd = wifi.getString("pwd");
					setWifiPwd(wifiPwd);
				}
				// name, signalpath, hidden and strengthmode are read without has() checks. A wifi
				// object missing any of them throws JSONException, which ends jsonInit and skips
				// the setter calls below as well as wifi_5G, accmode and newver; values read
				// before the failing key are kept.
				wifiName = wifi.getString("name");
				channal = wifi.getInt("signalpath");
				wifiHidden = wifi.getString("hidden");
				strengthMode = wifi.getString("strengthmode");

				if (wifi.has("guestMode")) {
					guestMode = wifi.getString("guestMode");
				}
				if(wifi.has("txpfullmode")){
					txpfullmode = wifi.getString("txpfullmode");
				}else{
					// Without txpfullmode the value falls back to strengthMode; strengthmode was
					// already read unconditionally above, so this has() check is true whenever it
					// is reached.
					if(wifi.has("strengthmode")) txpfullmode = strengthMode;
				}
				// Unlike other optional keys, the timing fields fall back to "false" and empty
				// strings instead of keeping their previous values.
				if(wifi.has("txptimingenable")){
					txptimingenable = wifi.getString("txptimingenable");
				}else{
					txptimingenable = "false";
				}
				if(wifi.has("txptimemode")){
					txptimemode = wifi.getString("txptimemode");
				}else{
					txptimemode = "";
				}
				if(wifi.has("txptime")){
					txptime = wifi.getString("txptime");
				}else{
					txptime = "";
				}
				// These setters store the values just assigned directly and run only if all four
				// unchecked reads succeeded.
				setWifiName(wifiName);
				setChannal(channal);
				setWifiHidden(wifiHidden);
				setStrengthMode(strengthMode);
				setGuestMode(guestMode);
			}
			// Every 5G key is required; a missing one throws and skips accmode and newver, while
			// 5G fields read before it keep their values.
			if(object.has("wifi_5G")){
				JSONObject wifi = object.getJSONObject("wifi_5G");
				wifiName5g = wifi.getString("name");
				wifiPwd5g = wifi.getString("pwd");
				wifiHidden5g = wifi.getString("hidden");
				channal5g = wifi.getInt("signalpath");
				enable5g = wifi.getString("status");
			}
			if(object.has("accmode")){
				accmode = object.getString("accmode");
				setAccmode(accmode);
			}
			if(object.has("newver")){
				newver = object.getString("newver");
				setNewver(newver);
			}

		} catch (JSONException e) {
			// The exception is printed and swallowed, so callers cannot tell a partial parse from
			// a full one.
			e.printStackTrace();
		}
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getWanIp() {
		return wanIp;
	}

	public void setWanIp(String wanIp) {
		this.wanIp = wanIp;
	}

	public String getDns2() {
		return dns2;
	}

	public void setDns2(String dns) {
		this.dns2 = dns;
	}

	public String getPppoePassword() {
		return pppoePassword;
	}

	public void setPppoePassword(String pppoePassword) {
		this.pppoePassword = pppoePassword;
	}

	public String getPcdnurltoken() {
		return pcdnurltoken;
	}

	public void setPcdnurltoken(String pcdnurltoken) {
		this.pcdnurltoken = pcdnurltoken;
	}

	public String getCurver() {
		return curver;
	}

	public void setCurver(String curver) {
		this.curver = curver;
	}

	public String getLightmode() {
		return lightmode;
	}

	public void setLightmode(String lightmode) {
		this.lightmode = lightmode;
	}

	/**
	 * channal is read with getInt and stays 0 when no wifi object was parsed.
	 */
	public int getChannal() {
		return channal;
	}
	public String getInitMac() {
		return initMac;
	}

	public String getDnsSwitch() {
		return dnsSwitch;
	}

	public void setDnsSwitch(String dnsSwitch) {
		this.dnsSwitch = dnsSwitch;
	}

	public void setInitMac(String initMac) {
		this.initMac = initMac;
	}
	public String getRemoteMac() {
		return remoteMac;
	}
	public String getDns1() {
		return dns1;
	}

	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}
	public String getStaticgateway() {
		return staticgateway;
	}

	public void setRemoteMac(String remoteMac) {
		this.remoteMac = remoteMac;
	}

	public String getLoclMac() {
		return loclMac;
	}

	public void setLoclMac(String loclMac) {
		this.loclMac = loclMac;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	/**
	 * Returns the same field as getStaticgateway.
	 */
	public String getStaticGateway() {
		return staticgateway;
	}

	public void setStaticgateway(String staticgateway) {
		this.staticgateway = staticgateway;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getDown_rate() {
		return down_rate;
	}

	public void setDown_rate(String down_rate) {
		this.down_rate = down_rate;
	}

	public String getUp_rate() {
		return up_rate;
	}

	public void setUp_rate(String up_rate) {
		this.up_rate = up_rate;
	}

	public void setChannal(int channal) {
		this.channal = channal;
	}

	public String getPppoeUserName() {
		return pppoeUserName;
	}

	public void setPppoeUserName(String pppoeUserName) {
		this.pppoeUserName = pppoeUserName;
	}

	public String getProto() {
		return proto;
	}

	public void setProto(String proto) {
		this.proto = proto;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiPwd() {
		return wifiPwd;
	}

	public void setWifiPwd(String wifiPwd) {
		this.wifiPwd = wifiPwd;
	}

	public String getWifiHidden() {
		return wifiHidden;
	}

	public void setWifiHidden(String wifiHidden) {
		this.wifiHidden = wifiHidden;
	}

	public String getStrengthMode() {
		return strengthMode;
	}

	public void setStrengthMode(String strengthMode) {
		this.strengthMode = strengthMode;
	}

	public String getGuestMode() {
		return guestMode;
	}

	public void setGuestMode(String guestMode) {
		this.guestMode = guestMode;
	}

	public String getAccmode() {
		return accmode;
	}

	public void setAccmode(String accmode) {
		this.accmode = accmode;
	}

	public String getAcc_up_rate() {
		return acc_up_rate;
	}

	public void setAcc_up_rate(String acc_up_rate) {
		this.acc_up_rate = acc_up_rate;
	}

	public String getNewver() {
		return newver;
	}

	public void setNewver(String newver) {
		this.newver = newver;
	}

	public String getToWeb() {
		return toWeb;
	}

	public void setToWeb(String toWeb) {
		this.toWeb = toWeb;
	}

	/**
	 * Alias of getDown_rate over the same field.
	 */
	public String getDspeed(){
		return down_rate;
	}

	public void setDspeed(String down_rate){
		this.down_rate = down_rate;
	}

	/**
	 * Alias of getUp_rate over the same field.
	 */
	public String getUspeed(){
		return up_rate;
	}

	public void setUspeed(String up_rate){
		this.up_rate = up_rate;
	}

	/**
	 * The count is kept as a string, "0" until devicecount is parsed.
	 */
	public String getDeviceCount() {
		return deviceCount;
	}

	public void setDeviceCount(String deviceCount) {
		this.deviceCount = deviceCount;
	}

	public String getWanstate() {
		return wanstate;
	}

	public void setWanstate(String wanstate) {
		this.wanstate = wanstate;
	}

	public String getTxptimingenable() {
		return txptimingenable;
	}

	public void setTxptimingenable(String txptimingenable) {
		this.txptimingenable = txptimingenable;
	}

	public String getTxpfullmode() {
		return txpfullmode;
	}

	public void setTxpfullmode(String txpfullmode) {
		this.txpfullmode = txpfullmode;
	}

	public String getTxptimemode() {
		return txptimemode;
	}

	public void setTxptimemode(String txptimemode) {
		this.txptimemode = txptimemode;
	}

	public String getTxptime() {
		return txptime;
	}

	public void setTxptime(String txptime) {
		this.txptime = txptime;
	}

	/**
	 * Returns "0" unless jsonInit saw have5G.
	 */
	public String getHave5G() {
		return have5G;
	}

	public String getWifiName5g() {
		return wifiName5g;
	}

	public String getWifiPwd5g() {
		return wifiPwd5g;
	}

	public String getWifiHidden5g() {
		return wifiHidden5g;
	}

	public int getChannal5g() {
		return channal5g;
	}

	public String getEnable5g() {
		return enable5g;
	}
}
