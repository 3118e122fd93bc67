/* Stand-in for the WeChat open SDK (not available): a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
