/*
 * Holds the string code for the socket device type, "01".
 */
package com.cyroza.vo.enums;

public class EADeviceType {
    
	public static final String TYPE_SOCKET = "01";
	
}
