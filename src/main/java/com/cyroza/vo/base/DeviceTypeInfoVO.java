/*
 * ORM entity for table t_deviceTypeInfo, one row per catalogue node, mapped column by column
 * through the ahibernate annotations with id as the key. Apart from accessors the only logic is
 * equality: equals and hashCode read parent alone, so a HashSet or HashMap keyed on these objects
 * keeps one node per parent and treats all models under one brand as one entry. Any change to
 * equals must change hashCode with it.
 */
package com.cyroza.vo.base;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * 设备类别信息
 * One node of the device catalogue, stored flat: level 1 category, 2 type, 3 brand, 4 model.
 * parent is the code of the node above. A level-4 row also keeps the names and codes of its
 * ancestors (firstType/firstCode, secondType/secondCode/secondImg, brand) and the binding data
 * (typeId, type, bindType, sdkName, productId, extra). Fields it shares with
 * JsonDeviceTypeInfo have the same names there.
 */
@Table(name = "t_deviceTypeInfo")
public class DeviceTypeInfoVO extends AbstractVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * id is the key column but plays no part in equals, so two rows with different ids and the
     * same parent are still equal.
     */
    @Id
    @Column(name = "id")
    private int id;

    /**
     * level is a primitive int, so an unset value reads 0, outside the 1 to 4 range the catalogue
     * uses.
     */
    @Column(name = "level")
    private int level;

    /**
     * parent is the only field equals and hashCode read.
     */
    @Column(name = "parent")
    private String parent;

    @Column(name = "code")
    private String code;

    @Column(name = "name")
    private String name;

    @Column(name = "imageURL")
    private String imageURL;

    @Column(name = "firstType")
    private String firstType;

    @Column(name = "firstCode")
    private String firstCode;

    @Column(name = "secondType")
    private String secondType;

    @Column(name = "secondCode")
    private String secondCode;

    @Column(name = "secondImg")
    private String secondImg;

    @Column(name = "brand")
    private String brand;

    /**
     * typeId and type are primitive ints and read 0 when never set, while bindType, sdkName,
     * productId and extra read null.
     */
    @Column(name = "typeId")
    private int typeId;

    @Column(name = "type")
    private int type;

    @Column(name = "bindType")
    private String bindType;

    @Column(name = "sdkName")
    private String sdkName;

    @Column(name = "productId")
    private String productId;

    @Column(name = "extra")
    private String extra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getFirstType() {
        return firstType;
    }

    public void setFirstType(String firstType) {
        this.firstType = firstType;
    }

    public String getFirstCode() {
        return firstCode;
    }

    public void setFirstCode(String firstCode) {
        this.firstCode = firstCode;
    }

    public String getSecondType() {
        return secondType;
    }

    public void setSecondType(String secondType) {
        this.secondType = secondType;
    }

    public String getSecondCode() {
        return secondCode;
    }

    public void setSecondCode(String secondCode) {
        this.secondCode = secondCode;
    }

    public String getSecondImg() {
        return secondImg;
    }

    public void setSecondImg(String secondImg) {
        this.secondImg = secondImg;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Two nodes are equal when they have the same parent, so the models of one brand (level 4)
     * compare equal; the device search groups its results by brand this way.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once, without reading parent.
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false; it is true for subclasses,
        // so a subclass node with the same parent is equal too.
        if (!(o instanceof DeviceTypeInfoVO)) {
            return false;
        }
        String otherParent = ((DeviceTypeInfoVO) o).parent;
        // Null-safe compare: two null parents are equal, a null and a non-null parent are not;
        // parents "B01" and "B01" give true whatever the names, codes or ids.
        return parent == null ? otherParent == null : parent.equals(otherParent);
    }

    @Override
    public int hashCode() {
        // Hash of parent alone, 0 when null, so nodes equal by parent always share a hash code, as
        // HashSet and HashMap need.
        return parent == null ? 0 : parent.hashCode();
    }
}
