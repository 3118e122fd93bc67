package com.cyroza.service;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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

    /** AES/CBC/PKCS5 with the key and iv above, Base64 text. */
    public static String encrypt(String data) throws UnsupportedEncodingException {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverse of {@link #encrypt}; null when the text is not such a cipher text. */
    public static String desencrypt(String data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data.trim())), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return c;
    }

}
