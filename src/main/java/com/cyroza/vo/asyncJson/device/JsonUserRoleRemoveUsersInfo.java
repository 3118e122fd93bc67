/*
 * Wraps a single account, so the users list is written as objects that each hold one account field
 * rather than as bare strings.
 */
package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;

/**
 * 移除的用户
 * One account (mobile or email) in JsonUserRoleRemoveInfo.users.
 */
public class JsonUserRoleRemoveUsersInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
