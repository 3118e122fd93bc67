package com.smart.gome.youku.youcoin;

import android.content.Context;
import android.util.AttributeSet;

import com.youku.lybmgr.login.LoginWebChromeClient;
import com.youku.lybmgr.login.LoginWebViewClient;

/**
 * Web view of the YouCoin pages: the router SDK's web view (JavaScript on, links open in the view
 * itself, a progress bar while a page loads), with inner clients that screens extend to keep this.
 */
public class YouWebView extends com.youku.lybmgr.login.YouWebView {

	public YouWebView(Context context) {
		super(context);
	}

	public YouWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YouWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public class WebViewClient extends LoginWebViewClient {
		public WebViewClient() {
			super(YouWebView.this);
		}
	}

	public class WebChromeClient extends LoginWebChromeClient {
		public WebChromeClient() {
			super(YouWebView.this);
		}
	}
}
