/* Stand-in for the vendor's appliance SDK (not available): result of a call that returns no data. */
package com.branoro.msmartsdk.openapi;

public interface MSmartListener {

    void onComplete();

    void onError(int errorCode, String errorMessage);
}
