/*
 * Request bean holding an email and a mobile number on top of what AbstractJsonInfo carries; both
 * are plain strings with no checks, so either may be null.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 获取用户信息
 * Body of user/info.
 */
public class JsonGetUserNameInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String email;
    private String mobile;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
