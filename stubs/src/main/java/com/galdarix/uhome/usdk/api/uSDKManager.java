/* Stand-in for the vendor's appliance SDK lifecycle (not available): there is no SDK service to start or stop. */
package com.galdarix.uhome.usdk.api;

import android.content.Context;

public class uSDKManager {

    private static final uSDKManager instance = new uSDKManager();

    public static uSDKManager getSingleInstance() {
        return instance;
    }

    public uSDKErrorConst startSDK(Context context) {
        return uSDKErrorConst.RET_USDK_OK;
    }

    public uSDKErrorConst stopSDK() {
        return uSDKErrorConst.RET_USDK_OK;
    }
}
