/*
 * Extends the base UDP reply with further string fields, so that one JSON reply carries both the
 * dev, ip and mac values inherited from UDPReturnInfo and the connection settings declared here.
 * Jackson fills the object through the setters. Keys that neither class declares are skipped
 * instead of failing the parse.
 */
package com.cyroza.vo.json.udp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra keys in a reply are dropped rather than raising an error, so a message with more fields
 * still maps. The parent class carries the same annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocketUDPReturnInfo extends UDPReturnInfo {

    /**
     * Field names keep the wire spelling with underscores. Jackson binds through the accessors, so
     * renaming getAp_Name or setAp_Name changes which JSON key fills this field.
     */
    private String ap_Name;
    private String wancon_type;
    private String st_ip;
    private String st_submask;
    private String st_gateway;
    private String st_pridns;
    private String st_secdns;
    /**
     * The two PPPoE values are taken from the reply exactly as received. Nothing in this class
     * checks or transforms them.
     */
    private String pppoe_name;
    private String pppoe_pass;
    /**
     * part, size and rest are kept as strings, so any numeric meaning must be parsed by the
     * caller. A reply without these keys leaves them null.
     */
    private String part;
    private String size;
    private String rest;

    public String getAp_Name() {
        return ap_Name;
    }

    public void setAp_Name(String ap_Name) {
        this.ap_Name = ap_Name;
    }

    public String getWancon_type() {
        return wancon_type;
    }

    public void setWancon_type(String wancon_type) {
        this.wancon_type = wancon_type;
    }

    public String getSt_ip() {
        return st_ip;
    }

    public void setSt_ip(String st_ip) {
        this.st_ip = st_ip;
    }

    public String getSt_submask() {
        return st_submask;
    }

    public void setSt_submask(String st_submask) {
        this.st_submask = st_submask;
    }

    public String getSt_gateway() {
        return st_gateway;
    }

    public void setSt_gateway(String st_gateway) {
        this.st_gateway = st_gateway;
    }

    public String getSt_pridns() {
        return st_pridns;
    }

    public void setSt_pridns(String st_pridns) {
        this.st_pridns = st_pridns;
    }

    public String getSt_secdns() {
        return st_secdns;
    }

    public void setSt_secdns(String st_secdns) {
        this.st_secdns = st_secdns;
    }

    public String getPppoe_name() {
        return pppoe_name;
    }

    public void setPppoe_name(String pppoe_name) {
        this.pppoe_name = pppoe_name;
    }

    public String getPppoe_pass() {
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
