/*
 * Hosts a YouWebView that loads the address from the launching intent's "url" extra and copies
 * each page's title into the top bar, showing "加载中..." while a page starts. A JavaScript bridge
 * named "JSNativeInterfaces" is attached before the first load so page scripts can call into
 * native code. The back key and the title back button step through the web history first. When
 * there is no history left, the activity finishes, and it opens HomeActivity first if it is the
 * task root. A broadcast with the "finish" action closes it from elsewhere in the app.
 */
package com.smart.gome.activity.lybgome.youcoin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.gome.R;
import com.smart.gome.activity.lybgome.HomeActivity;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.youku.youcoin.JSNativeInterfaces;
import com.smart.gome.youku.youcoin.YouWebView;

import java.util.Objects;

public class YouCoinWebActivity extends BaseActivity {

    private LinearLayout backButton;
    private TextView closeTxt;
    private YouWebView webview;
    private RelativeLayout titleLayout;
    protected TextView titleText;
    /**
     * Records whether the "finish" receiver is registered, so onResume registers it only once and
     * onDestroy unregisters it only if it was registered.
     */
    private boolean isreceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youcoin_web);

        backButton = (LinearLayout) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_label);
        closeTxt = (TextView) findViewById(R.id.title_close_txt);
        webview = (YouWebView) findViewById(R.id.youcoin_web);
        titleLayout = (RelativeLayout) findViewById(R.id.title_lay);

        titleText.setText("加载中...");

        init();


    }

    @Override
    protected void initMessageHandler() {

    }

    /**
     * Handles a relaunch of this same instance: the title is reset and the new "url" extra is
     * loaded into the existing web view, so the earlier pages stay in its back history.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        titleText.setText("加载中...");
        String url = intent.getStringExtra("url");
        webview.loadUrl(url);
        super.onNewIntent(intent);

    }

    private void init() {


        // Added before loadUrl so the interface already exists when the first page's scripts run.
        webview.addJavascriptInterface(new JSNativeInterfaces(webview, this),
                "JSNativeInterfaces");


        // The clients are inner classes of YouWebView, so they are created through the webview
        // instance; requireNonNull throws at once if the layout has no view with this id.
        webview.setWebViewClient(Objects.requireNonNull(webview).new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                titleText.setText("加载中...");
            }


        });

        webview.setWebChromeClient(Objects.requireNonNull(webview).new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);

            }
        });

        String url = getIntent().getStringExtra("url");
        webview.loadUrl(url);
    }

    /**
     * Goes back one page when the web view has history. Otherwise it closes the screen, opening
     * HomeActivity first when this is the only activity in the task, so the user is not left with
     * nothing on screen.
     */
    public void backBtnClickHandle(View source) {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            if (isTaskRoot()) {
                backToHome();
            }
            finish();
        }
    }

    /**
     * Closes the screen whatever the web history holds, with the same task-root check as the back
     * button.
     */
    public void closeTxtClickHandle(View source) {
        if (isTaskRoot()) {
            backToHome();
        }
        finish();
    }

    /**
     * Consumes the back key while the web view can go back. At the task root it opens HomeActivity
     * and finishes; otherwise the default back handling runs. All other keys go straight to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                if (isTaskRoot()) {
                    backToHome();
                    finish();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume registers the receiver; later resumes see the flag set, and it
        // stays registered until onDestroy.
        if (!isreceiver) {
            isreceiver = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("finish");
            registerReceiver(receiver, filter);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isreceiver) {
            unregisterReceiver(receiver);
        }

    }


    /**
     * Finishes this activity on a broadcast carrying the "finish" action, the only action its
     * filter lists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish")) {
                finish();
            }
        }

    };


    /**
     * Starts HomeActivity with a plain explicit intent; every caller finishes this activity right
     * after.
     */
    protected void backToHome() {

        Intent intent = new Intent();
        intent.setClass(YouCoinWebActivity.this, HomeActivity.class);
        startActivity(intent);

    }
}
