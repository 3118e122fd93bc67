/*
 * Registration request bean: seven strings set field by field with no validation, so any mix of
 * nulls can be built, and the caller must fill what the request needs.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonParamInfo;

/**
 * 用户注册
 * Body of user/reg; sent before there is a session, so it has no sessionId.
 */
public class JsonRegisterInfo extends AbstractJsonParamInfo {
    private static final long serialVersionUID = 1L;
    private String email;
    /**
     * ens and verCode are opaque strings here; nothing in this class reads, parses or checks them.
     */
    private String ens;
    private String mobile;
    /**
     * mobileOS is free text, not an enum, so any value set is kept as is.
     */
    private String mobileOS;
    private String password;
    private String username;
    private String verCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEns() {
        return ens;
    }

    public void setEns(String ens) {
        this.ens = ens;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileOS() {
        return mobileOS;
    }

    public void setMobileOS(String mobileOS) {
        this.mobileOS = mobileOS;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }
}
