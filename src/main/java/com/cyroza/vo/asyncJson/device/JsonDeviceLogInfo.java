/*
 * Paged request for the device log. The session id comes from AbstractJsonInfo.
 */
package com.cyroza.vo.asyncJson.device;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 设备操作记录
 * Body of device/log; time, page and size are sent as strings.
 */
public class JsonDeviceLogInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String time;
    /**
     * Page and size go in as text, for example setPage(String.valueOf(2)), because the body sends
     * them as strings.
     */
    private String page;
    private String size;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
