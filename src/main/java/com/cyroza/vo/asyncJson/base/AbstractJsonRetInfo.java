/*
 * Base for reply objects, holding the opstate and msg fields shared by the response classes that
 * extend it.
 */
package com.cyroza.vo.asyncJson.base;

import java.io.Serializable;

/**
 * Json参考类基类
 * 
 */
public class AbstractJsonRetInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String opstate;
    public String msg;

    public String getOpstate() {
        return opstate;
    }

    public void setOpstate(String opstate) {
        this.opstate = opstate;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Success is judged by msg, not opstate: only a msg of exactly "0000" counts, and a null msg
     * gives false. Jackson treats this as a boolean getter, so serialized replies gain a succ
     * property.
     */
    public boolean isSucc() {
        boolean issucc = false;
        if ("0000".equals(getMsg())) {
            issucc = true;
        }
        return issucc;
    }
}
