package com.cyroza.vo.json.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

import java.util.List;

/**
 * 设备类别返回json
 * data holds the level-1 nodes of the catalogue tree.
 */
public class JsonDeviceCategoryRetInfo extends AbstractJsonRetInfo {
    private static final long serialVersionUID = 1L;
    private List<JsonDeviceTypeInfo> data;

    public List<JsonDeviceTypeInfo> getData() {
        return data;
    }

    public void setData(List<JsonDeviceTypeInfo> data) {
        this.data = data;
    }
}
