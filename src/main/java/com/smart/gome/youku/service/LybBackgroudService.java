/*
 * Started service that uploads a log payload. onStartCommand pulls a byte array from the reportlog
 * intent extra and starts a new thread running ReportLogRunable. That runnable POSTs the raw bytes
 * as application/octet-stream to the URL stored under api_log_data in ConfigManager. Binding is
 * not supported, because onBind returns null.
 */
package com.smart.gome.youku.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.smart.gome.youku.manager.ConfigManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台服务
 */
public class LybBackgroudService extends Service {
	private static final String TAG = "lybbgservice";// 后台服务

	@Override
	public void onCreate() {
         super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra starts no thread.
		if (intent != null) {
			//ByteArrayExtra [] 获取扩展数据
			// 上报日志
			byte[] logdata = intent.getByteArrayExtra("reportlog");
			if (logdata != null) {
				// A fresh thread per start command, so overlapping starts upload in parallel; a
				// delay of 0 skips the sleep.
				Thread logThread = new Thread(new ReportLogRunable(logdata, 0));
				logThread.start();
			}
		}
		// With START_NOT_STICKY, if the process is killed the system does not recreate the service
		// to redeliver this log.
		return START_NOT_STICKY;
	}

	/**
	 * 服务连接 故不用
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class ReportLogRunable implements Runnable {
		private byte[] data = null;
		private int delay = 0;

		public ReportLogRunable(byte[] data, int delay) {
			this.data = data;
			this.delay = delay;
		}

		@Override
		public void run() {
			DataOutputStream out = null;
			HttpURLConnection httpURLConnection=null;
			InputStream is=null;
			try {
				if (delay > 0) {
					Thread.sleep(delay);
				}
				// If the config value is missing, null reaches the URL constructor, which throws,
				// and the catch below swallows it, so nothing is uploaded.
				URL url = new URL(ConfigManager.getInstance().getString(
						"api_log_data", null));
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type",
						"application/octet-stream");
				httpURLConnection.setRequestProperty("User-Agent", "youkuapp");
				out = new DataOutputStream(httpURLConnection.getOutputStream());
				out.write(data);
				out.flush();
				// Reading the response code makes the request complete; the code itself is
				// discarded.
				httpURLConnection.getResponseCode();
			} catch (Exception e) {
				// 上报失败时忽略
			} finally {
				try{
					if(out!=null){out.close();}//关闭
					if(is!=null){is.close();}
				}catch (IOException e){
					e.printStackTrace();
				}
				if(httpURLConnection!=null){httpURLConnection.disconnect();}
			}
		}
	}

}
