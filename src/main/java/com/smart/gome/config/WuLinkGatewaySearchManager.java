/*
 * Tracks a gateway search for one device type. It stops and reports a timeout on message 105, and
 * once a gateway id is found, succSearch sends a gateway record to the inherited initToServer.
 */
package com.smart.gome.config;

import android.os.Message;

import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.smart.gome.base.BaseActivity;

/**
 * 网关设备的搜索管理，搜索到后将网关信息提交到服务器。
 */
public class WuLinkGatewaySearchManager extends BaseManager {

    // 当前搜索的类型
    private JsonDeviceTypeInfo curTypeInfo;

    public WuLinkGatewaySearchManager( BaseActivity activity, BaseManager.SearchResultListener listener, JsonDeviceTypeInfo curTypeInfo) {
        super(activity, listener);
        this.curTypeInfo = curTypeInfo;
    }

    @Override
    protected void handleMsg(Message msg) {
        // 发送的类型
        int type = msg.what;
        msg.getData();
        switch (type) {
            // stop runs before the listener hears of the timeout, and the timeout carries no
            // device.
            case 105: // 超时
                stop();
                listener.onTimeout(null);
                break;
        }
        super.handleMsg(msg);
    }

    public void succSearch(String pdid){
        // The record has the found id, the type code as gid and the gateway flag "1". Nothing else
        // is set.
        BaseInfoVO deviceInfo = new BaseInfoVO();
        deviceInfo.setDid(pdid);
        deviceInfo.setGid(curTypeInfo.getCode());
        deviceInfo.setIsGateway("1");
        initToServer(deviceInfo);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

}
