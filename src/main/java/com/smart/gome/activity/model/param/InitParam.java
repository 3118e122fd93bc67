/*
 * Holds the two values SDK initialisation needs: the directory of configuration files and the
 * boolean localctrl flag. The flag reads false until setLocalctrl is called.
 */
package com.smart.gome.activity.model.param;

/**
 * @Description: JavaSDK初始化时必要的Param
 */

public class InitParam {

    //配置文件目录
    private String filepath;
    private boolean localctrl;

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setLocalctrl(boolean localctrl) {
        this.localctrl = localctrl;
    }

    public String getFilepath() {
        return filepath;
    }

    public boolean isLocalctrl() {
        return localctrl;
    }
}
