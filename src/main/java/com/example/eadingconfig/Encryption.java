/*
 * Exposes two native string transforms; the static initializer loads the Encryption library so
 * both methods bind before first use.
 */
package com.example.eadingconfig;

/**
 * <b>类名称</b>：Encryption<br/>
 * <b>类描述</b>：加密和解密工具类<br/>
 */
public class Encryption {

	static{
		System.loadLibrary("Encryption");
	}
	
	public static native String desencrypt(String data);
	
	public static native String encrypt(String data);
	
}
