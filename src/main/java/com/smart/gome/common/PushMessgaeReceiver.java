/*
 * Handles JPush broadcasts. A custom message is parsed from its extra JSON and given the message
 * body. It is stored under the current account, adds one to the unread counter, triggers an app
 * broadcast, and ends as a system notification that opens MyInfomationActivity with that JSON.
 * Tapping a JPush notification opens the same activity with the alert text, and
 * received-notification broadcasts are ignored.
 */
package com.smart.gome.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.json.push.JsonPushRetInfo;
import com.cyroza.vo.json.push.PushInfoVO;
import com.smart.gome.R;
import com.smart.gome.activity.mine.MyInfomationActivity;
import com.smart.gome.controller.push.PushInfoController;

public class PushMessgaeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Notifications that JPush shows itself need no handling here.
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

			// Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
			Intent mIntent = new Intent(context, MyInfomationActivity.class);
			mIntent.putExtra("PUSH_MESSAGE", bundle.getString(JPushInterface.EXTRA_ALERT));
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}

	}

	// store the custom message, announce it and show a notification for it
	private void processCustomMessage(Context context, Bundle bundle) {
		// Any failure, such as a missing or unparsable extra, is printed and aborts the rest, so
		// nothing is stored and no notification appears.
		try {
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

			// The message body replaces the msg field, and the re-serialised JSON is both the
			// stored record and the extra passed to the activity.
			JsonPushRetInfo mPushRetInfo = JsonUtil.readObjectFromJson(extra, JsonPushRetInfo.class);
			mPushRetInfo.setMsg(msg);
			String json = JsonUtil.writeObjectToJson(mPushRetInfo);

			PushInfoController mPushInfoController = new PushInfoController(context);
			PushInfoVO mPushInfoVO = new PushInfoVO();

			Intent intent = new Intent(context, MyInfomationActivity.class);
			intent.putExtra("PUSH_MESSAGE", json);

			if ("applyAuthority".equals(mPushRetInfo.getSound())
					|| "getAuthority".equals(mPushRetInfo.getSound())
					|| "coAlert".equals(mPushRetInfo.getSound())
					|| "timerExcute".equals(mPushRetInfo.getSound())
					|| "roomInflow".equals(mPushRetInfo.getSound())
					|| "exception".equals(mPushRetInfo.getSound())
					|| "doorContactOpen".equals(mPushRetInfo.getSound())
					|| "lockOpen".equals(mPushRetInfo.getSound())
					|| "profileOpen".equals(mPushRetInfo.getSound())
					|| "sos".equals(mPushRetInfo.getSound())
					|| "powerLow".equals(mPushRetInfo.getSound())
					|| "gasAlert".equals(mPushRetInfo.getSound())
					|| !"smokeAlert".equals(mPushRetInfo.getSound())) {

			}

			PreferenceUtil mPreferenceUtil = new PreferenceUtil(context);
			mPushInfoVO.setPushinfo(json);

			// The account key falls back from mobile to email to username; e.g. empty mobile and
			// email "a@b" store the record under "a@b".
			String username = mPreferenceUtil.getLoginInfo().getMobile();
			if (TextUtils.isEmpty(username)) {
				username = mPreferenceUtil.getLoginInfo().getEmail();
			}
			if (TextUtils.isEmpty(username)) {
				username = mPreferenceUtil.getLoginInfo().getUsername();
			}

			mPushInfoVO.setUsername(username);
			mPushInfoController.insert(mPushInfoVO);
			// Increments the stored unread count, then broadcasts ACTION_NEW_INFO so listening
			// screens can refresh.
			mPreferenceUtil.saveMyInfoNum(mPreferenceUtil.getMyInfoNum() + 1);
			Intent infoIntent = new Intent();
			infoIntent.setAction("com.smart.gome.action.ACTION_NEW_INFO");
			context.sendBroadcast(infoIntent);

			final long when = System.currentTimeMillis();

			PendingIntent contentIntent = null;
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The current time cast to int serves as request code, so separate notifications
				// usually get separate PendingIntents; FLAG_UPDATE_CURRENT replaces the extras on
				// an existing match.
				contentIntent = PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			Bitmap btm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

			@SuppressWarnings("deprecation")
			Notification notification = new Notification.Builder(context).setWhen(when).setContentTitle(title).setContentText(msg)
					.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).setLargeIcon(btm).getNotification();
			// Raises the count on this new notification from 0 to 1.
			notification.number++;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// Tapping the notification removes it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id comes from the JSON hash, or the message hash if the JSON is null, masked to
			// 0..32767; e.g. hash -1 gives 32767. Identical JSON yields the same id, so it
			// replaces the earlier notification.
			int id = json == null ? msg.hashCode() : json.hashCode();
			id = id & 0x7FFF;// 保证通知id为较小的非负数
			mNotificationManager.notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
