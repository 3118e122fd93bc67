/*
 * Runs one HTTP request off the caller's thread and reports the outcome back through an Android
 * Handler. The constructor stores the url, method flag, handler and parameters, and run() hands
 * off to httpConnectUrl(). That method turns the parameters into a UTF-8 form-encoded string via
 * formatParam() and sends them as a query suffix for GET or as the body for POST. It then reads
 * the response body into a string. The handler gets a message with what 0 and the body as obj, or
 * what 1 with a status or -1 in arg1.
 */
package com.smart.gome.youku.network;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 处理http请求线程
 */
public class HttpTask implements Runnable {

	/**缓冲区大小  */
	private static final int BUFFER_SIZE = 4096;
	/** 连接超时 */
	private static final int CONNECTION_TIMEOUT = 1000 * 30;
	/** 读取数据超时 */
	private static final int READ_TIMEOUT = 1000 * 30;

	private String url;
	private String method;
	private Handler handler;
	/**
	 * Must be non-null, because formatParam reads its length before the try block, where no
	 * failure message could be sent.
	 */
	private com.smart.gome.youku.network.Parameter[] param;
	
	public HttpTask(String url, String method, Handler handler,
			com.smart.gome.youku.network.Parameter[] param) {
		this.url = url;
		this.method = method;
		this.handler = handler;
		this.param = param;
	}
	
	@Override
	public void run() {
		//连接请求
		httpConnectUrl();
	}

	/**
	 * 连接请求，结果通过handler发送：what为0表示成功（obj为响应内容），为1表示失败（arg1为响应码或-1）
	 */
	private void httpConnectUrl() {
		// Obtained up front so that the success path and the catch block both fill and send this
		// same message.
		Message msg = handler.obtainMessage();
		String paramstr = URLEncodedUtils.format(formatParam(param), "UTF-8");
		if (ServiceConfig.GET.equals(method)) {//get方法处理
			// For GET the encoded pairs, for example a=1&b=x+y, are appended directly to the url
			// string, and no '?' is inserted, so the url passed in has to carry its own separator.
			this.url = this.url + paramstr;
		}
		DataOutputStream out = null;
		HttpURLConnection httpURLConnection = null;
		InputStream in = null;
		ByteArrayOutputStream data=null;
		//http网络状态响应码  -1、网络连接异常statues = -1
		int statues=-1;
		try {
			URL url = new URL(this.url);
			
			httpURLConnection = (HttpURLConnection) url.openConnection();
			//httpURLConnection数据写入准备
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.addRequestProperty("User-Agent", "LuYouBao");
			httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			httpURLConnection.setReadTimeout(READ_TIMEOUT);
			// Any flag other than POST, including GET, leaves the connection at the default GET
			// method.
			if (ServiceConfig.POST.equals(method)) {//post方法处理
				//向httpURLConnection数据写入参数
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("POST");
				if (param != null) {
					// After URL encoding the string is pure ASCII, so the byte count used for
					// Content-Length equals the character count whatever the default charset is.
					byte[] entitydata = paramstr.getBytes();
					httpURLConnection.setRequestProperty("Content-Length", String.valueOf(entitydata.length));
					out = new DataOutputStream(httpURLConnection.getOutputStream());
					out.write(entitydata);
					out.flush();
					out.close();
				}
			}
			// getResponseCode() sends the request if it has not gone out yet and can block up to
			// the connect and read timeouts.
			statues = httpURLConnection.getResponseCode();
			in = httpURLConnection.getInputStream();
			// Only a 200 with a stream counts as success; any other status sends what 1 with that
			// status code in arg1.
			if (statues == HttpURLConnection.HTTP_OK && in != null) {
				data = new ByteArrayOutputStream();
				byte[] buf = new byte[BUFFER_SIZE];
				int count= 0;
				// Reads in 4096-byte chunks until end of stream; the bytes are decoded as UTF-8
				// only once they are all collected, so a multibyte character split across chunks
				// stays intact.
				while ((count= in.read(buf, 0, BUFFER_SIZE)) != -1) {//一直读取输入流
					data.write(buf, 0, count);
				}
				in.close();
				data.close();
				msg.what = 0;
				msg.obj = data.toString("UTF-8");
			} else {
				msg.what = 1;
				msg.arg1 = -1;
				if (in != null) {
					msg.arg1 = statues;
				}
			}
			httpURLConnection.disconnect();
			handler.sendMessage(msg);
		} catch (Exception e) {
			// If getInputStream throws, as the standard implementation does for error statuses, in
			// is still null, so arg1 stays -1 even though statues already holds the code.
			msg.what = 1;
			msg.arg1 = -1;
			if (in != null) {
				msg.arg1 = statues;
			}
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			// Covers streams and the connection left open when an exception skipped the closes
			// inside the try; closing them a second time after success does no harm.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (data != null) {
					data.close();
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 格式化请求参数，放入List<NameValuePair>
	 * @param optionParams 
	 * @return
	 */
	private List<NameValuePair> formatParam(com.smart.gome.youku.network.Parameter[] optionParams) {
		// A null value becomes an empty string so the field is still sent; for example, field id
		// with a null value encodes as id=.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		int len = optionParams.length;
		for (int i = 0; i < len; i++) {
			String value = "";
			if (optionParams[i].value != null) {
				value = optionParams[i].value.toString();
			}
			params.add(new BasicNameValuePair(optionParams[i].field, value));
		}
		return params;
	}

}
