/*
 * Groups the account id, the account session and the product pid into one object for fetching
 * earlier data. Each field is a String that stays null until its setter runs, and nothing here
 * checks the values.
 */
package com.smart.gome.activity.model.param;

/**
 * @Description: 获取之前的数据源
 */

public class GetResourceParam {

    private String account_id;
    private String account_session;
    private String product_pid;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getAccount_session() {
        return account_session;
    }

    public void setAccount_session(String account_session) {
        this.account_session = account_session;
    }

    public String getProduct_pid() {
        return product_pid;
    }

    public void setProduct_pid(String product_pid) {
        this.product_pid = product_pid;
    }
}
