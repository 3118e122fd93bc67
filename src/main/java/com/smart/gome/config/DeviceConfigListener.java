/*
 * Reports the outcome of a configuration run: onSuccess with a map of values, or onFailed with a
 * message.
 */
package com.smart.gome.config;

import java.util.Map;

/**
 * 厂家配网插件的回调
 */
public interface DeviceConfigListener {

    /**
     * 配网成功，values 含 did、dpin、extra、model
     */
    void onSuccess(Map<String, String> values);

    void onFailed(String msg);
}
