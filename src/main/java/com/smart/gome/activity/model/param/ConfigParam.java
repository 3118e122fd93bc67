/*
 * Carries the Wi-Fi settings for configuring a device: network name, password, gateway address, a
 * failure timeout in seconds and the broadlinkv2 mode flag. Until a setter runs, the strings are
 * null and the ints are 0, so an unset broadlinkv2 already matches its documented default of 0.
 */
package com.smart.gome.activity.model.param;

/**
 * @Description: 配置用Param
 */

public class ConfigParam {

    //WiFi (器件需要接入SSID)
    private String ssid;
    //密码
    private String password;
    private String gatewayaddr;
    //操作失败后的超时时间（单位：秒）
    private int timeout;
    //（可选，default=0）0： 适用于绝大多数的Wi-Fi设备。 1：为某些特定的Wi-Fi设备需要
    private int broadlinkv2;

    public void setBroadlinkv2(int broadlinkv2) {
        this.broadlinkv2 = broadlinkv2;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setGatewayaddr(String gatewayaddr) {
        this.gatewayaddr = gatewayaddr;
    }

    /**
     * Stored as given; nothing here checks that the value is positive.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getGatewayaddr() {
        return gatewayaddr;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getBroadlinkv2() {
        return broadlinkv2;
    }
}
