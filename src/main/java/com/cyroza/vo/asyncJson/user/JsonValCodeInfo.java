/*
 * Request bean for an SMS code: the mobile number and a type string, both unchecked; type is free
 * text, so the meaning of each value lives wherever it is read.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonParamInfo;

/**
 * 获取短信验证码
 * Body of user/valCode; type tells what the code is for.
 */
public class JsonValCodeInfo extends AbstractJsonParamInfo {
    private static final long serialVersionUID = 1L;
    private String mobile;
    private String type;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
