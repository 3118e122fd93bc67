/*
 * Reply bean for the user info request: a flat set of profile fields filled from JSON, with
 * getters and setters that keep values as given and do no conversion.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

/**
 * 获取用户信息返回json
 * Same field names and types as UserVO; integral is the user's score.
 */
public class JsonGetUserNameRetInfo extends AbstractJsonRetInfo {
    private static final long serialVersionUID = 1L;
    private String username;
    private String gender;
    private String mobile;
    private String userPhotoName;
    /**
     * recommend and recommendCode are separate strings; nothing here ties one to the other or
     * checks either.
     */
    private String recommend;
    private String recommendCode;
    /**
     * memLV and medalLV are boxed Integers, so they stay null when the reply leaves them out;
     * unboxing them into an int without a null check throws NullPointerException.
     */
    private Integer memLV;
    private Integer medalLV;
    private String address;
    /**
     * integral is kept as a String, not a number, so any arithmetic on the score needs parsing
     * first, and a missing value reads null.
     */
    private String integral;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserPhotoName() {
        return userPhotoName;
    }

    public void setUserPhotoName(String userPhotoName) {
        this.userPhotoName = userPhotoName;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public Integer getMemLV() {
        return memLV;
    }

    public void setMemLV(Integer memLV) {
        this.memLV = memLV;
    }

    public Integer getMedalLV() {
        return medalLV;
    }

    public void setMedalLV(Integer medalLV) {
        this.medalLV = medalLV;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}
