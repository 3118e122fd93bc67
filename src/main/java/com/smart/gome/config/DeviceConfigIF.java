package com.smart.gome.config;

import com.smart.gome.base.BaseActivity;

import java.util.Map;

/**
 * 厂家dex配网插件的入口，插件类由DexClassLoader按类名加载
 */
public interface DeviceConfigIF {

    /**
     * 开始配网，params 含 ssid、password、typeId、bindType、extra、env、sessionId
     */
    void start(BaseActivity activity, Map<String, String> params, DeviceConfigListener listener);

    /**
     * 停止配网
     */
    void cancel();
}
