/*
 * A WebView for the login page that overlays a 3-pixel-high horizontal ProgressBar and keeps it
 * pinned to the visible top edge while the page scrolls. Every constructor runs init, which adds
 * the bar and enables JavaScript. init also appends an app tag to the user agent and installs the
 * login view client and chrome client.
 */
package com.youku.lybmgr.login;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class YouWebView extends WebView {
	ProgressBar progressBar;
	
    public YouWebView(Context context) {
        super(context);
        init();
    }

    public YouWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YouWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Absolute-positioned children scroll with the content, so the bar is moved to the new
        // scroll offset to stay at the top-left of the visible area.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void init() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 3 pixels high, starting at position 0,0.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        addView(progressBar);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " LuyoubaoApp");
        setScrollBarStyle(0);
        setWebViewClient(new LoginWebViewClient(this));
        setWebChromeClient(new LoginWebChromeClient(this)); 
    }

}
