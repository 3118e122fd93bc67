/*
 * Reply listing a device's users. getUsers returns the list as set, so check it for null before
 * iterating, because no empty list is created.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

import java.util.List;

/**
 * 设备用户列表返回json
 * users stays null when the reply has none.
 */
public class JsonUserListRetInfo extends AbstractJsonRetInfo {
    private static final long serialVersionUID = 1L;
    private List<JsonUserListRetUsersInfo> users;

    public List<JsonUserListRetUsersInfo> getUsers() {
        return users;
    }

    public void setUsers(List<JsonUserListRetUsersInfo> users) {
        this.users = users;
    }
}
