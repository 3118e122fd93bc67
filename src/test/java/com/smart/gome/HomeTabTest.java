package com.smart.gome;

import static com.smart.gome.HomeSession.row;
import static com.smart.gome.HomeSession.settle;
import static com.smart.gome.HomeSession.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.home.DeviceOperateActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.h5.CommenJSFunction2;
import com.smart.gome.stub.AppServerStandIn;
import com.smart.gome.stub.TvStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Home tab with a signed-in user whose devices are bound on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private static AppServerStandIn server;

    @BeforeClass
    public static void standIns() throws Exception {
        server = AppRun.server();
    }

    private static ListView list(MainActivity main) throws InterruptedException {
        ListView list = (ListView) main.findViewById(R.id.my_listview);
        assertTrue(settle(() -> list.getChildCount() > 1)); // rows beside the footer
        return list;
    }

    /** Both bound devices are listed under "All", each under its own place tab. */
    @Test
    public void listShowsBoundDevicesUnderTheirPlaces() throws Exception {
        HomeSession me = HomeSession.newUser().bind("hekt01", "ac-11", "Aircon", "Living room")
                .bind("hebx01", "fr-11", "Fridge", "Kitchen");
        MainActivity main = me.signedInMain().get();
        ListView list = list(main);
        List<String> shown = AppRun.texts(main);
        assertTrue(shown.containsAll(List.of("All", "Living room", "Kitchen", "Aircon-Living room", "Fridge-Kitchen")));

        GridView tabs = (GridView) main.findViewById(R.id.gridView);
        HomeSession.child(tabs, "Kitchen").findViewById(R.id.linear_type_item).performClick();
        assertTrue(settle(() -> row(list, "Aircon") == null));
        assertEquals("Online", state(list, "Fridge"));
    }

    /** A device bound elsewhere meanwhile shows after pulling the list down. */
    @Test
    public void pullDownReloadsTheList() throws Exception {
        HomeSession me = HomeSession.newUser().bind("hekt01", "ac-11p", "Aircon", "Living room");
        MainActivity main = me.signedInMain().get();
        ListView list = list(main);
        me.bind("hebx01", "fr-11p", "Fridge", "Kitchen");
        View pull = main.findViewById(R.id.pulltorefresh);
        long t = android.os.SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        assertTrue(settle(() -> row(list, "Fridge") != null));
    }

    /** A status message the device's topic gets on the broker turns that device offline on the list. */
    @Test
    public void statusMessageOnTheBrokerTurnsADeviceOffline() throws Exception {
        HomeSession me = HomeSession.newUser().bind("hekt01", "ac-61", "Aircon", "Living room")
                .bind("hebx01", "fr-61", "Fridge", "Kitchen");
        MainActivity main = me.signedInMain().get();
        ListView list = list(main);
        // the network comes up: 2 s later the app connects to the broker and subscribes its devices' topics
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(settle(() -> {
            AppRun.broker().publish("/deviceInfo/hebx01/fr-61", "{\"gid\":\"hebx01\",\"did\":\"fr-61\",\"online\":\"0\"}");
            return "Offline".equals(state(list, "Fridge"));
        }));
        assertEquals("Online", state(list, "Aircon"));
    }

    /** Long press, confirm: the device leaves the list and the user's devices on the stand-in. */
    @Test
    public void deleteRemovesTheDeviceHereAndOnTheServer() throws Exception {
        HomeSession me = HomeSession.newUser().bind("hekt01", "ac-13", "Aircon", "Living room")
                .bind("hebx01", "fr-13", "Fridge", "Kitchen");
        MainActivity main = me.signedInMain().get();
        ListView list = list(main);
        row(list, "Aircon").performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Delete this device?", text(popup.getContentView(), R.id.txt_content));
        popup.getContentView().findViewById(R.id.btn_ok).performClick();

        assertTrue(settle(() -> row(list, "Aircon") == null && row(list, "Fridge") != null));
        assertEquals(List.of("fr-13"), server.devicesOf(me.mobile).stream().map(d -> d.did).toList());
    }

    /** A device kept unbound (a scale) goes through the unbound-device list; the bound one stays. */
    @Test
    public void deleteOfAnUnboundDeviceDropsItFromTheUnboundList() throws Exception {
        HomeSession me = HomeSession.newUser().bind("hekt01", "ac-13b", "Aircon", "Living room");
        HomeSession.post("device/special/nobind", "sessionId", me.seedSession, "gid", "kmtfff", "did", "scale-13",
                "order", "add", "data", "{\"gid\":\"kmtfff\",\"did\":\"scale-13\",\"deviceTitle\":\"Scale\",\"place\":\"Bathroom\"}");
        MainActivity main = me.signedInMain().get();
        ListView list = list(main);
        assertTrue(settle(() -> row(list, "Scale-Bathroom") != null));
        row(list, "Scale").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();

        assertTrue(settle(() -> row(list, "Scale") == null && row(list, "Aircon") != null));
        assertTrue(server.nobindOf(me.mobile).isEmpty());
        assertEquals(1, server.devicesOf(me.mobile).size());
    }

    /** Tapping a device opens its control page with the device's URL under the H5 root. */
    @Test
    public void deviceOpensItsControlPage() throws Exception {
        HomeSession me = HomeSession.newUser().bind("hekt01", "ac-12", "Aircon", "Living room");
        MainActivity main = me.signedInMain().get();
        ListView list = list(main);
        View row = row(list, "Aircon");
        list.performItemClick(row, list.getPositionForView(row), 0);

        Intent next = shadowOf(main).getNextStartedActivity();
        String session = ((EAApplication) RuntimeEnvironment.getApplication()).getCurUser().getSessionId();
        String url = "real_controller.html?env=prod#android/" + session + "/1001/hekt01/ac-12/1";
        assertEquals(url, next.getStringExtra(DeviceOperateActivity.PARAM_URL));
        DeviceOperateActivity page = AppRun.start(DeviceOperateActivity.class, next);
        assertTrue(AppRun.texts(page).contains("空调"));
        String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("/" + url));
    }

    /** A plugin-controlled device (bind type 18) whose plugin is not there shows the screen's toast. */
    @Test
    public void pluginDeviceWithoutItsPluginShowsTheToast() throws Exception {
        HomeSession me = HomeSession.newUser().bind("xdms01", "lock-12", "Lock", "Hall");
        MainActivity main = me.signedInMain().get();
        ListView list = list(main);
        View row = row(list, "Lock");
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle(() -> true);
        assertEquals("插件加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** An offline TV in the list is searched on the LAN; its reply marks it online at its address, where keys go. */
    @Test
    public void tvReplyMarksTheTvOnline() throws Exception {
        HomeSession me = HomeSession.newUser().bind("hxtv01", "tv-19", "TV", "Living room");
        server.setDeviceOnline("hxtv01", "tv-19", false);
        TvStandIn tv = TvStandIn.start();
        try {
            tv.setIdentity("Living room TV", "tv-19");
            ActivityController<MainActivity> c = me.signedInMain();
            ListView list = list(c.get());
            String at = java.net.InetAddress.getLoopbackAddress().getHostAddress();
            assertTrue(settle(() -> ("Online " + at).equals(state(list, "TV"))));
            assertTrue(tv.received().contains("gomeController:20493"));

            // its page's remote-control key (the page's JS bridge call) goes to the TV's address
            View row = row(list, "TV");
            list.performItemClick(row, list.getPositionForView(row), 0);
            DeviceOperateActivity page = (DeviceOperateActivity) AppRun.startNext(c.get());
            CommenJSFunction2.sendKey((WebView) page.findViewById(R.id.webView), 7);
            assertTrue(settle(() -> tv.received().contains("key:7")));
            c.pause(); // stops the search and its UDP listener
        } finally {
            tv.stop();
        }
    }

    /** Signed out, nothing is listed and "add" leads to the sign-in screen. */
    @Test
    public void signedOutListIsEmptyAndAddAsksForSignIn() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        settle(() -> true);
        assertFalse(main.findViewById(R.id.my_listview).isShown());
        main.findViewById(R.id.img_add).performClick();
        assertEquals("LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
