/*
 * Request bean for fetching part of an app version: version, OS and a begin..end range, all held
 * as strings.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonParamInfo;

/**
 * 下载新版本
 * Body of sys/app/update: asks for the bytes begin..end of the given version.
 */
public class JsonUpdateInfo extends AbstractJsonParamInfo {
    private static final long serialVersionUID = 1L;
    private String version;
    /**
     * begin and end are not parsed or compared here, so a non-numeric value or a begin past end is
     * kept as set; begin "0" and end "1023" are stored as text.
     */
    private String begin;
    private String end;
    private String mobileOS;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getMobileOS() {
        return mobileOS;
    }

    public void setMobileOS(String mobileOS) {
        this.mobileOS = mobileOS;
    }
}
