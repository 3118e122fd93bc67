/*
 * Wraps a system WebView with an error layout, a URL-permission layout and a progress bar, and
 * routes all page events through the two inner client classes. A page start sets a flag, a load
 * error sets another, and onProgressChanged at 100% turns those flags into isReceivedError. It
 * then swaps the error layout and the WebView, notifies the listener and resets the flags for the
 * next load. JavaScript prompts are answered by the attached JsCallJava, and links with special
 * schemes are handed to intents or helper singletons instead of being loaded.
 */
package com.smart.gome.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.library.util.h5.js.JsCallJava;
import com.smart.gome.R;
import com.smart.gome.base.WebBrowseActivity;
import com.smart.gome.common.h5.ShopHTML;
import com.smart.gome.common.h5.TalkingDataHTML;

import java.io.File;

public class CustomWebView extends LinearLayout {
	private final static String TAG = "CustomWebView";
	private WebView systemWebView;
	private LinearLayout customWebViewErrorLayout;
	private Button customWebViewReloadBtn;
	private LinearLayout urlPermissionLayout;
	private TextView urlPermissionText;
	private ProgressBar progressbar;
	// 页面开始加载或出错后置位，进度到100%时据此判断加载结果
	private volatile boolean callStartPageOrReceivedError;
	/**
	 * Set by onReceivedError during the current load; read when progress reaches 100% and in
	 * onReceivedTitle, then reset at 100%.
	 */
	private volatile boolean callReceivedError;

	private boolean allowShowErrorUi = true;
	/**
	 * When true, links to a different URL open in a new WebBrowseActivity, and the reload button
	 * re-loads the current URL instead of calling reload().
	 */
	private boolean openNewWindow;

	private JsCallJava mJsCallJava = null;

	private ICustomWebViewListener customWebViewListener;

	private boolean isProgressShow = true;

	/**
	 * 当前页面是否加载异常
	 */
	private volatile boolean isReceivedError;

	/**
	 * Cancelled and cleared once progress reaches 100%.
	 */
	private Dialog loadingDialog;

	public interface ICustomWebViewListener {
		public void onOverrideUrlLoading(WebView view, String url);

		public void onReceivedTitle(WebView view, String title);
	}

	public boolean isAllowShowErrorUi() {
		return allowShowErrorUi;
	}

	public void setAllowShowErrorUi(boolean allowShowErrorUi) {
		this.allowShowErrorUi = allowShowErrorUi;
	}

	public CustomWebView(Context context) {
		this(context, null);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		allowShowErrorUi = true;
		LayoutInflater.from(context).inflate(R.layout.customwebview, this, true);
		initView(context);
	}

	public void loadUrl(String url) {
		if (checkUrlPermission(url)) {
			systemWebView.loadUrl(url);
		} else {
			urlPermissionText.setText(url);
			showUrlPermissionLayout();
		}
	}

	public boolean isOpenNewWindow() {
		return openNewWindow;
	}

	public void setJsCallJava(JsCallJava jsCallJava) {
		this.mJsCallJava = jsCallJava;
	}

	public void setOpenNewWindow(boolean openNewWindow) {
		this.openNewWindow = openNewWindow;

	}

	/**
	 * 用户自行设置是否需要显示Progress Bar
	 * 
	 * @param isShow
	 *            是/否
	 */
	public void setIsShowProgressBar(boolean isShow) {
		isProgressShow = isShow;
	}

	public void setCustomWebViewListener(ICustomWebViewListener listener) {
		customWebViewListener = listener;
	}

	/**
	 * Must run after the layout is inflated, since every field here comes from findViewById on the
	 * inflated children.
	 */
	@SuppressLint("AddJavascriptInterface")
	private void initView(final Context context) {
		systemWebView = (WebView) findViewById(R.id.systemWebView);
		customWebViewErrorLayout = (LinearLayout) findViewById(R.id.custom_webview_error_layout);
		customWebViewReloadBtn = (Button) findViewById(R.id.custom_webview_reload_btn);
		urlPermissionLayout = (LinearLayout) findViewById(R.id.url_permission_layout);
		urlPermissionText = (TextView) findViewById(R.id.url_permission_text);
		progressbar = (ProgressBar) findViewById(R.id.progress);

		// In a layout preview only the views are looked up; no settings or clients are installed.
		if (systemWebView.isInEditMode()) {
			return;
		}

		// An exception from any setting skips all settings after it, because the empty catch is
		// around the whole block.
		try {
			WebSettings webSettings = systemWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
			webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setNeedInitialFocus(false);
			webSettings.setSaveFormData(false);

			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);

			webSettings.setDatabaseEnabled(true);

			// 允许访问文件
			webSettings.setAllowFileAccess(true);

			systemWebView.setHorizontalScrollBarEnabled(false);// 是否显示水平滚动条
			systemWebView.setVerticalScrollBarEnabled(false);
			systemWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// The app cache goes to the external cache dir, or to the internal cache dir when
			// external storage gives null.
			File cacheFile = systemWebView.getContext().getExternalCacheDir();
			if (cacheFile == null)
				cacheFile = systemWebView.getContext().getCacheDir();
			webSettings.setAppCachePath(cacheFile.getAbsolutePath());

			webSettings.setAllowContentAccess(true); // 是否可访问Content
														// Provider的资源，默认值
														// true
			if (android.os.Build.VERSION.SDK_INT >= 16)
				webSettings.setAllowUniversalAccessFromFileURLs(true);
			// 设置 User-Agent
			webSettings.setUserAgentString(webSettings.getUserAgentString()+ " gomeSmart");
		} catch (Exception e) {
		}
		// Consuming every long click stops the WebView's default long-press handling.
		systemWebView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		systemWebView.setWebViewClient(new WebViewClientEx());
		systemWebView.setWebChromeClient(new WebChromeClientEx());

		// 重新加载按钮
		customWebViewReloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// In new-window mode, loading getUrl() again replaces reload().
				if (isOpenNewWindow()) {
					systemWebView.loadUrl(systemWebView.getUrl());
				} else {
					systemWebView.reload();
				}
			}
		});

		// Clears any history so that the first loaded page is the first entry.
		systemWebView.clearHistory();

		// The interface is removed only below API level 17; any failure is ignored.
		try {
			if (android.os.Build.VERSION.SDK_INT < 17)
				systemWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		} catch (Exception e) {
		}
	}

	/**
	 * Tracks load progress to inject the JsCallJava bridge once per load and to settle the error
	 * or normal state at 100%.
	 */
	public class WebChromeClientEx extends WebChromeClient {

		/**
		 * Reset whenever progress is 25 or less, so the preload script is injected again on the
		 * next page.
		 */
		private boolean isJsLoaded = false;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.i(TAG, "onReceivedTitle:" + title);
			super.onReceivedTitle(view, title);

			if (customWebViewListener != null && !TextUtils.isEmpty(view.getUrl())
					&& !view.getUrl().endsWith("//" + title)) {
				// After a load error the listener gets an empty title instead of the error page's
				// title.
				if (isReceivedError || callReceivedError) {
					customWebViewListener.onReceivedTitle(view, "");
				} else {
					customWebViewListener.onReceivedTitle(view, title);
				}

			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The alert is confirmed at once and shown as a toast, so the page never waits on a
			// dialog.
			result.confirm();
			Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT)
					.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Prompts are the JavaScript-to-Java channel: the value of mJsCallJava.call is the
			// prompt's return value; returning true always suppresses the native prompt dialog.
			if (CustomWebView.this.mJsCallJava != null) {
				result.confirm(CustomWebView.this.mJsCallJava.call(view,
						message));
			} else {
				result.cancel();
			}
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Log.i(TAG, "onProgressChanged: " + view.getUrl() + ":" + newProgress);
			// Example: progress 10, 30, 60 injects the preload script once at 30; a later value of
			// 25 or less arms it again.
			if (newProgress <= 25) {
				isJsLoaded = false;
			} else if (!isJsLoaded && newProgress >= 25
					&& CustomWebView.this.mJsCallJava != null) {
				isJsLoaded = true;
				CustomWebView.this.systemWebView
						.loadUrl(CustomWebView.this.mJsCallJava
								.getPreloadInterfaceJS());
			}
			// The bar is made visible on the first update and hidden 100 ms after 100%.
			if (isProgressShow) {
				// 进度条
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}

			// 100% is the only point where the load outcome is applied and the per-load flags are
			// reset.
			if (newProgress == 100) {
				// 进度条 100% 清空
				if (isProgressShow) {
					CustomWebView.this.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressbar.setVisibility(View.GONE);
						}
					}, 100);
				}

				// Skipped if no page start was recorded, for example when only about:blank loaded.
				if (callStartPageOrReceivedError) {
					isReceivedError = callReceivedError;
					Log.i(TAG, isReceivedError ? "加载异常" : "加载正常");

					// The error layout replaces the WebView only when error UI is allowed;
					// otherwise the previous visibility stays.
					if (isReceivedError && isAllowShowErrorUi()) {
						customWebViewErrorLayout.setVisibility(View.VISIBLE);
						systemWebView.setVisibility(View.GONE);
					}

					if (!isReceivedError) {
						customWebViewErrorLayout.setVisibility(View.GONE);
						systemWebView.setVisibility(View.VISIBLE);
					}

					// The listener's onOverrideUrlLoading fires only after a successful load with
					// a non-empty URL.
					if (!isReceivedError && customWebViewListener != null
							&& !TextUtils.isEmpty(systemWebView.getUrl())) {
						customWebViewListener.onOverrideUrlLoading(view,
								systemWebView.getUrl());
					}
				}
				// Exceptions while cancelling the dialog are ignored so that the flag reset below
				// still runs.
				try {
					if (loadingDialog != null) {
						loadingDialog.cancel();
						loadingDialog = null;
					}
				} catch (Exception ex) {
				}
				// Resetting both flags here starts the next load from a clean state.
				callReceivedError = false;
				callStartPageOrReceivedError = false;
			}
		}
	}

	public WebView getSystemWebView() {
		return systemWebView;
	}

	public boolean isReceivedError() {
		return isReceivedError;
	}

	public void enabledSwipeRefresh(boolean enabled) {
	}

	/**
	 * Records page starts and errors for the 100% check and routes special-scheme links away from
	 * the WebView.
	 */
	private class WebViewClientEx extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:" + url);
			// about:blank, such as an empty page load, does not count as a page start.
			if (!"about:blank".equals(url))
				callStartPageOrReceivedError = true;

			// Below API level 19 images are held back during loading and turned on again in
			// onPageFinished.
			if (Build.VERSION.SDK_INT >= 19) {
				systemWebView.getSettings().setLoadsImagesAutomatically(true);
			} else {
				systemWebView.getSettings().setLoadsImagesAutomatically(false);
			}

			try {
				view.removeJavascriptInterface("accessibility");
				view.removeJavascriptInterface("accessibilityTraversal");
			} catch (Exception e) {
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 只在加载完成后
			if (!systemWebView.getSettings().getLoadsImagesAutomatically()) {
				// Re-enables images that onPageStarted held back on older API levels.
				systemWebView.getSettings().setLoadsImagesAutomatically(true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i(TAG, "onReceivedError2 start" + errorCode + ":" + description + " : " + failingUrl);

			// 避免显示Chrome错误页面
			view.loadDataWithBaseURL(null, "", "text/html", "UTF-8", failingUrl);
			// The empty-page load above replaces the built-in error page; this flag makes the 100%
			// check show the error layout.
			callReceivedError = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "loading: " + url);

			// Dial, mail and map links go to an ACTION_VIEW intent; with no matching app the link
			// is only logged, and it is still consumed.
			if (url.startsWith("tel:") || url.startsWith("mailto:")
					|| url.startsWith("geo:0,0?q=")) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "no activity for: " + url);
				}
				return true;
			} else if (url.startsWith("talkingdata")) {
				try {
					TalkingDataHTML.GetInstance().execute(view.getContext(),
							url, view);
				} catch (Exception ex) {
				}
				return true;
			} else if (url.startsWith("jfsc://")) {
				try {
					ShopHTML.GetInstance().execute(view.getContext(), url, view);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} else if (!checkUrlPermission(url)) {
				// Shows the blocked URL in the permission layout instead of loading it.
				urlPermissionText.setText(url);
				showUrlPermissionLayout();
				return true;
			} else if (isOpenNewWindow() && !TextUtils.isEmpty(view.getUrl())
					&& url.compareTo(view.getUrl()) != 0 && isOpenNewWindow()) {
				// 在新的页面中打开链接
				Intent intent = new Intent(view.getContext(),
						WebBrowseActivity.class);
				// The new activity gets the link in the "url" extra plus a "mapSearch" flag set to
				// true.
				intent.putExtra("mapSearch", true);
				intent.putExtra("url", url);
				view.getContext().startActivity(intent);
				return true;
			}
			// Returning false lets the WebView load every other link itself.
			return false;
		}

		// 证书校验失败时取消加载
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();
		}
	}

	/**
	 * Returns true for every URL, so the permission-layout branches in loadUrl and
	 * shouldOverrideUrlLoading are not reached.
	 */
	private boolean checkUrlPermission(String url) {
		return true;
	}

	public boolean isUrlPermissionLayoutVisible() {
		return urlPermissionLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the error layout but leaves the WebView's visibility unchanged.
	 */
	public void showUrlPermissionLayout() {
		urlPermissionLayout.setVisibility(View.VISIBLE);
		customWebViewErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * Restores the error layout or the WebView from the result of the last completed load.
	 */
	public void hideUrlPermissionLayout() {
		if (isReceivedError()) {
			customWebViewErrorLayout.setVisibility(View.VISIBLE);
			systemWebView.setVisibility(View.GONE);
		} else {
			systemWebView.setVisibility(View.VISIBLE);
			customWebViewErrorLayout.setVisibility(View.GONE);
		}
		urlPermissionLayout.setVisibility(View.GONE);
	}

}
