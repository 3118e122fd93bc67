/*
 * Wraps the single scriptfile path for a profile description request; it stays null until
 * setScriptfile is called.
 */
package com.smart.gome.activity.model.param;

/**
 * @Description: ProfileDesc参数bean
 */

public class ProfileDescParam {

    //默认配置文件路径，文件名为PID
    private String scriptfile;

    public String getScriptfile() {
        return scriptfile;
    }

    public void setScriptfile(String scriptfile) {
        this.scriptfile = scriptfile;
    }
}
