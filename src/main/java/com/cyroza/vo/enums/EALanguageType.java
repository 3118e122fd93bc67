/*
 * Locale strings for Chinese, English and Japanese as constants.
 */
package com.cyroza.vo.enums;

public class EALanguageType {
    public static final String CHINIESE = "zh_CN";
    public static final String ENGLISH = "en";
    public static final String JAPANESE = "ja";
    
}
