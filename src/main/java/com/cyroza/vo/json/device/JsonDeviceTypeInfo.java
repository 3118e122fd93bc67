/*
 * JSON bean for one catalogue node with its children nested in a list, so a whole category tree
 * arrives as a recursive structure; beyond plain accessors the only logic is getIntBindType, which
 * turns the string bindType into an int with a fallback.
 */
package com.cyroza.vo.json.device;

import java.io.Serializable;
import java.util.List;

/**
 * 设备类别json
 * One node of the device catalogue tree (category, type, brand, model). Field names are the same
 * as in DeviceTypeInfoVO, which stores the flattened tree.
 */
public class JsonDeviceTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String name;
    private String imageURL;
    /**
     * url and photoName are separate from imageURL; the accessors for url are named getURL and
     * setURL, not after the field's own spelling.
     */
    private String url;
    private String photoName;
    /**
     * typeId and type are primitive ints, so a node built without them reads 0.
     */
    private int typeId;
    private int type;
    private String bindType;
    private String sdkName;
    private String productId;
    private String extra;
    /**
     * May be null when the JSON has no children.
     */
    private List<JsonDeviceTypeInfo> children;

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

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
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

    /**
     * bindType as a number; 0 when it is missing or not a number.
     */
    public int getIntBindType() {
        // parseInt throws NumberFormatException for null as well, so one catch covers missing and
        // bad values: "5" gives 5, while "", "5a", " 5" (no trimming) or a value above
        // Integer.MAX_VALUE give 0, which cannot be told apart from a real 0.
        try {
            return Integer.parseInt(bindType);
        } catch (NumberFormatException e) {
            return 0;
        }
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

    public List<JsonDeviceTypeInfo> getChildren() {
        return children;
    }

    public void setChildren(List<JsonDeviceTypeInfo> children) {
        this.children = children;
    }
}
