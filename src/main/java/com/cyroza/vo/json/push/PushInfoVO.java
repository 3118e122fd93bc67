package com.cyroza.vo.json.push;

import com.cyroza.vo.base.AbstractVO;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * 推送信息
 * A received push message kept for the information screen: pushinfo is the message JSON,
 * username the account it was received for.
 */
@Table(name = "t_pushInfo")
public class PushInfoVO extends AbstractVO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "id")
    private int id;

    @Column(name = "username")
    private String username;

    @Column(name = "pushinfo")
    private String pushinfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPushinfo() {
        return pushinfo;
    }

    public void setPushinfo(String pushinfo) {
        this.pushinfo = pushinfo;
    }
}
