/* Stand-in for the vendor's appliance SDK (not available): result codes of its calls. */
package com.galdarix.uhome.usdk.api;

public enum uSDKErrorConst {
    RET_USDK_OK(0),
    ERR_USDK_TIMEOUT(-1);

    private final int value;

    uSDKErrorConst(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
