/*
 * Stand-in for the JPush client SDK (not available). There is no push service: nothing is
 * registered and no message ever arrives. The broadcast actions and extras are the names the
 * app's receiver listens for. Stopping, resuming and setting the alias do nothing; an alias
 * callback is never answered. getUdid() is null (the app then uses the device id) unless
 * a run or test sets one with setUdid().
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static String udid;

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}

	public static String getUdid(Context context) {
		return udid;
	}

	public static void setUdid(String id) {
		udid = id;
	}
}
