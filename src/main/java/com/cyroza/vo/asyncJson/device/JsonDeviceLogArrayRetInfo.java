/*
 * One record from the device log reply: the device (did), the time as the text the server sent,
 * and what was done (function). It implements Serializable itself rather than through a base
 * class.
 */
package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;

/**
 * 一条设备操作记录
 */
public class JsonDeviceLogArrayRetInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String did;
    private String time;
    private String function;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
