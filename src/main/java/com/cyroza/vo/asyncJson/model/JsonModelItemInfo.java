/*
 * One device in a scene run request. did and gid pick the device, data holds the data points to
 * apply to it, and extra is a further string field.
 */
package com.cyroza.vo.asyncJson.model;

import com.cyroza.vo.asyncJson.device.JsonApplianceDataInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 情景模式中的一个设备
 * One device of device/scene/run with the data points to apply.
 */
public class JsonModelItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<JsonApplianceDataInfo> data;
    private String did;
    private String gid;
    private String extra;

    /**
     * Unlike JsonApplianceInfo.getData, this returns null until setData is called. Fill a list and
     * pass it in before adding to it.
     */
    public List<JsonApplianceDataInfo> getData() {
        return data;
    }

    public void setData(List<JsonApplianceDataInfo> data) {
        this.data = data;
    }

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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
