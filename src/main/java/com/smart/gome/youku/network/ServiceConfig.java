package com.smart.gome.youku.network;

/**
 * HttpTask compares these with equals, so callers must pass exactly these strings.
 */
public final class ServiceConfig {
	
	/** 地址配置方式 GET */
	public static final String GET = "1";
	
	/** 地址配置方式 POST */
	public static final String POST = "2";
}
