/* Stand-in for the vendor's appliance SDK (not available): progress notifications of a configuration. */
package com.branoro.msmartsdk.openapi;

import java.util.Map;

public interface MSmartStatusNotifyListener {

    void onNotify(int status, Map<String, Object> info);
}
