package com.smart.gome.youku.network;

import android.os.Handler;

/**
 * http请求借口服务
 */
public abstract interface INetWorkService {

	/** 获取http响应消息码 */
	public static final int MESSAGE_CODE_FOR_HTTP_RESPONSE_DATA = 10000;

    /**
     * 发送http请求
     * @param url
     * @param method
     * @param handler
     * @param param
     */
	public abstract void send(String url, String method, Handler handler,
			Parameter... param);
    /**
     * Runs any task on the same pool that send uses.
     */
    public abstract void executeTask(Runnable task);
}
