/* Stand-in for the iFlytek speech SDK (not available): told when a recognizer is ready. */
package com.iflytek.cloud;

public interface InitListener {
	/** code 0 means success */
	void onInit(int code);
}
