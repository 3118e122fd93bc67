package com.cyroza.service;

/**
 * 加密解密工具类
 *
 */
public class Encryption {

    /**
     * Package-private, so only classes in com.cyroza.service can read these values.
     */
    static String key = "1234567890123456";
    static String iv = "1234567890123456";

    /**
     * The class holds only static members and is never instantiated.
     */
    private Encryption() {

    }

}
