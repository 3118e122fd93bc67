package com.youku.lybmgr;

/**
 * Older name of LybConfig, still used by http/DeviceRequestTask.
 */
public class YoukuConfig {
	public static LybConfig getInstance() {
		return LybConfig.getInstance();
	}
}
