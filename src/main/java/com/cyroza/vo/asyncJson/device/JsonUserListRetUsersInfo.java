/*
 * One user of a device from the user list reply: the account as a mobile number or email, a role
 * code and a photo field, all as text.
 */
package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;

/**
 * 设备的一个用户
 * roleCode "01" marks the administrator.
 */
public class JsonUserListRetUsersInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mobile;
    private String email;
    /**
     * Compare with "01" to find the administrator. The comparison is on text, so "1" does not
     * match.
     */
    private String roleCode;
    private String userPhoto;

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

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
