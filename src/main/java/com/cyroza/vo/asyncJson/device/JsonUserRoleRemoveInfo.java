/*
 * Request body removing several users from one device at once. did and gid pick the device, users
 * holds one entry per account, and the session id is inherited from AbstractJsonInfo.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

import java.util.List;

/**
 * 移除设备用户
 * Body of device/user/roleRemove; users lists the accounts to remove.
 */
public class JsonUserRoleRemoveInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String did;
    private String gid;
    private List<JsonUserRoleRemoveUsersInfo> users;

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

    /**
     * Returns the list as set, or null before setUsers is called, so build the list first.
     */
    public List<JsonUserRoleRemoveUsersInfo> getUsers() {
        return users;
    }

    public void setUsers(List<JsonUserRoleRemoveUsersInfo> users) {
        this.users = users;
    }
}
