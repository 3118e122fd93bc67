package com.cyroza.vo.asyncJson.base;

import java.io.Serializable;

/**
 * 需要登录的请求json基类
 * Request bodies sent with a session extend this class; it is also sent as it stands when the
 * session id is the whole body.
 */
public class AbstractJsonInfo extends AbstractJsonParamInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
