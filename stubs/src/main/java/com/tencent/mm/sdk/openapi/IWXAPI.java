/* Stand-in for the WeChat open SDK (not available): the link to the WeChat app. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** passes a request or answer carried by intent to handler; false when there is none */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
