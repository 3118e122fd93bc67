/*
 * String codes "01" and "02" for the REGISTER and FINDPWD kinds.
 */
package com.cyroza.vo.enums;

public class EAValCodeType {
	public static final String REGISTER = "01";
	public static final String FINDPWD = "02";
	
}
