/*
 * Drives the app's push handling under Robolectric by sending it the broadcasts the JPush service
 * would send, then checks what the app stored, counted, notified and opened. Each test sets up
 * accounts through StandInAccount and sends a custom-message broadcast through pushArrives. It
 * reads the resulting notification from the shadowed NotificationManager and follows its content
 * intent into MyInfomationActivity, whose next started screen shows the message. The
 * access-request and added-user tests first make a server call and capture the JSON the server
 * pushes to one account, so the app receives that exact payload. The unread count and the stored
 * entries are read back through PreferenceUtil and PushInfoController.
 */
package com.smart.gome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.mine.MyInfomationActivity;
import com.smart.gome.activity.push.ReceiveAdduserActivity;
import com.smart.gome.activity.push.ReceiveApplyActivity;
import com.smart.gome.activity.push.ReceiveBackgroundActivity;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.controller.push.PushInfoController;
import com.smart.gome.stub.AppServerStandIn;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Push messages (the receiver, the detail screens) as the push service's broadcasts deliver them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs once before any test; the tests that need the returned server object get it again with
     * the same AppRun.server() call.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
    }

    /**
     * A text message is stored, counted unread (the Mine tab's red dot) and notified; the notification
     * opens its text. "My messages" of the Mine tab clears the count and lists it.
     */
    @Test
    public void textMessageIsStoredCountedNotifiedAndRead() throws Exception {
        // The account is signed in before the push arrives, because the stored entry is looked up
        // under this user's mobile below.
        StandInAccount user = StandInAccount.register().signInApp();
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.onIndicatorSelected(MainActivity.TAB_MINE);
        View redDot = main.findViewById(R.id.new_information_point);
        // The dot must start hidden, so its later VISIBLE state can only come from the push.
        assertEquals(View.GONE, redDot.getVisibility());

        // The extra is a JSON object whose op is normalMsg; its time field is the value the inbox
        // later lists beside the message text.
        pushArrives("{\"op\":\"normalMsg\",\"time\":\"2026-12-17 08:00:00\"}", "滤网该换了");
        PreferenceUtil prefs = new PreferenceUtil(AppRun.app());
        assertEquals(1, prefs.getMyInfoNum());
        assertEquals(1, new PushInfoController(AppRun.app()).getInfoList(user.mobile).size());
        assertEquals(View.VISIBLE, redDot.getVisibility());

        // get(0) needs at least one notification; with none it throws IndexOutOfBoundsException
        // instead of failing an assertion.
        Notification n = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification's PendingIntent is unwrapped to the Intent it would fire, so the test
        // starts that screen itself instead of simulating a tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyInfomationActivity.class.getName(), open.getComponent().getClassName());
        // MyInfomationActivity opened with that intent starts a further screen, and
        // AppRun.startNext returns it; that screen must be the text view.
        Activity text = AppRun.startNext(AppRun.start(MyInfomationActivity.class, open));
        assertEquals(ReceiveBackgroundActivity.class, text.getClass());
        assertTrue(AppRun.texts(text).contains("滤网该换了"));
        assertEquals(0, prefs.getMyInfoNum()); // opening it read it
        // The count is checked at once, but the dot on the already running main screen goes
        // through AppRun.await, allowing it to change after the count does.
        assertTrue(AppRun.await(() -> redDot.getVisibility() == View.GONE));

        main.findViewById(R.id.my_infomation).performClick();
        Activity inbox = AppRun.startNext(main);
        assertEquals(MyInfomationActivity.class, inbox.getClass());
        // The list of texts is the failure message, so a failed run shows what the inbox held.
        assertTrue(AppRun.texts(inbox).toString(), AppRun.texts(inbox).containsAll(Arrays.asList("滤网该换了", "2026-12-17 08:00:00")));
    }

    /** A notification the push service shows itself opens the inbox, which shows its alert text. */
    @Test
    public void openedPushNotificationShowsItsAlert() throws Exception {
        AppRun.start(MainActivity.class, new Intent());
        // Only EXTRA_ALERT is set and no extra JSON, so the inbox has to work from the alert text
        // alone.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // setPackage limits delivery to this app's own receivers.
        opened.setPackage(AppRun.app().getPackageName());
        opened.putExtra(JPushInterface.EXTRA_ALERT, "门锁已打开");
        AppRun.app().sendBroadcast(opened);
        // The condition is already true; the call only gives queued work, such as delivering the
        // broadcast, a chance to run before the started activity is read.
        AppRun.await(() -> true);
        // The receiver starts the inbox outside any activity, so the intent is read from the
        // application's shadow.
        Intent inbox = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyInfomationActivity.class.getName(), inbox.getComponent().getClassName());
        Activity text = AppRun.startNext(AppRun.start(MyInfomationActivity.class, inbox));
        assertEquals(ReceiveBackgroundActivity.class, text.getClass());
        assertTrue(AppRun.texts(text).contains("门锁已打开"));
    }

    /** An extra that is not JSON is dropped by the receiver: nothing stored, counted or notified. */
    @Test
    public void messageWhoseExtraIsNotJsonIsIgnored() throws Exception {
        StandInAccount user = StandInAccount.register().signInApp();
        // A key=value string is not JSON, so the receiver must store, count and notify nothing.
        pushArrives("op=normalMsg", "滤网该换了");
        assertEquals(0, new PreferenceUtil(AppRun.app()).getMyInfoNum());
        assertTrue(new PushInfoController(AppRun.app()).getInfoList(user.mobile).isEmpty());
        assertTrue(shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    /**
     * A second account asks for the admin's air conditioner; the server's push opens the request with
     * the applicant's photo, and "agree" makes the applicant a user of the device.
     */
    @Test
    public void agreedAccessRequestMakesTheApplicantAUser() throws Exception {
        // The app acts as the admin receiving the request, so only the admin binds the device and
        // signs in to the app.
        AppServerStandIn server = AppRun.server();
        StandInAccount admin = StandInAccount.register();
        // register gives a new mobile each time, so building the device id from it keeps ids
        // distinct between tests.
        String did = "ac1-" + admin.mobile;
        admin.bind("hekt01", did, "客厅空调", "客厅").signInApp();
        // A one-element array lets the lambda write the result; the listener keeps the latest JSON
        // pushed to the admin and leaves pushed[0] as it was for pushes to anyone else.
        String[] pushed = new String[1];
        server.setPushListener((account, json) -> pushed[0] = admin.mobile.equals(account) ? json : pushed[0]);
        // A 90x70 photo: showsPhoto later expects a bitmap 70 wide, the photo's height.
        StandInAccount applicant = StandInAccount.register().photo(90, 70);
        AppRun.call("device/user/apply", "{\"sessionId\":\"" + applicant.sessionId + "\",\"gid\":\"hekt01\",\"did\":\""
                + did + "\"}");
        assertNotNull("the server pushes the request to the admin", pushed[0]);

        AppRun.start(MainActivity.class, new Intent());
        // The captured server JSON becomes the extra; the English text asserted below differs from
        // the message string passed here, so the screen builds that text itself.
        pushArrives(pushed[0], applicant.mobile + "申请使用您的客厅空调");
        Notification n = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        MyInfomationActivity inbox = AppRun.start(MyInfomationActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        ReceiveApplyActivity apply = (ReceiveApplyActivity) AppRun.startNext(inbox);
        assertTrue(AppRun.texts(apply).toString(), AppRun.texts(apply).contains(applicant.mobile + " asks to use your 客厅空调"));
        // Awaited because the image may be set after the screen has opened.
        assertTrue("the applicant's photo", AppRun.await(() -> showsPhoto(apply, 70)));
        apply.findViewById(R.id.agree).performClick();
        assertTrue(AppRun.await(apply::isFinishing));
        List<AppServerStandIn.Device> devices = server.devicesOf(applicant.mobile);
        assertEquals(1, devices.size());
        // Agreeing leaves exactly one device for the applicant, on which the applicant's userId
        // maps to the stored value "02".
        assertEquals("02", devices.get(0).users.get(server.user(applicant.mobile).userId));
    }

    /** The user an admin adds gets a notice naming the admin and the device, with the admin's photo; reading it counts it read. */
    @Test
    public void addedUserIsToldWhoSharedWhichDevice() throws Exception {
        AppServerStandIn server = AppRun.server();
        // Here the admin uploads the photo, because the notice shows the sharer's picture, while
        // the added user is the one signed in.
        StandInAccount admin = StandInAccount.register().photo(90, 70);
        String did = "ac1-" + admin.mobile;
        admin.bind("hekt01", did, "客厅空调", "客厅");
        StandInAccount added = StandInAccount.register().signInApp();
        String[] pushed = new String[1];
        server.setPushListener((account, json) -> pushed[0] = added.mobile.equals(account) ? json : pushed[0]);
        AppRun.call("device/user/add", "{\"sessionId\":\"" + admin.sessionId + "\",\"mobile\":\"" + added.mobile
                + "\",\"gid\":\"hekt01\",\"did\":\"" + did + "\"}");
        assertNotNull("the server pushes the news to the added user", pushed[0]);

        AppRun.start(MainActivity.class, new Intent());
        pushArrives(pushed[0], admin.mobile + "把客厅空调分享给了您");
        PreferenceUtil prefs = new PreferenceUtil(AppRun.app());
        // One on arrival; it falls to 0 once the notice screen opens, before any button is
        // pressed.
        assertEquals(1, prefs.getMyInfoNum());
        Notification n = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Activity notice = AppRun.startNext(AppRun.start(MyInfomationActivity.class, shadowOf(n.contentIntent).getSavedIntent()));
        assertEquals(ReceiveAdduserActivity.class, notice.getClass());
        assertTrue(AppRun.texts(notice).toString(), AppRun.texts(notice).contains(admin.mobile + " added you as a user of 客厅空调"));
        assertTrue("the admin's photo", AppRun.await(() -> showsPhoto(notice, 70)));
        assertEquals(0, prefs.getMyInfoNum());
        notice.findViewById(R.id.ok).performClick();
        // Checked without await: the screen must already be finishing right after the click.
        assertTrue(notice.isFinishing());
    }

    /** The screen's user picture is the round head cut from a downloaded photo of that height. */
    private static boolean showsPhoto(Activity screen, int height) {
        // A width equal to the requested height means the picture was cut to a square of the
        // photo's smaller side: a 90x70 upload gives 70. Any other drawable type, or none, yields
        // false, so await keeps polling.
        Drawable d = ((ImageView) screen.findViewById(R.id.user_img)).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == height;
    }

    /** The push service's broadcast of a custom message, as the manifest receiver gets it. */
    private static void pushArrives(String extra, String message) throws InterruptedException {
        // The extra is passed on unchanged, so callers can send JSON or a string that is not JSON;
        // the title is the same fixed value for every message.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.setPackage(AppRun.app().getPackageName());
        push.putExtra(JPushInterface.EXTRA_TITLE, "Smart home");
        push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        AppRun.app().sendBroadcast(push);
        AppRun.await(() -> true);
    }
}
