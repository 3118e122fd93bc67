/*
 * Abstract base holding the id, addTime, updateTime and deleted fields that database models share.
 */
package com.smart.gome.db.modle;

public abstract class DBBaseModle {
    public Long id;
    public Long addTime;
    public Long updateTime;
    public int deleted;
}
