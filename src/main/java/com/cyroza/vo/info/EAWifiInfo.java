package com.cyroza.vo.info;

import com.cyroza.vo.base.AbstractVO;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * 无线网络信息
 * A remembered Wi-Fi network; the ssid is the primary key, so each network is stored once.
 */
@Table(name = "t_wifiInfo")
public class EAWifiInfo extends AbstractVO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ssid")
    private String ssid;

    @Column(name = "password")
    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
