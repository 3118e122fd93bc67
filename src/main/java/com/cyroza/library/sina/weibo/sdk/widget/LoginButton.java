package com.cyroza.library.sina.weibo.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Button that starts the Weibo authorization when clicked. The activity hands the app's
 * AuthInfo and listener in with setWeiboAuthInfo and passes its onActivityResult through.
 */
public class LoginButton extends Button {

	private AuthInfo mAuthInfo;
	private WeiboAuthListener mAuthListener;
	private SsoHandler mSsoHandler;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener authListener) {
		mAuthInfo = authInfo;
		mAuthListener = authListener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mAuthInfo != null) {
			mSsoHandler = new SsoHandler((Activity) getContext(), mAuthInfo);
			mSsoHandler.authorize(mAuthListener);
		}
		return handled;
	}

	/**
	 * Hands the result of the authorization screen to the running authorization.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
