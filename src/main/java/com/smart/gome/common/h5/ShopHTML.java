package com.smart.gome.common.h5;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.component.popwindow.H5Popup;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 处理HTML页面被触发的JS返回
 */
public class ShopHTML {
	
	/**
	 * volatile, so the double-checked lock in GetInstance never hands out a half-built instance.
	 */
	private static volatile ShopHTML talkingDataHTML = null;
	public static final String URL_PREFIX = "jfsc://";
	  
	public static ShopHTML GetInstance() {  
        
        if(talkingDataHTML == null) {   
            synchronized (ShopHTML.class) {  
                if(talkingDataHTML == null) {  
                	talkingDataHTML = new ShopHTML();  
                }  
            }  
        }  
        return talkingDataHTML;  
    }
	
	public void execute(Context context , String url , WebView webView) throws Exception {
		// Other URLs are ignored, so callers can pass every URL through here.
		if(!url.startsWith(URL_PREFIX)) {
			return ;
		}
		String jsonText = url.substring(URL_PREFIX.length());
		JSONObject jsonObj = new JSONObject(jsonText);
		String function = jsonObj.getString("functionName");
		if (!TextUtils.isEmpty(function)) {
			Method method = ShopHTML.class.getDeclaredMethod(function,
					JSONObject.class);
			this.context = context;
			try {
				method.invoke(talkingDataHTML, jsonObj);
			} finally {
				// Cleared in finally, so a throwing handler still leaves no context behind.
				this.context = null;
			}
		}
	}
	
	
	Context context = null;
	
	/**
	 * 关闭当前界面
	 */
	public void close(JSONObject jsonObj){
		if(context instanceof Activity){
			((Activity)context).finish();
		}
	}
	/**
	 * 重新登录
	 */
	public void relogin(JSONObject jsonObj){
		if(context instanceof BaseActivity){
			final BaseActivity activity = (BaseActivity)context;
			// Shows the logout dialog; dismissing it runs doFinish on the activity.
			H5Popup dialog = activity.showLogoutDialog(context.getString(
					R.string.tip_six));
			dialog.setOnDismissListener( new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					activity.doFinish();
				}
			});
		}
	}
}
