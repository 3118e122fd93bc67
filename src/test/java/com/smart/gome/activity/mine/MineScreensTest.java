/*
 * Each test signs a new mobile number in through MineRun.signedInMineTab, opens one screen from
 * the Mine tab, and checks it against the server held in the static field. That server is shared
 * by all tests, so numbers come from MineRun.newMobile, and checks on server lists look for the
 * test's own entries or compare counts taken before and after. Screens that load over the network
 * are waited for with AppRun.await, and screens opened by a click are taken with AppRun.startNext.
 */
package com.smart.gome.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.user.MemberCenterActivity;
import com.smart.gome.base.WebBrowseActivity;
import com.smart.gome.stub.AppServerStandIn;
import com.smart.gome.view.CustomWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The screens the Mine tab opens. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    private static AppServerStandIn server;

    @BeforeClass
    public static void standIn() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void memberCentreMarksTodaysSignIn() throws Exception {
        MainActivity main = MineRun.signedInMineTab(MineRun.newMobile());
        MineRun.mineView(main).findViewById(R.id.my_infomation_integral_layout).performClick();
        MemberCenterActivity centre = (MemberCenterActivity) AppRun.startNext(main);
        // The count reads 1 once the centre has loaded this month's sign-ins; a new account has
        // only the sign-in done by signedInMineTab.
        assertTrue(AppRun.await(() -> "1".equals(MineRun.text(centre.getWindow().getDecorView(), R.id.member_center_signin_sum))));
        GridView days = (GridView) centre.findViewById(R.id.gome_calendar_view_grid);
        Calendar today = Calendar.getInstance();
        // Every cell of the grid is checked: only the cell for today shows the mark, and every
        // other cell has it INVISIBLE.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Calendar day = Calendar.getInstance();
            day.setTime((Date) days.getAdapter().getItem(i));
            boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            View cell = days.getAdapter().getView(i, null, days);
            assertEquals("day " + day.getTime(), isToday ? View.VISIBLE : View.INVISIBLE,
                    cell.findViewById(R.id.gome_calendar_date_make).getVisibility());
        }
        // the rows end with the week of the month's last day
        Calendar last = Calendar.getInstance();
        // With rows of seven cells, the item at count - 7 starts the last row; its month must be
        // the current one, so no row lies wholly after this month.
        last.setTime((Date) days.getAdapter().getItem(days.getAdapter().getCount() - 7));
        assertEquals(today.get(Calendar.MONTH), last.get(Calendar.MONTH));
        // The centre shows 5 points for this account after its sign-in.
        assertEquals("5", MineRun.text(centre.getWindow().getDecorView(), R.id.my_infomation_integral));

        centre.findViewById(R.id.img_common_top_rightImg).performClick(); // the member rules page
        WebBrowseActivity rules = (WebBrowseActivity) AppRun.startNext(centre);
        assertEquals("会员说明", MineRun.text(rules.getWindow().getDecorView(), R.id.txt_common_top_titleTv));
        CustomWebView page = (CustomWebView) rules.findViewById(R.id.browseWebView);
        // The rules page URL must end with the "env=prod" query and the "#android" fragment.
        assertTrue(shadowOf(page.getSystemWebView()).getLastLoadedUrl().endsWith("vip_explain.html?env=prod#android"));
    }

    @Test
    public void onlyAnOpenablePrizeBoxOpensAndAddsItsPoints() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        // two more sign-in days this month: three days open the first box
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        // Picks the first two days of the month other than today: on the 1st they are the 2nd and
        // 3rd, on the 2nd the 1st and 3rd, otherwise the 1st and 2nd. With today's sign-in that
        // makes three days.
        for (int d = 1, added = 0; added < 2; d++) {
            if (d != today) {
                day.set(Calendar.DAY_OF_MONTH, d);
                // Each day is sent to the server as an eight-digit yyyyMMdd string.
                server.addSignDay(mobile, new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
                added++;
            }
        }
        MineRun.mineView(main).findViewById(R.id.my_infomation_gome_money_layout).performClick();
        MemberCenterActivity centre = (MemberCenterActivity) AppRun.startNext(main);
        View screen = centre.getWindow().getDecorView();
        assertTrue(AppRun.await(() -> "3".equals(MineRun.text(screen, R.id.member_center_signin_sum))));

        // With three days signed, box 18 cannot open yet, so this click changes neither the points
        // nor its tag.
        centre.findViewById(R.id.member_center_treasure18).performClick(); // not openable yet
        centre.findViewById(R.id.member_center_treasure8).performClick();
        // Only box 8 adds points: both the shown total and the server's integral reach 25.
        assertTrue(AppRun.await(() -> "25".equals(MineRun.text(screen, R.id.my_infomation_integral))));
        assertEquals(25, server.user(mobile).integral);
        // The tags hold each box's state after the clicks: 2 for the opened box 8, 1 for box 18.
        assertEquals(2, centre.findViewById(R.id.member_center_treasure8).getTag());
        assertEquals(1, centre.findViewById(R.id.member_center_treasure18).getTag());
    }

    @Test
    public void operationRecordsListTheDevicesOperation() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        // the user's air conditioner is bound and switched on (as the add-device and device screens do)
        String session = server.sessionOf(mobile);
        // The bind and operate calls go straight to the server with the user's session, in the
        // form the device screens send.
        AppRun.call("device/bind", "{\"sessionId\":\"" + session + "\",\"gid\":\"hekt01\",\"did\":\"AC-7\"}");
        AppRun.call("device/operate", "{\"sessionId\":\"" + session
                + "\",\"gid\":\"hekt01\",\"did\":\"AC-7\",\"data\":[{\"dvid\":0,\"value\":1}]}");

        MineRun.click(MineRun.mineView(main), main.getString(R.string.mine_operation_record));
        OperationRecordActivity records = (OperationRecordActivity) AppRun.startNext(main);
        ListView list = (ListView) records.findViewById(R.id.listview);
        // The list fills asynchronously, so the test waits for an adapter holding two items.
        assertTrue(AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("AC-7", MineRun.text(newest, R.id.txt_name));
        // Setting dvid 0 to 1 on AC-7 is listed as "打开", with the did shown as the name.
        assertEquals("打开", MineRun.text(newest, R.id.txt_record));
    }

    @Test
    public void pushMessageShowsInMyMessages() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        View mine = MineRun.mineView(main);
        // a custom message as the push service hands it to the app
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "Your washer has finished")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"op\":\"normalMsg\",\"time\":\"2026-12-17 08:00:00\"}");
        // The broadcast is limited to the app's package. It carries the text in EXTRA_MESSAGE and
        // a JSON EXTRA_EXTRA whose "time" the inbox shows.
        main.sendBroadcast(push);
        // The dot on the Mine tab appears once the message has been received.
        assertTrue(AppRun.await(() -> mine.findViewById(R.id.new_information_point).getVisibility() == View.VISIBLE));

        MineRun.click(mine, main.getString(R.string.mine_my_infomation));
        // Opening the inbox hides the dot at once, before the inbox screen is taken.
        assertEquals(View.GONE, mine.findViewById(R.id.new_information_point).getVisibility());
        MyInfomationActivity inbox = (MyInfomationActivity) AppRun.startNext(main);
        ListView list = (ListView) inbox.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Your washer has finished", MineRun.text(row, R.id.txt_msg));
        assertEquals("2026-12-17 08:00:00", MineRun.text(row, R.id.txt_time));

        // After clearing, a newly started inbox holds only its footer and shows the empty-inbox
        // tip.
        MineRun.click(inbox.getWindow().getDecorView(), main.getString(R.string.mine_clear_record));
        MyInfomationActivity reopened = AppRun.start(MyInfomationActivity.class, new Intent());
        ListView empty = (ListView) reopened.findViewById(R.id.listview);
        assertEquals(1, empty.getAdapter().getCount()); // only the footer
        assertTrue(AppRun.texts(reopened).contains(main.getString(R.string.mine_my_infomation_tip)));
    }

    @Test
    public void feedbackReachesTheStandIn() throws Exception {
        String mobile = MineRun.newMobile();
        MainActivity main = MineRun.signedInMineTab(mobile);
        MineRun.click(MineRun.mineView(main), main.getString(R.string.mine_feedback));
        FeedbackActivity feedback = (FeedbackActivity) AppRun.startNext(main);
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("Please add a night mode");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRun.await(feedback::isFinishing));
        List<String> got = new ArrayList<>();
        // The server's list holds every test's feedback, so the check looks for this account's
        // entry rather than a count; got is printed if it fails.
        for (AppServerStandIn.Feedback f : server.feedback()) {
            got.add(f.account + ": " + f.message);
        }
        assertTrue(got.toString(), got.contains(mobile + ": Please add a night mode"));
    }

    @Test
    public void emptyFeedbackOrBadPhoneShowsTheScreensPromptAndSendsNothing() throws Exception {
        MainActivity main = MineRun.signedInMineTab(MineRun.newMobile());
        // The count is taken first, and both refused submits below must leave it unchanged.
        int sent = server.feedback().size();
        MineRun.click(MineRun.mineView(main), main.getString(R.string.mine_feedback));
        FeedbackActivity signedIn = (FeedbackActivity) AppRun.startNext(main);
        // Submitting an empty message shows the feedback error toast.
        signedIn.findViewById(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.mine_feedback_error), ShadowToast.getTextOfLatestToast());

        // signed out, the screen asks for a valid mobile number first
        MineRun.mineView(main).findViewById(R.id.btn_exit).performClick();
        MineRun.click(MineRun.mineView(main), main.getString(R.string.mine_feedback));
        FeedbackActivity signedOut = (FeedbackActivity) AppRun.startNext(main);
        ((EditText) signedOut.findViewById(R.id.edit_feedback)).setText("Hello");
        ((EditText) signedOut.findViewById(R.id.edit_phone_num)).setText("12345");
        signedOut.findViewById(R.id.btn_submit).performClick();
        assertEquals(main.getString(R.string.register_mobile_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.feedback().size());
    }

    @Test
    public void helpRateAndAboutOpenTheirPages() throws Exception {
        MainActivity main = MineRun.signedInMineTab(MineRun.newMobile());
        View mine = MineRun.mineView(main);

        MineRun.click(mine, main.getString(R.string.mine_help));
        WebBrowseActivity help = (WebBrowseActivity) AppRun.startNext(main);
        assertEquals("帮助", MineRun.text(help.getWindow().getDecorView(), R.id.txt_common_top_titleTv));
        CustomWebView page = (CustomWebView) help.findViewById(R.id.browseWebView);
        // The help page loads a fixed server URL.
        assertEquals("https://app.example:8445/content/help", shadowOf(page.getSystemWebView()).getLastLoadedUrl());

        MineRun.click(mine, main.getString(R.string.mine_rate_app));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), market.getData());

        MineRun.click(mine, main.getString(R.string.mine_about));
        Activity about = AppRun.startNext(main);
        List<String> texts = AppRun.texts(about);
        // The about screen lists the app name and "V1.0"; texts is printed if the check fails.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.app_name)) && texts.contains("V1.0"));
        assertNotNull(about.findViewById(R.id.common_top_layout));
    }
}
