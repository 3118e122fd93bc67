/*
 * Holds one device data pair, a dvid and its string value, with plain accessors. No
 * serialVersionUID is declared, so the default computed one applies.
 */
package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;

/**
 * 设备操作基类属性
 *
 */
public class JsonApplianceDataInfo implements Serializable {
    private String dvid;
    private String value;

    public String getDvid() {
        return dvid;
    }

    public void setDvid(String dvid) {
        this.dvid = dvid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
