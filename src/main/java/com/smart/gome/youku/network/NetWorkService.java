/*
 * Process-wide entry point that queues each HTTP request as an HttpTask, or any other Runnable, on
 * the shared cached pool from YoukuThreadPoolManager, so callers never block on network work.
 */
package com.smart.gome.youku.network;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * Http网络请求
 */
public class NetWorkService implements INetWorkService {
	private static NetWorkService intance;//http服务
	private ExecutorService threadPool = null;//线程池
	
	private NetWorkService() {
		threadPool = YoukuThreadPoolManager.getInstance().getExecutorService();
	}

	public static INetWorkService getInstance() {
		if (intance == null) {
			intance = new NetWorkService();
		}
		return intance;
	}

	@Override
	public void send(String url, String method, Handler handler, Parameter... param) {
		//线程池提交执行
		threadPool.execute(new HttpTask(url, method, handler, param));
	}
	
	@Override
	public void executeTask(Runnable task) {
		threadPool.execute(task);
	}
	
}
