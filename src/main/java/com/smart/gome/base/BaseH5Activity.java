/*
 * Runs H5 pages in a WebView with JavaScript, DOM storage, a database and file access enabled, and
 * connects page scripts to Java. A prompt from the page is passed to JsCallJava and its result is
 * returned as the prompt's value, and the interface script is injected once per load. When a page
 * finishes, refreshComplete is called for subclasses, and a certificate error cancels the load.
 */
package com.smart.gome.base;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.library.util.h5.js.JsCallJava;
import com.smart.gome.common.h5.CommenJSFunction2;

/**
 * H5页面父类：子类在 onCreate 中给 webView 和 url 赋值，再调用 loadWebView()。
 * 页面通过 "HtmlInteractUtil" 调用 CommenJSFunction2 的方法。
 */
public abstract class BaseH5Activity extends BaseActivity {

    protected WebView webView;

    protected String url;

    /**
     * Created in loadWebView. The prompt handler and the script injection share this one instance.
     */
    private JsCallJava jsCallJava;

    /**
     * 设置 webView 并加载 url
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void loadWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 16) {
            // 本地 H5 页面(file://)需要访问其它资源
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        // The marker is appended, so the default user agent text stays in front of it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " gomeSmart");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        jsCallJava = new JsCallJava(CommenJSFunction2.APP_ObjectName, CommenJSFunction2.class);
        webView.setWebChromeClient(new WebChromeClient() {

            // Belongs to this client. It is reset whenever progress is 25 or below, so a new load
            // that starts low gets its own injection.
            private boolean isJsLoaded = false;

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                // Page calls arrive as prompt messages. Returning true after confirm takes the
                // place of the default prompt dialog.
                result.confirm(jsCallJava.call(view, message));
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 页面加载到25%以后注入一次JS接口
                if (newProgress <= 25) {
                    isJsLoaded = false;
                } else if (!isJsLoaded) {
                    isJsLoaded = true;
                    // Runs JsCallJava's preload script in the current page.
                    view.loadUrl(jsCallJava.getPreloadInterfaceJS());
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Called for every finished page, including later navigations, so subclasses must
                // handle repeated calls.
                refreshComplete();
            }

            // 证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() makes the load stop instead of continuing past the error.
                handler.cancel();
            }
        });

        // Loading starts only after both clients are set, so the first page already has the prompt
        // bridge and the finish callback.
        webView.loadUrl(url);
    }

    /**
     * 页面加载完成
     */
    protected void refreshComplete() {
    }

    /**
     * H5页面设置的蓝牙设备参数(setBlueteethDeviceSettings)
     */
    public void setParamBlueteeth(String string) {
        // 留空：蓝牙设备(CalroviaDevice)没有接收设置的方法，startReceiveData 也不读参数，设置无处可交
    }
}
