/*
 * Push message bean filled from JSON: eleven string fields with plain getters and setters and no
 * logic, so every value, time included, arrives and stays as text.
 */
package com.cyroza.vo.json.push;

import java.io.Serializable;

/**
 * 推送消息json
 * op selects the message type, sound the alert kind; msg carries the message text.
 */
public class JsonPushRetInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String op;
    private String sound;
    private String msg;
    /**
     * Every field is optional at this level: a message that omits one leaves it null, and nothing
     * here checks which fields go with which op.
     */
    private String name;
    private String mobile;
    private String email;
    private String photo;
    /**
     * did and gid are kept exactly as given, untrimmed and unchecked.
     */
    private String did;
    private String gid;
    private String applianceName;
    /**
     * time is a String that nothing here parses, so its format is whatever the sender used and
     * comparing two values compares text.
     */
    private String time;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public void setApplianceName(String applianceName) {
        this.applianceName = applianceName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
