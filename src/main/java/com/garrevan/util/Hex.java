/*
 * Turns each byte into two lowercase hex digits, so n bytes give 2n characters and an empty array
 * gives "".
 */
package com.garrevan.util;

// 字节数组转十六进制字符串(小写)
public class Hex 
{
	private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	
	public static String encodeHexStr(byte[] data)
	{
		char[] out = new char[data.length * 2];
		for (int i = 0, j = 0; i < data.length; i++)
		{
			// Masking before the shift drops sign extension: byte -91 gives 0xa0 >>> 4 = 10, so
			// the pair is "a5".
			out[j++] = DIGITS[(0xf0 & data[i]) >>> 4];
			out[j++] = DIGITS[0x0f & data[i]];
		}
		return new String(out);
	}
}
