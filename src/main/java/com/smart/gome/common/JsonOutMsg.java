/*
 * Turns an error code returned by the server into its description from ResourcesUtil's map,
 * returning the code itself when the map has no entry.
 */
package com.smart.gome.common;

import java.util.Map;

/**
 * 此类是返回错误信息的类
 */
public class JsonOutMsg {

    public static String getCompleteTipInfo(String tip_info_en) {


        String tip_info = tip_info_en;//接口返回的错误信息

        Map<String, String> codeToDescription = ResourcesUtil.getCodeToDescriptionMap();//获取错误映射表

        if (codeToDescription.containsKey(tip_info_en)) {//判断是否有此错误信息

            String de = codeToDescription.get(tip_info_en);//根据接口返回的错误信息在映射表中找到中文描述信息

            tip_info = de;

        }
        return tip_info;
    }
}
