/*
 * Holds the single license string passed to the SDK for authorisation; it stays null until
 * setLicense is called.
 */
package com.smart.gome.activity.model.param;

/**
 * @ Description:  Jav SDK 授权Param
 */

public class AuthParam {

    //传入授权码
    private String license;

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicense() {
        return license;
    }
}
