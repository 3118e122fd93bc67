/*
 * Shows a web page in a CustomWebView under a top bar, set up from the launching intent's extras.
 * onCreate inflates the layout and calls initView. initView reads the extras, configures the top
 * bar, the progress bar, the optional JS bridge and geolocation, and only then loads the url. The
 * title field is shared between initView and the page-title callback: a title that was passed in
 * wins, and otherwise each received page title replaces the bar text. Back first walks the WebView
 * history before leaving the activity.
 */
package com.smart.gome.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.common.library.util.h5.js.JsCallJava;
import com.smart.gome.R;
import com.smart.gome.common.h5.CommenJSFunction2;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.view.CustomWebView;

/**
 * 通用网页浏览。
 * extras：url 地址；title 标题(没有时用页面标题)；hideTitle 隐藏标题栏；injectJs 注入 HtmlInteractUtil 接口；
 * progress 是否显示进度条(默认显示)；mapSearch 从H5页面打开的链接(地图等)，允许页面定位。
 */
public class WebBrowseActivity extends BaseActivity {

    /**
     * Assigned in initView; onBackPressed reads it, so initView has to run before any back press.
     */
    private CustomWebView browseWebView;

    /**
     * Title from the intent; when it is empty, onReceivedTitle fills the bar from the page
     * instead.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browse);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");

        topBar = new TopBarViewHolder(this);
        topBar.setRightImgVisibility(View.GONE);
        topBar.setRightTxtVisibility(View.GONE);
        // The left button of the bar ends the activity through doFinish; the right image and text
        // are hidden, and their handlers do nothing.
        topBar.setOnTopButtonClickedListener(topBarListener);
        if (intent.getBooleanExtra("hideTitle", false)) {
            topBar.hide();
        }
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitleContent(title);
        }

        browseWebView = (CustomWebView) findViewById(R.id.browseWebView);
        browseWebView.setIsShowProgressBar(intent.getBooleanExtra("progress", true));
        if (intent.getBooleanExtra("injectJs", false)) {
            browseWebView.setJsCallJava(new JsCallJava(CommenJSFunction2.APP_ObjectName, CommenJSFunction2.class));
        }
        if (intent.getBooleanExtra("mapSearch", false)) {
            browseWebView.getSystemWebView().getSettings().setGeolocationEnabled(true);
            // The replacement is a subclass of CustomWebView's own WebChromeClientEx, so only the
            // geolocation prompt changes; invoke(origin, true, false) grants location to the
            // asking origin without retaining the grant.
            browseWebView.getSystemWebView().setWebChromeClient(browseWebView.new WebChromeClientEx() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    callback.invoke(origin, true, false);
                }
            });
        }
        browseWebView.setCustomWebViewListener(new CustomWebView.ICustomWebViewListener() {
            @Override
            public void onOverrideUrlLoading(WebView view, String url) {
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // 没有指定标题时显示页面标题
                if (TextUtils.isEmpty(title)) {
                    topBar.setTitleContent(pageTitle);
                }
            }
        });

        // Loading comes last so that every setting above already applies to the first page.
        browseWebView.loadUrl(intent.getStringExtra("url"));
    }

    /**
     * 返回键先返回上一个网页
     */
    @Override
    public void onBackPressed() {
        WebView webView = browseWebView.getSystemWebView();
        // While the WebView has history, back stays inside the activity; only from the first page
        // does the normal back behaviour close it.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

        @Override
        public void onLeftImgClicked() {
            doFinish();
        }

        @Override
        public void onRightImgClicked() {
        }

        @Override
        public void onRightTextClicked() {
        }
    };

    @Override
    protected void initMessageHandler() {

    }
}
