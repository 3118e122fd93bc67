package com.cyroza.vo.asyncJson.model;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行情景模式
 * Body of device/scene/run: the devices of the scene with the data to apply to each.
 */
public class JsonModelListInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private List<JsonModelItemInfo> devices;

    /**
     * Never returns null: an empty list is created and kept on first access, so callers can add to
     * it directly.
     */
    public List<JsonModelItemInfo> getDevices() {
        if (devices == null) {
            devices = new ArrayList<JsonModelItemInfo>();
        }
        return devices;
    }

    public void setDevices(List<JsonModelItemInfo> devices) {
        this.devices = devices;
    }
}
