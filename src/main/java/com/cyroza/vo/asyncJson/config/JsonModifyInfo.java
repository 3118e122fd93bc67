/*
 * Request body for giving a device a new title and place. It inherits the session id from
 * AbstractJsonInfo, so the caller sets that too before sending.
 */
package com.cyroza.vo.asyncJson.config;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 修改设备信息
 * Body of device/info/edit: the device, its new title and its place (room).
 */
public class JsonModifyInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    /**
     * did and gid pick the device the edit applies to. title and place carry the new values, as
     * text.
     */
    private String did;
    private String gid;
    private String title;
    private String place;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
