/*
 * Exposes methods that JavaScript in a web view calls to start native screens: a web page
 * activity, a device list, or closing the host activity. The view's Context starts each intent,
 * and the activity is set only by the two-argument constructor.
 */
package com.smart.gome.youku.youcoin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.activity.lybgome.youcoin.YouCoinWebActivity;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.youku.manager.ConfigManager;

public class JSNativeInterfaces {

    private View view;
    private Activity activity;

    public JSNativeInterfaces(View view) {
        this.view = view;
    }

    public JSNativeInterfaces(View url, Activity activity) {
        view = url;
        this.activity = activity;
    }

    /* type 1 opens the configured home page with the user token, otherwise the given url */
    @JavascriptInterface
    public void openURL(int param, String url) {
        Intent i = new Intent(view.getContext(), YouCoinWebActivity.class);
        if (param == 1) {
            // The token is appended as a query string to the configured home page address; the url
            // argument is ignored in this branch.
            i.putExtra("url", ConfigManager.getInstance().getString("yjb_home_url",null)
                    + "?token=" + LYBConfig.lybapi.getYoukuUserToken());
        } else {
            i.putExtra("url", url);
        }
        view.getContext().startActivity(i);

    }

    @JavascriptInterface
    public void openMyDeviceList() {
        Intent i = new Intent(view.getContext(), MyRouterListActivity.class);
        // Sets a shared static flag before the device list screen starts.
        LYBConfig.isfixedEnable = true;
        view.getContext().startActivity(i);

    }

    @JavascriptInterface
    public void androidClose() {
        // The activity is null when built with the one-argument constructor, so closing then does
        // nothing.
        if (activity != null)
            activity.finish();
    }

}
