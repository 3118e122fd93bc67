/*
 * Base JSON reply read from a UDP message, carrying dev, ip, mac, an integer lk, o_c and a cmd
 * code. The class is Serializable and ignores unknown keys. SocketUDPReturnInfo extends it with
 * connection settings.
 */
package com.cyroza.vo.json.udp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDPReturnInfo implements Serializable {

    /**
     * Names the cmd value "1". Because cmd is kept as a string, compare it with equals, not ==.
     */
    public final static transient String CMD_INIT = "1";
    private static final long serialVersionUID = 1L;

    private String dev;
    private String ip;
    private String mac;
    /**
     * lk is a primitive int, so a reply that lacks this key leaves it at 0 rather than null.
     */
    private int lk;
    private String o_c;
    private String cmd;

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLk() {
        return lk;
    }

    public void setLk(int lk) {
        this.lk = lk;
    }

    public String getO_c() {
        return o_c;
    }

    public void setO_c(String o_c) {
        this.o_c = o_c;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

}
