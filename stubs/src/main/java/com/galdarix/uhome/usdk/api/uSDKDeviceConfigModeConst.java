/* Stand-in for the vendor's appliance SDK (not available): ways of handing the router settings to an appliance. */
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceConfigModeConst {
    CONFIG_MODE_SOFTAP
}
