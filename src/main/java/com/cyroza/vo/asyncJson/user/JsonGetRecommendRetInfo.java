/*
 * Reply with an isRecommend int flag; a missing field leaves it at 0.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

public class JsonGetRecommendRetInfo extends AbstractJsonRetInfo {
    private int isRecommend;

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }
}
