/* Stand-in for the vendor's appliance SDK (not available): result of a call that returns a map (e.g. "deviceID"). */
package com.branoro.msmartsdk.openapi;

import java.util.Map;

public interface MSmartMapListener {

    void onComplete(Map<String, Object> result);

    void onError(int errorCode, String errorMessage);
}
