/*
 * Reply that returns a userPhotoName string together with the inherited opstate and msg fields.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

public class JsonModifyUserPhoneRetInfo extends AbstractJsonRetInfo {
    private String userPhotoName;

    public String getUserPhotoName() {
        return userPhotoName;
    }

    public void setUserPhotoName(String userPhotoName) {
        this.userPhotoName = userPhotoName;
    }
}
