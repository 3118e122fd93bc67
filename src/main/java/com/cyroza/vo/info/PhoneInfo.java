/*
 * Holds a phone's MAC address and an mImseCode value as plain strings, each read and written
 * through its own getter and setter pair.
 */
package com.cyroza.vo.info;

public class PhoneInfo {

    private String mMacAddress;
    private String mImseCode;


    public String getmMacAddress() {
        return mMacAddress;
    }

    public void setmMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public String getmImseCode() {
        return mImseCode;
    }

    public void setmImseCode(String mImseCode) {
        this.mImseCode = mImseCode;
    }

}
