package com.cyroza.vo.asyncJson.device;

import java.io.Serializable;

/**
 * 设备最近的定时任务
 * cmd is the task code, time its time text.
 */
public class JsonRecentlyTaskInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cmd;
    private String time;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
