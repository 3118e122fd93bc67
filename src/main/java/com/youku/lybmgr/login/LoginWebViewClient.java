/*
 * Keeps every link followed inside the login web view loading in that same view, rather than
 * handing it elsewhere.
 */
package com.youku.lybmgr.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginWebViewClient extends WebViewClient{
	final YouWebView webView;
    public LoginWebViewClient(YouWebView webView) {
        this.webView = webView;
    }
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  view.loadUrl(url);
		return true;
	}

	
}
