/*
 * Request asking whether a newer version exists. It sends the client's version string and mobile
 * operating system name, plus the inherited ts.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonParamInfo;

/**
 * 检测是否有新版本
 * 
 */
public class JsonCheckUpdateInfo extends AbstractJsonParamInfo {
    private String version;
    private String mobileOS;

    public String getMobileOS() {
        return mobileOS;
    }

    public void setMobileOS(String mobileOS) {
        this.mobileOS = mobileOS;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
