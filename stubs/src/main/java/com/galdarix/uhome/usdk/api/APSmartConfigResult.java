/* Stand-in for the vendor's appliance SDK (not available): outcome of a smart configuration. */
package com.galdarix.uhome.usdk.api;

public class APSmartConfigResult {

    private final uSDKDevice device;
    private final uSDKErrorConst result_error;

    APSmartConfigResult(uSDKDevice device, uSDKErrorConst result_error) {
        this.device = device;
        this.result_error = result_error;
    }

    public uSDKDevice getDevice() {
        return device;
    }

    public uSDKErrorConst getResult_error() {
        return result_error;
    }
}
