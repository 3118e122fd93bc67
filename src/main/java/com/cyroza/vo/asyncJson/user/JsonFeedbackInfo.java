/*
 * Feedback request body: the message text plus a mobile number, sent with the session id inherited
 * from AbstractJsonInfo.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 意见反馈
 * Body of sys/feedback.
 */
public class JsonFeedbackInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String message;
    private String mobile;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
