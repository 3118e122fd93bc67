/*
 * Carries settings for probing new devices: the scan interval in seconds and two string lists
 * named white and black. The setters keep the caller's list references rather than copies, so
 * later changes to those lists show through the getters.
 */
package com.smart.gome.activity.model.param;

import java.util.List;

/**
 * @Description:    探测新设备Param
 */

public class ProbeParam {

    //设备扫描的间隔时间（秒）
    private int scantime;
    private List<String> white;
    private List<String> black;

    public void setBlack(List<String> black) {
        this.black = black;
    }

    public void setScantime(int scantime) {
        this.scantime = scantime;
    }

    public void setWhite(List<String> white) {
        this.white = white;
    }

    public int getScantime() {
        return scantime;
    }

    public List<String> getWhite() {
        return white;
    }

    public List<String> getBlack() {
        return black;
    }
}
