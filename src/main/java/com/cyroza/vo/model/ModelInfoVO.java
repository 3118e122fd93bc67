/*
 * Maps one row of table t_model through the ahibernate annotations: an id key, integer modelType,
 * value and dvid, two names of up to 30 characters, and an integer isDelete flag. isExist has no
 * @Column, so unlike the other fields it is not mapped to any column and lives only on the object.
 */
package com.cyroza.vo.model;

import com.cyroza.vo.base.AbstractVO;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * The class is Serializable but declares no serialVersionUID. The runtime therefore derives one
 * from the class shape, and adding or removing fields makes older serialized copies unreadable.
 */
@Table(name = "t_model")
public class ModelInfoVO extends AbstractVO implements Serializable
{
    
    @Column(name = "id")
    @Id
    private int id;
    
    @Column(name = "modelType")
    private int modelType;
    
    @Column(name = "value")
    private int value;
    
    @Column(name = "dvid")
    private int dvid;
    
    @Column(length = 30, name = "applianceName")
    private String applianceName;
    
    @Column(length = 30, name = "operateName")
    private String operateName;
    
    /**
     * isDelete is an int rather than a boolean, so callers compare numbers. It defaults to 0.
     */
    @Column(name = "isDelete")
    private int isDelete;
    
    private boolean isExist;
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public int getModelType()
    {
        return modelType;
    }
    
    public void setModelType(int modelType)
    {
        this.modelType = modelType;
    }
    
    public String getApplianceName()
    {
        return applianceName;
    }
    
    public void setApplianceName(String applianceName)
    {
        this.applianceName = applianceName;
    }
    
    public String getOperateName()
    {
        return operateName;
    }
    
    public void setOperateName(String operateName)
    {
        this.operateName = operateName;
    }
    
    public int getDvid()
    {
        return dvid;
    }
    
    public void setDvid(int dvid)
    {
        this.dvid = dvid;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * The accessors are named isExist and setExist, so bean tools see the property as exist, not
     * isExist.
     */
    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }
}
