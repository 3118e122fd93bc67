/*
 * Reply for a user head image, returning the stored photo name and a url string alongside the
 * inherited opstate and msg.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

public class JsonUserHeadRetInfo extends AbstractJsonRetInfo {
    private String userPhotoName;
    private String url;

    public String getUserPhotoName() {
        return userPhotoName;
    }

    public void setUserPhotoName(String userPhotoName) {
        this.userPhotoName = userPhotoName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;

    }
}
