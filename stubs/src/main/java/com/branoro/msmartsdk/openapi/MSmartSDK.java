/* Stand-in for the vendor's appliance SDK entry point (not available): hands out the third-party device manager. */
package com.branoro.msmartsdk.openapi;

public class MSmartSDK {

    private static final MSmartSDK instance = new MSmartSDK();

    private final MSmartThirdManager thirdManager = new MSmartThirdManager();

    public static MSmartSDK getInstance() {
        return instance;
    }

    public MSmartThirdManager getThirdManager() {
        return thirdManager;
    }
}
