/*
 * Static helpers for building device payloads: a JSON string from parallel key and value arrays, a
 * frame with a 7-byte header, and an AES encryption rendered as hex and keyed by a 32-character
 * LAN key.
 */
package com.garrevan.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * Returns null when the arrays differ in length or a JSONException occurs; entries whose value
     * is null are skipped, so they never appear in the JSON.
     */
    public static String getJsonString(String[] key, Object[] value){
        String result = null;
        if (key.length != value.length){
            return result;
        }
        JSONObject object = new JSONObject();
        try {
            for(int i=0; i<key.length; i++){
                if(value[i]!=null)
                    object.put(key[i], value[i]);
            }
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
	
	// 格式化数据
	// 包头7个字节 + 数据长度
    // aa bb 命令(1字节) 长度(1字节) 校验和(1字节) 00 00
	public static byte[] makeDataForLocal(byte cmd, byte[] data)
    {
        int len = 0;
        if (data != null)
        	len = data.length;
        
        int sum = 0;
        
        // 7 代表offset 0-6的数据
        byte[] head = new byte[7];
        head[0] = (byte) 0xaa;
        head[1] = (byte) 0xbb;
        head[2] = cmd;
        // One unsigned byte, so it stores len mod 256.
        head[3] = (byte)len;
        
        head[5] = 0;
        head[6] = 0;
        
        sum += 0xff & head[5];
        sum += 0xff & head[6];
        
        if (data != null)
	        for (int i=0; i < data.length; i++){
	        	sum += 0xff & data[i];
	        }
        
        // The checksum is the low byte of the sum of all data bytes; for example, data 01 FF sums
        // to 0x100, which gives 00.
        head[4] = (byte)(sum & 0xff);
        
        byte[] ret = new byte[7+len];
        System.arraycopy(head, 0, ret, 0, 7);
        
        if (data != null)
        	System.arraycopy(data, 0, ret, 7, len);

        return ret;
    }

	/**
	 * Returns null if arg is null, if the key is not exactly 32 characters, or if encryption
	 * throws.
	 */
	public static String encodeHexStr(byte[] arg, String lanConfigKey){
		String result = null;
		if (arg != null && lanConfigKey != null && lanConfigKey.length() == 32){
			// 取lanConfigKey的后16位作为向量iv和secretKey(用于加密的密钥)
			try {
				result = Hex.encodeHexStr(AESCoder.encrypt(arg, lanConfigKey.substring(16, 32).getBytes(), lanConfigKey.substring(16, 32).getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			Log.e(TAG, "加密输入信息有误.");
		}
		return result;
	}
	
	public static void main(String[] args){
		System.out.println(System.currentTimeMillis()/1000);
	}
}
