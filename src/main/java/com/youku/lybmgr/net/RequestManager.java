package com.youku.lybmgr.net;

import android.os.Handler;
import android.os.Message;

import com.youku.lybmgr.LybLog;
import com.youku.lybmgr.api.Device;
import com.youku.lybmgr.http.HttpRequestTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's transport. Every request runs on a worker thread and is answered through the caller's
 * handler: what is the HTTP status (-2 when the request failed) and obj the reply text.
 * Router commands go to the router, which is reached through RouterStandIn.
 */
public class RequestManager {
	private static RequestManager instance = null;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null)
			instance = new RequestManager();
		return instance;
	}

	/**
	 * Sends one router command ("router.login", "router.get.info", ...) with its parameters to the
	 * device, using the key the device got at router login.
	 */
	public void sendRouterCommand(final Device device, final String command, final Handler handler,
			final JSONObject params) {
		final String peerid = device.getPeerid();
		final String token = device.getToken();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					RouterStandIn.Answer answer = RouterStandIn.handle(peerid, token, command, params);
					msg.what = answer.status;
					msg.obj = answer.body;
				} catch (Throwable e) {
					msg.what = -2;
					msg.obj = "\u7f51\u7edc\u8bf7\u6c42\u8fc7\u7a0b\u4e2d\u4ea7\u751f\u5f02\u5e38";
					LybLog.logError("router request error: " + command);
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Sends a plain HTTP request; the reply text is not decrypted.
	 */
	public void sendHttpRequest(String url, Handler handler, String body, String method) {
		executor.execute(new HttpRequestTask(url, handler, body, method));
	}
}
