/*
 * Builds the LAN discovery broadcast the app sends and parses a device's reply to it. getData
 * frames the current Unix second under command 0x06 and stores that second as timeStr. handle
 * reads the reply and, for a device open to adding, passes an AddDeviceMessage carrying that
 * timeStr to the listener, so getData should run before handle.
 */
package com.garrevan.util;

import android.util.Log;

// APP发送广播后, 设备返回的数据处理
public class BroadcastMessage 
{
	private static final String TAG = BroadcastMessage.class.getSimpleName();
	private ConfigListener listener; 
	private String model;
	private String timeStr;
	private String ip;
	
	public BroadcastMessage(ConfigListener aListener)
	{
		this.listener = aListener;
	}
	
	/**
	 * The payload puts any model bytes from offset 1, then the second count as four big-endian
	 * bytes; for example, a 3-byte model gives an 8-byte payload with the time at offsets 4 to 7.
	 */
	public byte[] getData()
	{
        int modelSize = 0;
        byte[] ret = null;
        if (model != null){
	        modelSize = model.getBytes().length;
	        ret = new byte[1+modelSize + 4];
	        System.arraycopy(model.getBytes(), 0, ret, 1, modelSize);
        } else {
        	ret = new byte[5];
            ret[0] = 0;
        }
        
        long sec = System.currentTimeMillis()/1000;
        this.timeStr = String.valueOf((int)sec);
        
        ret[1+modelSize] = (byte) (0xff&((int)sec>>24));
        ret[1+modelSize + 1] = (byte) (0xff&((int)sec>>16));
        ret[1+modelSize + 2] = (byte) (0xff&((int)sec>>8));
        ret[1+modelSize + 3] = (byte) (0xff&(int)sec);
        
        return Util.makeDataForLocal((byte) 0x06, ret);
	}
	
	public boolean handle(byte[] head, byte[] body)
	{
		
        if (head == null){
        	Log.e(TAG, "广播数据返回异常");
        	return false;
        }
        
        // Replies shorter than 10 bytes cannot hold the fields read below and are rejected.
        if (head.length < 10){
        	Log.e(TAG, "广播包数据返回异常");
        	return false;
        }
        
        int index = 0;
        int len = 0;
        String id = null;
        
        StringBuilder sb;

        // Each field is a one-byte unsigned length followed by that many bytes; a zero id length
        // marks an unauthorized device and leaves id null.
        len = 0xff & head[index++];
        if (len == 0){
        	Log.i(TAG, "设备尚未授权，需要进行授权.");
        }else{
        	id = new String(head, index, len);
        	index += len;
        }
        
        sb = new StringBuilder();
        sb.append("设备型号：");
        len = 0xff & head[index++];
    	String model = new String(head, index, len);
    	sb.append(model);
    	index += len;
    	
    	if (id != null){
    		sb.append("  ID：").append(id);
    	}
        
        len = 0xff & head[index++];
        if (len == 0){
        	sb.append("  数据为JSON");
        }else{
        	sb.append("  数据为二进制");
        }
        
        len = 0xff & head[index++];
        if (len == 1){
        	sb.append("  支持局域网控制");
        }else{
        	sb.append("  不支持局域网控制");
        }
        
        
        len = 0xff & head[index++];
        if (len == 1){ //可添加状态
        	sb.append("  配网状态，可被添加");
        	
        	// The key is stored as length-prefixed raw bytes and is passed on as a hex string,
        	// together with the model from this reply and the timeStr set by the last getData.
        	len = 0xff & head[index++];
        	byte[] dst = new byte[len];
        	System.arraycopy(head, index, dst, 0, len);
        	index += len;
        	String key = Hex.encodeHexStr(dst);
        	AddDeviceMessage message = new AddDeviceMessage(id, key, timeStr, model);
        	listener.onSuccess(message);
        	
        	Log.i(TAG, sb.toString());
        	return true;
        	
        } else {
        	
        	sb.append("  工作状态，不能被添加");
        	// In working state the listener is not called and the summary is not logged.
        	return false;
        }
	}
	
	public void setIp(String ip)
	{
		this.ip = ip;
	}
}
