package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonInfo;

/**
 * 获取推荐/活动信息
 * Body of the recommend and event requests; carries only the session id.
 */
public class JsonGetRecommendInfo extends AbstractJsonInfo {
    private static final long serialVersionUID = 1L;
}
