/*
 * Request bean for editing the profile: a new username and address on top of the session data,
 * each held as given, so a field left unset stays null.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 修改用户信息
 * Body of user/modify.
 */
public class JsonUserNameEditInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String username;
    private String address;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
