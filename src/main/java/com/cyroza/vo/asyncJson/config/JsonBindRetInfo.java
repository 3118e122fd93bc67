/*
 * Holds the details the server sends back when a device is bound. Each getter returns its field as
 * last set, so a value missing from the reply stays null.
 */
package com.cyroza.vo.asyncJson.config;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

/**
 * 绑定设备返回json
 * Reply of device/bind; when the device already has an administrator it names that user.
 */
public class JsonBindRetInfo extends AbstractJsonRetInfo {
    private static final long serialVersionUID = 1L;
    /**
     * Display name of the existing administrator. The mobile and email fields below belong to the
     * same reply.
     */
    private String userDisplayName;
    private String mobile;
    private String email;

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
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
}
