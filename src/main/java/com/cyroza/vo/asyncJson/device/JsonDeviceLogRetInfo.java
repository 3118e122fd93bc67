/*
 * Device log reply. Check getLogs for null before iterating, because unlike
 * JsonApplianceInfo.getData it creates no empty list.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

import java.util.List;

/**
 * 设备操作记录返回json
 * logs stays null when the reply has none.
 */
public class JsonDeviceLogRetInfo extends AbstractJsonRetInfo {
    private static final long serialVersionUID = 1L;
    private List<JsonDeviceLogArrayRetInfo> logs;

    public List<JsonDeviceLogArrayRetInfo> getLogs() {
        return logs;
    }

    public void setLogs(List<JsonDeviceLogArrayRetInfo> logs) {
        this.logs = logs;
    }
}
