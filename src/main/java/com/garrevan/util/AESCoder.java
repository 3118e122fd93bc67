/*
 * Encrypts bytes with AES in CBC mode, building a fresh Cipher per call so no state is shared.
 */
package com.garrevan.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC/PKCS5Padding 加密
public class AESCoder 
{
	private static final String KEY_ALGORITHM = "AES";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	
	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception
	{
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		// The key must be 16, 24 or 32 bytes and the IV 16 bytes, else init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, KEY_ALGORITHM), new IvParameterSpec(iv));
		// Output is padded up to a 16-byte multiple: 20 bytes give 32, and 16 bytes also give 32.
		return cipher.doFinal(data);
	}
}
