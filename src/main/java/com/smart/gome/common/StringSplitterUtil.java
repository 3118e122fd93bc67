/*
 * Splits and joins delimiter-separated text, makes random UUID strings, and renders a
 * comma-separated list of weekday values as day names. The comma is the default delimiter for
 * getSubStrings and appendSpliter, which insertSpliter and getWeekDescription build on.
 */
package com.smart.gome.common;

import com.cyroza.vo.enums.WeekEnum;
import com.smart.gome.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StringSplitterUtil {
	
	public static final String DEFAULT_SPLITER = ",";
	
	public static final String WEEK_SPACE = " ";
	
	
	public static List<String> getSubStrings(String src) {
		return getSubStrings(src, DEFAULT_SPLITER);
	}
	
    public static List<String> getSubStrings(String src, String spliter) {
    	List<String> retList = new ArrayList<String>();
    	// Null, empty or blank input gives an empty list; spliter is a regular expression for
    	// String.split, and trailing empty parts are dropped, so "1,,2," gives ["1", "", "2"].
    	if (src != null && !src.trim().equals("") && spliter != null) {
			String[] results = src.split(spliter);
			Collections.addAll(retList, results);
    	}
		
		return retList;
	}
    
	
	public static void appendSpliter(StringBuffer src) {
		appendSpliter(src, DEFAULT_SPLITER);
	}
    
    public static void appendSpliter(StringBuffer src, String spliter) {
    	if (src != null) src.append(spliter);
    }

    /**
     * 获得一个UUID,带连接字符（即32个字母和4个“-”）
     * @return  8-4-4-4-12
     */
    public static String getRandowUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获得一个UUID,不带连接字符
     * @return  32个字母数字
     */
    public static String getUUID () {
        // Removing the four hyphens leaves the 32 hexadecimal digits.
        return StringSplitterUtil.getRandowUUID().replace("-", "");
    }
    
    public static boolean isNullOrEmpty(String str) {
    	boolean result = false;
    	if (str == null || str.equals("") || str.trim().equals("")) {
    		result = true;
    	}
    	return result;
    }
    
    /*
     * 在每个字符之间添加","分隔符，比如:   你好  你,好
     */
    public static String insertSpliter(String src) {
        StringBuffer sb = new StringBuffer();
        // A null src throws NullPointerException here. Each character is followed by a comma, so
        // "你好" first becomes "你,好," and the last comma is cut below; an empty src stays empty and
        // skips the cut.
        char[] chars = src.toCharArray();
        for (char c : chars) {
        	sb.append(c);
        	appendSpliter(sb);
        }
        String result = sb.toString();
        if (!StringSplitterUtil.isNullOrEmpty(result)) {
        	result = sb.substring(0, result.length() - 1);
        }
        return result;

    }
    
	/*
     * 获取星期的字符串
     * weeks为以","分隔的星期值
	 * languateId
	 * 1-英文
	 * 其它-中文
	 * 
	 * 星期日排在最前面，各项以空格分隔
     */
    public static String getWeekDescription(String weeks, String languateId) {
    	StringBuffer sb = new StringBuffer();
    	// Day values whose WeekEnum is UnSelected are skipped. Sunday's name is held apart and put
    	// first, the other names follow in input order, and every name ends with a space,
    	// including the last; "1" picks English names, and any other languateId picks Chinese
    	// ones.
    	List<String> days = getSubStrings(weeks);
    	String description = "";
    	String sunDayDes = "";
    	for (String day : days) {
    		WeekEnum weekDay = WeekEnum.fromValue(AppUtil.parseInt(day));
    		if (weekDay != WeekEnum.UnSelected) {
    			if (languateId.equals("1")) {
    				description = weekDay.getDescriptionEn();
    			}else{
    				description = weekDay.getDescription();
    			}
    			if (weekDay == WeekEnum.Sunday) {
    				// A repeated Sunday is written once, since this overwrites; other repeated
    				// days appear each time.
    				sunDayDes = description + " ";
    			}else{
        			if (languateId.equals("1")){
        				sb.append(weekDay.getDescriptionEn());
        			}else{
        				sb.append(weekDay.getDescription());
        			}
        			appendSpliter(sb, " ");
    			}
    		}
    	}
    	description = sunDayDes + sb.toString();
    	return description;
    }

}
