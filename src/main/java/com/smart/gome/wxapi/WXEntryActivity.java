/*
 * Registers with the WeChat API, passes the launching intent to it and, if WeChat is installed,
 * shares a web page link to the timeline. The link's URL ends with the current user's mobile
 * number, or with their email when the mobile is empty. Without WeChat it shows a toast and
 * closes. onResume closes the activity on its second resume, and onResp closes it through doFinish
 * for every response code.
 */
package com.smart.gome.wxapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Counts resumes: 0 before the first resume, 1 after it, and back to 0 when the second resume
	 * finishes the activity.
	 */
	private int count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = WxUtils.registWxApi(this);
		api.handleIntent(getIntent(), this);
		if (api.isWXAppInstalled()) {
			String key_id = eaApp.getCurUser().getMobile();
			if (TextUtils.isEmpty(key_id)) key_id = eaApp.getCurUser().getEmail();
			String title = WXEntryActivity.this.getResources().getString(R.string.share_choujiang_des);
			String url = WXEntryActivity.this.getResources().getString(R.string.share_choujiang_url) + key_id;
			WxUtils.sendWWeb(this, title, url, SendMessageToWX.Req.WXSceneTimeline);
		} else {
			this.showToastMessage(R.string.weixin_toast, Toast.LENGTH_SHORT);
			WXEntryActivity.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume happens on launch; the second one means the user came back from WeChat
		if(count==0) {
			count++;
		}else if(count==1){
			count = 0;
			finish();
		}
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void initMessageHandler() {

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Every error code, including success, leads to doFinish, so the cases differ only by
		// name.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				doFinish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				doFinish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				doFinish();
				break;
			default:
				doFinish();
				break;
		}
	}

}
