/*
 * Reports the language: language() reads the device locale, while getLanguage() is fixed to "zh",
 * so isLanguageZh() always returns true.
 */
package com.smart.gome.common;

import java.util.Locale;

/**
 * 本地化语言工具类
 */
public class LanguageUtil {

    public static String language() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguage() {
        //国际化没有做继续之前默认为中文类型
        return "zh";
    }

    public static boolean isLanguageZh() {
        return getLanguage().equals("zh");
    }
    
}
