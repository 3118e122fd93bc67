/*
 * Runs a plain HTTP request for a caller-supplied URL on a background thread and posts the result
 * to a Handler. For GET the body string is appended to the URL; for POST it is written as the
 * request body with an explicit Content-Length. The status code goes into msg.what and the UTF-8
 * response text, unaltered, into msg.obj. Any exception sends what -2 with a fixed error text
 * instead.
 */
package com.youku.lybmgr.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

    public class HttpRequestTask implements Runnable {

    	private Handler handler;
    	private String url;
    	private String body;
    	private String method;
    	public HttpRequestTask(String url,Handler handler,String body,String method) {
    		this.handler = handler;
    		this.url = url;
    		this.body = body;
    		this.method = method;
    	}

		@Override
    	public void run() {
    		InputStream is = null;
    		DataOutputStream dos = null;
    		ByteArrayOutputStream bos = null;
            HttpURLConnection con = null;
    		Message msg = new Message();
    		if("GET".equals(method)){
				// body is concatenated verbatim, so the caller must include any "?" or "&"
				// separator the URL needs.
				url += body;
			}
            try {   
                URL httpUrl = new URL(url); 
                con = (HttpURLConnection) httpUrl.openConnection();   
                con.setDoInput(true);//允许输入
		    	// Output is enabled only for POST, so a GET request never opens a request body.
		    	con.setDoOutput("POST".equals(method));//允许输出
		    	con.setUseCaches(false);//不使用缓存
		    	con.setRequestProperty("Connection", "Keep-Alive");//维持长连接 
		    	con.setRequestProperty("Charset", "UTF-8");
		    	con.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
		    	con.addRequestProperty("User-Agent", "LuYouBao SDK");   	
		    	// Both connecting and reading may each take up to 30 seconds.
		    	con.setConnectTimeout(30000);
		    	con.setReadTimeout(30000);
		    	con.setRequestMethod(method); 		
		    	if("POST".equals(method)){
		    		con.setRequestMethod("POST");
					if(body != null){
						// getBytes uses the platform default charset, so Content-Length counts
						// those encoded bytes, not characters.
						byte[] data = body.getBytes();
						con.setRequestProperty("Content-Length",
								String.valueOf(data.length));
						dos = new DataOutputStream(con.getOutputStream());
						dos.write(data);
						dos.flush();
						dos.close();
					}
				}
		    	// For error statuses getInputStream throws, so those reach the handler as -2
		    	// rather than as their own code.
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
				    msg.obj = res;
		    	}
		    	con.disconnect();
		        handler.sendMessage(msg);
            } catch (Exception e) {
            	// -2 is outside the HTTP status range, letting the handler tell failures apart
            	// from real responses.
            	msg.what = -2;
				msg.obj = "\u7f51\u7edc\u8bf7\u6c42\u8fc7\u7a0b\u4e2d\u4ea7\u751f\u5f02\u5e38";
				handler.sendMessage(msg);	
				Log.e("lybmgr" , "http request error");
                e.printStackTrace();
			}finally{
				try {
					if(dos!= null){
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
					Log.e("lybmgr" , "Close Http Stream Exception");
					e.printStackTrace();
				}				
			}		
    	}
    }
