package com.youku.lybmgr.login;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows page loading progress in the web view's progress bar and hides the bar once loaded.
 */
public class LoginWebChromeClient extends WebChromeClient {
	final YouWebView webView;

	public LoginWebChromeClient(YouWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			webView.progressBar.setVisibility(View.GONE);
		} else {
			webView.progressBar.setVisibility(View.VISIBLE);
			webView.progressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
