/*
 * Performs one HTTP request against a device's HTTP address on a background thread and reports the
 * outcome to a Handler as a Message. run strips a one-character method prefix from the path and
 * builds the parameter string through buildQuery. It sends that string either appended to the URL
 * (GET) or as the request body (POST). It then hands the HTTP status and the AES-decrypted
 * response text to the handler, or -2 with an error text if anything throws.
 */
package com.youku.lybmgr.http;

import android.os.Handler;
import android.os.Message;

import com.youku.lybmgr.api.Device;
import com.youku.lybmgr.LybLog;
import com.youku.lybmgr.SecurityManager;
import com.youku.lybmgr.YoukuConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequestTask implements Runnable{

		private Handler handler;
		private Device device;
		private String path;
		private JSONObject params;
	
		public DeviceRequestTask(Device device,Handler handler,String path,JSONObject params){
			this.device = device;
			this.handler = handler;
			this.path = path;
			this.params = params;
		}
		
		@Override
		public void run(){
			// One Message carries the result: it is sent from the try block on success, or from
			// the catch block after any exception.
			Message msg = new Message();
				
			URL url = null;
			DataOutputStream dos = null;
			// first character of the path selects the method: "1" is GET with the query appended
			String type = path.substring(0, 1);
			// Example: path "1status" gives type "1" and path "status"; any other prefix character
			// falls through to POST.
			path = path.substring(1);
			String targetUrl = device.getHttpURL() +path;
			String query = buildQuery(device,params);
			if(type.equals("1")){
				// For GET the buildQuery string is concatenated onto the URL as is; for POST it is
				// written as the body further down instead.
				targetUrl += query;
			}
			InputStream is = null;
			ByteArrayOutputStream bos = null;
	        HttpURLConnection con = null;
		   try{
		    	url = new URL(targetUrl);
		    	con = (HttpURLConnection) url.openConnection();
		    	con.setDoInput(true);//允许输入
		    	con.setDoOutput(true);//允许输出
		    	con.setUseCaches(false);//不使用缓存
		    	con.setRequestProperty("Connection", "Keep-Alive");//维持长连接 
		    	con.setRequestProperty("Charset", "UTF-8");
		    	con.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
		    	con.addRequestProperty("User-Agent", "LuYouBao SDK");   	
		    	// Connecting is given 3 seconds, much shorter than the 30 seconds allowed for
		    	// reading the reply.
		    	con.setConnectTimeout(3000);
		    	con.setReadTimeout(30000);
		    	if(type.equals("1")){
		    		 con.setRequestMethod("GET");
		    	}
		    	else{
		    		con.setRequestMethod("POST");
		    		dos = new DataOutputStream(con.getOutputStream());
		    		dos.write(query.getBytes("UTF-8"));
		    		dos.flush();
		    	}
		    	// For error statuses getInputStream throws, so those reach the handler from the
		    	// catch block as -2 rather than as their status code.
		    	msg.what = con.getResponseCode();
		    	is = con.getInputStream();
		    	if(is != null){
		    		bos = new ByteArrayOutputStream();
				    byte[] bbuf = new byte[1024];
				    int hasRead = 0;
				    while ((hasRead = is.read(bbuf,0,bbuf.length)) != -1) {
				    	bos.write(bbuf, 0, hasRead);
				    }
				    is.close();
				    bos.close(); 
				    String res = bos.toString("UTF-8");
				    // The response text is AES-decrypted before being handed to the handler, so
				    // msg.obj holds plaintext.
				    msg.obj = SecurityManager.getInstance().AESDecrypt(res);
		    	}
		    	con.disconnect();
		        handler.sendMessage(msg);
		    }catch (Exception e) {
		    	// -2 lies outside the HTTP status range, which lets the handler tell failures
		    	// apart from responses.
		    	msg.what = -2;
				msg.obj = "\u7f51\u7edc\u8bf7\u6c42\u8fc7\u7a0b\u4e2d\u4ea7\u751f\u5f02\u5e38";
				handler.sendMessage(msg);	
				LybLog.logError("http request error");
                e.printStackTrace();
			}finally{
				// Releases whatever was opened before a failure; on success some of these were
				// already closed above.
				try {
					if(dos != null){
						dos.close();
					}
					if(is != null){
						is.close();
					}
					if(bos != null){
						bos.close();
					}
					if(con != null){
						con.disconnect();
					}
				} catch (Exception e) {
					LybLog.logError("Close Http Stream Exception");
					e.printStackTrace();
				}
				
			}	
								
		}
		
		/**
		 * Builds the "&"-joined parameter string. State 1 adds only the local peer id as from;
		 * state 2 also adds the device peer id as to. A non-null token adds key, and non-null
		 * params add context as "11" followed by the AES-encrypted JSON. Example: state 1, token
		 * "abc", no params gives "&from=<local peer id>&key=abc".
		 */
		private String buildQuery(Device d,JSONObject params){
			String query = null;
			if(d.getState() == 1){
				query= "&from="+YoukuConfig.getInstance().getPeerid();
			}
			else if(d.getState() == 2){
				query= "&from="+YoukuConfig.getInstance().getPeerid()+"&to="+d.getPeerid();
			}
			if(d.getToken() != null){
				query += "&key="+d.getToken();
			}			
			if(params != null){
				try {
					// The time stamp is written into the caller's own JSONObject, so the params
					// passed in gain a "t" entry in milliseconds.
					params.put("t", new Date().getTime());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				query += "&context=11"+SecurityManager.getInstance().AESEncrypt(params.toString());
			}
			return query;
		}

}
