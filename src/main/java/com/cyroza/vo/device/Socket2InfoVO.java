/*
 * Holds one socket device's network settings and the time it was last heard from over UDP, with
 * annotations mapping each field to a column of t_socket2info. updateLastUdpTime stamps the
 * current time and isLocal compares the clock against that stamp, so a caller must keep calling
 * the former as packets arrive for the latter to stay true. Several getters turn a null field into
 * an empty string and store it back, so reading them changes the object.
 */
package com.cyroza.vo.device;

import com.cyroza.vo.base.BaseInfoVO;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.util.Date;

@Table(name= "t_socket2info")
public class Socket2InfoVO extends BaseInfoVO {
	private static final long serialVersionUID = 1L;
	
	@Column(name= "ap_Name")
	private String ap_Name;
	
	@Column(name= "ap_Pass")
	private String ap_Pass;
	
	@Column(name= "ea_ssid")
	private String ea_ssid;
	
	@Column(name= "ea_pass")
	private String ea_pass;
	
	@Column(name= "wancon_type")
	private String wancon_type;
	
	@Column(name= "st_ip")
	private String st_ip;
	
	@Column(name= "st_submask")
	private String st_submask;
	
	@Column(name= "st_gateway")
	private String st_gateway;
	
	@Column(name= "st_pridns")
	private String st_pridns;
	
	@Column(name= "st_secdns")
	private String st_secdns;
	
	@Column(name= "pppoe_name")
	private String pppoe_name;
	
	@Column(name= "pppoe_pass")
	private String pppoe_pass;
	
	@Column(name= "part")
	private String part;
	
	@Column(name= "size")
	private String size;
	
	@Column(name= "rest")
	private String rest;
	
	/**
	 * Milliseconds since the epoch; it starts at 0, so isLocal is false until updateLastUdpTime or
	 * setLastUdpTime sets a recent value.
	 */
	@Column(name= "lastUdpTime")
	private long lastUdpTime;
	
	
	/**
	 * True when the stamp is under 10,000 ms old: stamped at t, a call at t+9,999 gives true and
	 * one at t+10,000 gives false. A stamp ahead of the clock gives a negative difference and also
	 * counts as local.
	 */
	public boolean isLocal(){
		return (new Date().getTime() - lastUdpTime < 10*1000);
	}
	
	/**
	 * Reads the wall clock, so a change of system time shifts what isLocal reports.
	 */
	public void updateLastUdpTime(){
		lastUdpTime = new Date().getTime();
	}
	
	public long getLastUdpTime() {
		return lastUdpTime;
	}

	public void setLastUdpTime(long lastUdpTime) {
		this.lastUdpTime = lastUdpTime;
	}


	/**
	 * On the first read of a null this writes the empty string back into the field; the other
	 * getters that check for null behave the same way.
	 */
	public String getAp_Name() {
		if (ap_Name == null)
			ap_Name = "";
		return ap_Name;
	}

	public void setAp_Name(String ap_Name) {
		this.ap_Name = ap_Name;
	}

	public String getAp_Pass() {
		if (ap_Pass == null)
			ap_Pass = "";
		return ap_Pass;
	}

	public void setAp_Pass(String ap_Pass) {
		this.ap_Pass = ap_Pass;
	}

	/**
	 * Unlike the getters that default to an empty string, this one and those for ea_pass,
	 * wancon_type, part, size and rest can return null.
	 */
	public String getEa_ssid() {
		return ea_ssid;
	}

	public void setEa_ssid(String ea_ssid) {
		this.ea_ssid = ea_ssid;
	}

	public String getEa_pass() {
		return ea_pass;
	}

	public void setEa_pass(String ea_pass) {
		this.ea_pass = ea_pass;
	}

	public String getWancon_type() {
		return wancon_type;
	}

	public void setWancon_type(String wancon_type) {
		this.wancon_type = wancon_type;
	}

	public String getSt_ip() {
		if (st_ip == null)
			st_ip = "";
		return st_ip;
	}

	public void setSt_ip(String st_ip) {
		this.st_ip = st_ip;
	}

	public String getSt_submask() {
		if (st_submask == null)
			st_submask = "";
		return st_submask;
	}

	public void setSt_submask(String st_submask) {
		this.st_submask = st_submask;
	}

	public String getSt_gateway() {
		if (st_gateway == null)
			st_gateway = "";
		return st_gateway;
	}

	public void setSt_gateway(String st_gateway) {
		this.st_gateway = st_gateway;
	}

	public String getSt_pridns() {
		if (st_pridns == null)
			st_pridns = "";
		return st_pridns;
	}

	public void setSt_pridns(String st_pridns) {
		this.st_pridns = st_pridns;
	}

	public String getSt_secdns() {
		if (st_secdns == null)
			st_secdns = "";
		return st_secdns;
	}

	public void setSt_secdns(String st_secdns) {
		this.st_secdns = st_secdns;
	}

	public String getPppoe_name() {
		if (pppoe_name == null)
			pppoe_name = "";
		return pppoe_name;
	}

	public void setPppoe_name(String pppoe_name) {
		this.pppoe_name = pppoe_name;
	}

	public String getPppoe_pass() {
		if (pppoe_pass == null)
			pppoe_pass = "";
		return pppoe_pass;
	}

	public void setPppoe_pass(String pppoe_pass) {
		this.pppoe_pass = pppoe_pass;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getRest() {
		return rest;
	}

	public void setRest(String rest) {
		this.rest = rest;
	}

	
}
