/*
 * Mirrors one device of the device list reply, field for field: the strings as sent, a nested
 * recent task and a list of data points. getData is the only accessor that supplies a default. It
 * never returns null, while every other getter can return null when the reply lacks that field.
 */
package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表中的一个设备
 * Element of JsonApplianceListRetInfo.appliances. applianceSort is an integer in text form;
 * online is "1" when the device is online.
 */
public class JsonApplianceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String did;
    private String gid;
    private String gatewayId;
    private String title;
    private String place;
    private String roleCode;
    /**
     * Kept as text, so parse it to an integer before sorting. As strings, "10" sorts before "9".
     */
    private String applianceSort;
    /**
     * The device is online exactly when this equals "1". A null here, from a reply without the
     * field, fails that test.
     */
    private String online;
    private JsonRecentlyTaskInfo recentlyTask;
    private List<JsonApplianceDataInfo> data;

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

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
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

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getApplianceSort() {
        return applianceSort;
    }

    public void setApplianceSort(String applianceSort) {
        this.applianceSort = applianceSort;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public JsonRecentlyTaskInfo getRecentlyTask() {
        return recentlyTask;
    }

    public void setRecentlyTask(JsonRecentlyTaskInfo recentlyTask) {
        this.recentlyTask = recentlyTask;
    }

    /**
     * Creates an empty list on the first call and keeps it, so callers can iterate or add without
     * a null check. Items added to the returned list stay in this object.
     */
    public List<JsonApplianceDataInfo> getData() {
        if (data == null) {
            data = new ArrayList<JsonApplianceDataInfo>();
        }
        return data;
    }

    public void setData(List<JsonApplianceDataInfo> data) {
        this.data = data;
    }
}
