/*
 * Request bean for naming a recommender: one account string on top of the session data from
 * AbstractJsonInfo, held without checks, so it may be null or empty.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 填写推荐人
 * Body of user/recommend: account is the recommender.
 */
public class JsonRecommendInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
