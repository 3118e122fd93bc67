/*
 * Stand-in for the WeChat open SDK (not available). There is no WeChat app to talk to:
 * isWXAppInstalled() is false unless a run or test calls setWXAppInstalled(true). Once it is
 * "installed", sendReq keeps each request it is sent (sent() gives them, as a run would read what
 * WeChat got) and accepts it, as an installed app does; without it nothing is kept and sendReq
 * answers false. handleIntent finds nothing to hand on.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static boolean wxAppInstalled;
	private static final List<BaseReq> sent = new ArrayList<>();

	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	/** the requests WeChat got, oldest first */
	public static synchronized List<BaseReq> sent() {
		return new ArrayList<>(sent);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (WXAPIFactory.class) {
					if (wxAppInstalled) {
						sent.add(req);
					}
					return wxAppInstalled;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
