/*
 * Holds one lazily created cached thread pool shared by network requests and file writes; the pool
 * adds threads on demand and reuses idle ones.
 */
package com.smart.gome.youku.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  线程池管理优酷
 */
public class YoukuThreadPoolManager {

	private static YoukuThreadPoolManager instance = null;
	private ExecutorService threadPool;//线程池
	
	private YoukuThreadPoolManager() {
		startThreadPool();
	}
	
	public static YoukuThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new YoukuThreadPoolManager();
		}
		return instance;
	}
	
	/**
	 * Replaces the pool reference; NetWorkService, which copied the reference at construction,
	 * keeps using the old pool.
	 */
	public void startThreadPool() {
		threadPool = Executors.newCachedThreadPool();//开启线程池
	}
	
	public ExecutorService getExecutorService() {
		return threadPool;
	}
}
