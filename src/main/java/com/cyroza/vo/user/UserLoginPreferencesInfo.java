/*
 * Bean of the logged-in user's details with no logic of its own: each getter returns what was last
 * set, so strings read null and otherLogin reads false until something sets them.
 */
package com.cyroza.vo.user;

import java.io.Serializable;

/**
 * 登录信息
 * What PreferenceUtil keeps of the logged-in user; names follow UserVO, except addr.
 */
public class UserLoginPreferencesInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * sessionId is held as given; this class does not check it for null or empty, so callers have
     * to test it themselves.
     */
    private String sessionId;
    private String username;
    private String mobile;
    private String email;
    private String userPhotoName;
    /**
     * userPhotoUrl and userPhotoName are independent fields, so setting one does not update the
     * other.
     */
    private String userPhotoUrl;
    private String gender;
    /**
     * UserVO calls this field address, so copying between the two needs an explicit mapping for
     * it.
     */
    private String addr;
    /**
     * otherLogin is a primitive boolean, so it stays false unless set true.
     */
    private boolean otherLogin;
    private String scn;
    private String gomeUid;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getUserPhotoName() {
        return userPhotoName;
    }

    public void setUserPhotoName(String userPhotoName) {
        this.userPhotoName = userPhotoName;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public boolean isOtherLogin() {
        return otherLogin;
    }

    public void setOtherLogin(boolean otherLogin) {
        this.otherLogin = otherLogin;
    }

    public String getScn() {
        return scn;
    }

    public void setScn(String scn) {
        this.scn = scn;
    }

    public String getGomeUid() {
        return gomeUid;
    }

    public void setGomeUid(String gomeUid) {
        this.gomeUid = gomeUid;
    }
}
