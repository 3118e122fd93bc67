/*
 * Generic server reply made of an opstate string and a msg of any type.
 */
package com.cyroza.vo.asyncJson.service;

import java.io.Serializable;

/**
 * 服务器返回Json的基类
 *
 */
public class JsonServiceReturnInfo implements Serializable {

    private static final long serialVersionUID = 3436343415172249926L;
    /**
     * These key names match the property names Jackson derives from the getters below.
     */
    public static final String OPSTATE_KEY = "opstate";
    public static final String MSG_KEY = "msg";
    private String opstate;
    /**
     * Typed as Object so that msg can hold a plain string or, when read through Jackson, a nested
     * map or list.
     */
    private Object msg;

    public String getOpstate() {
        return opstate;
    }

    public void setOpstate(String opstate) {
        this.opstate = opstate;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }
}
