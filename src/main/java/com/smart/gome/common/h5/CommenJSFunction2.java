/*
 * Static helpers that an H5 page's JavaScript bridge can call, each given the WebView and acting
 * on the Activity that hosts it: opening native screens, handing a url back as an activity result
 * and finishing, showing a toast, sending a remote-control key over UDP, or passing Bluetooth
 * settings to the host. Several methods cast the WebView's context to Activity or BaseH5Activity,
 * so the WebView must be created with such an Activity as its context, or a ClassCastException
 * follows.
 */
package com.smart.gome.common.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.activity.home.DeviceOperateActivity;
import com.smart.gome.activity.home.LuckyDrawActivity;
import com.smart.gome.base.BaseH5Activity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.base.WebBrowseActivity;
import com.smart.gome.common.PlayVideoActivity;
import com.smart.gome.common.ResourcesUtil;
import com.smart.gome.tvcontroller.UDPHelper;

public class CommenJSFunction2 {
	public static final String APP_ObjectName = "HtmlInteractUtil";

	/** 跳转到H5页面 **/
	public static void gotoPage(WebView webView, String url, String title) {
		Activity context = (Activity) webView.getContext();
		// Only the exact string "luck_draw.html" opens the native lucky-draw screen, and only for
		// a logged-in user; any other url, null included, goes to DeviceOperateActivity.
		if("luck_draw.html".equals(url)){
			if (EAApplication.getApplication().isLoginState()) {
				Intent intent = new Intent(context, LuckyDrawActivity.class);
				intent.putExtra(LuckyDrawActivity.PARAM_TITLE, title);
				webView.getContext().startActivity(intent);
			} else {
				Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT)
						.show();
			}
		}else {
			Intent intent = new Intent(context, DeviceOperateActivity.class);
			intent.putExtra("param_title", title);
			intent.putExtra("param_url", url);
			// Request code 5 is both put in the "REQUEST" extra and passed to
			// startActivityForResult; a page that later calls deviceState from the opened activity
			// supplies the RESULT_OK data that comes back under this code.
			intent.putExtra("REQUEST", 5);
			context.startActivityForResult(intent, 5);
			context.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/** 跳转到h5其它页面 **/
	public static void loadUrl(WebView webView, String url, String title) {
		Intent intent = new Intent(webView.getContext(), WebBrowseActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		webView.getContext().startActivity(intent);
	}

	/**
	 * 设备操作 - h5标记设备状态
	 * 
	 * @param url
	 *            返回给上一个界面的地址
	 */
	public static void deviceState(WebView webView, String url) {
		Activity context = (Activity) webView.getContext();
		Intent intent = new Intent();
		intent.putExtra("param_url", url);
		// The url goes under "param_url", the same key gotoPage uses. It is set before finish() so
		// the launching activity receives it in its result.
		context.setResult(Activity.RESULT_OK, intent);
		context.finish();
	}

	/** 播放视频 **/
	public static void playVideo(WebView webView, String url) {
		Context context = webView.getContext();
		Intent intent = new Intent(context, PlayVideoActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void popToRoot(WebView webView){
		Activity context = (Activity) webView.getContext();
		context.finish();
	}
	
	/** 显示提示框，无回调 **/
	public static void showAlert(WebView webView, String message,
			String cancelTitle, String title) {
		// Only the message is shown, as a short toast; cancelTitle and title are not used.
		Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 遥控器发送UDP消息
	 */
	public static void sendKey(WebView webView, int keyType) {
		EAApplication eaApp = EAApplication.getApplication();
		// Sends text such as "key:3" for keyType 3 to the value held in the current device's
		// extra; getCurDevice() must return a device here, or the call throws.
		UDPHelper.send(eaApp.getCurDevice().getExtra(), 10493, "key:" + keyType);
		ResourcesUtil.Vibrate(webView.getContext(), 100);
	}
	
	public static void setBlueteethDeviceSettings(WebView webView, String jsonInfo) {
		// The hosting activity must be a BaseH5Activity; it keeps the JSON string as given.
		BaseH5Activity context = (BaseH5Activity) webView.getContext();
		context.setParamBlueteeth(jsonInfo);
	}
	
	public static void log(WebView webView, String jsonInfo) {
		Log.i("H5", jsonInfo);
	}
}
