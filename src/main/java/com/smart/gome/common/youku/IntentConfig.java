/*
 * Holds a shared intent action constant for finished router login.
 */
package com.smart.gome.common.youku;

public class IntentConfig {
    public static final String ACTION_ROUTER_LOGIN = "router.login.finish";
}
