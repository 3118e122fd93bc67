/* Stand-in for the Tencent QQ connect SDK (not available): receives the outcome of a call. */
package com.tencent.tauth;

public interface IUiListener {
	/** response is a JSONObject */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
