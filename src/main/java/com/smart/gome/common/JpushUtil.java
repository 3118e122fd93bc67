/*
 * Wraps push-service stop, resume and alias binding, using the identifier from
 * NetWorkUtil.getPhoneInfo as the alias.
 */
package com.smart.gome.common;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JpushUtil {

	private static String USER_ENS = "USER_ENS";

	public static String getEns(Context context) {
		String ens = NetWorkUtil.getPhoneInfo(context);
		return ens;
	}

	public static void jpushStop(Context context) {
		JPushInterface.stopPush(context);
	}

	public static void jpushResume(Context context,String ens) {
		Log.i(USER_ENS, "USER_ENS " + "ens:" + ens);
		JPushInterface.resumePush(context);
		// The alias result arrives later in gotResult and is only logged, so a failed binding is
		// not retried here.
		JPushInterface.setAlias(context, ens, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Log.i(USER_ENS, "USER_ENS "+": " + responseCode + " " + alias + "  "
						+ tags);

			}
		});
	}

}
