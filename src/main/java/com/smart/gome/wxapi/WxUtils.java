/*
 * Builds WeChat share requests and sends them through one static IWXAPI handle. registWxApi
 * creates and registers that handle and has to run before sendWText or sendWWeb, since both send
 * through it. Each sender wraps its content in a WXMediaMessage with a drawable thumbnail
 * converted by Util.bmpToByteArray. It tags the request with a transaction id made of the type
 * name plus the current time in milliseconds, then sends it to the given scene.
 */
package com.smart.gome.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.smart.gome.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxUtils {

	public final static String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WeChat_SECRET = "YOUR_WECHAT_SECRET";

	/**
	 * Each registWxApi call overwrites this handle, and the send methods use the one registered
	 * last; before any registration it is null and sending throws NullPointerException.
	 */
	private static IWXAPI api;
	
	public static IWXAPI registWxApi(Context context){
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		return api;
	}
	
	public static void sendWText(Context context,String text,int scene){
		String type = "text";
		// 初始化一个WXTextObject对象，填写分享的文本内容
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		// Text messages take the app name as title and repeat the shared text as description.
		msg.title = context.getResources().getString(R.string.app_name);
		msg.description = text;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		msg.mediaObject = textObj;

		//構造一個Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// type is never null here, so the id is "text" followed by the millisecond clock digits;
		// two sends in the same millisecond get equal ids.
		req.transaction = (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;

		 //調用api接口發送數據到微信
		api.sendReq(req);	
	}
	
	public static void sendWWeb(Context context,String title,String url,int scene){
		String type = "webpage";
		// 初始化一個WXWebpageObject對象，填寫url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		// 用WXWebpageObject對象初始化一個WXMediaMessage对象，填寫标题
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),R.drawable.share_img);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		msg.mediaObject = webpage;

		//構造一個Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Same id scheme with the prefix "webpage".
		req.transaction = (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;

		 //調用api接口發送數據到微信
		api.sendReq(req);	
	}
}
