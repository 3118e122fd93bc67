/*
 * Two-digit string codes for client operating systems, with IOS as "01".
 */
package com.cyroza.vo.enums;

public class EAOSType {
	
     public static final String Android = "02";
     
     public static final String WindowsPhone = "03";
     
     public static final String UnKnown = "04";
     
    public static final String IOS = "01";
}
