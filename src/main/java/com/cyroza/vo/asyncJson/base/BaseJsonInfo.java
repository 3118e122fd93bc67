/*
 * Root of the JSON parameter classes, carrying the ts string that every subclass inherits through
 * getTs and setTs.
 */
package com.cyroza.vo.asyncJson.base;

import java.io.Serializable;

/**
 * Json基类
 * 
 */
public abstract class BaseJsonInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String ts;

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
