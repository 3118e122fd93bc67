/*
 * Drives the router dashboard (RouterActivity) and WifiSetting against the app server and a router
 * cloud. Before all tests, the cloud signs token-48 in as Sam and binds one router to it. Each
 * test calls RouterRun.router() and opens the dashboard with that token, then clicks through.
 * Confirmation dialogs are answered with RouterRun.confirm(). Save flows wait for the activity to
 * finish, then open a fresh WifiSetting to show that the router kept the new values.
 */
package com.smart.gome.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.activity.lybgome.router.RouterActivity;
import com.smart.gome.activity.lybgome.router.WifiSetting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The router dashboard and its Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class RouterDashboardWifiTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        AppRun.routerCloud().signIn("token-48", "Sam");
        // The bound router's name, "Study router", is the one the dashboard shows.
        AppRun.routerCloud().bind("token-48", RouterRun.PID, "Study router", "AA-BB-CC-01-02-04");
    }

    @Test
    public void dashboardShowsWhatTheRouterReports() throws Exception {
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-48");
        assertEquals(RouterActivity.class, dash.getClass());
        TextView count = (TextView) dash.findViewById(R.id.conn_conut);
        // The connection count comes from the router asynchronously, so it is polled. The speeds
        // below are checked only after it arrives.
        assertTrue(AppRun.await(() -> "2".equals(count.getText().toString())));
        // Each speed is shown as a value view and a unit view, joined here with a space.
        assertEquals("2.0 M/s", ((TextView) dash.findViewById(R.id.up_speed)).getText() + " " + ((TextView) dash.findViewById(R.id.up_unit)).getText());
        assertEquals("4.0 M/s", ((TextView) dash.findViewById(R.id.down_speed)).getText() + " " + ((TextView) dash.findViewById(R.id.down_unit)).getText());
        assertTrue(AppRun.texts(dash).contains("Study router"));
        assertTrue(AppRun.await(() -> AppRun.texts(dash).contains("Sam"))); // the account the router is bound to
    }

    @Test
    public void newWifiNameAndPasswordAreKeptByTheRouterAndShownOnReopening() throws Exception {
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-48");
        dash.findViewById(R.id.router_wifi_lay).performClick();
        WifiSetting wifi = (WifiSetting) AppRun.startNext(dash);
        EditText name = (EditText) wifi.findViewById(R.id.switch_on_layout_24g).findViewById(R.id.wifi_name);
        EditText pwd = (EditText) wifi.findViewById(R.id.switch_on_layout_24g).findViewById(R.id.wifi_pwd);
        // The current name arrives from the router asynchronously. The password is checked only
        // after the name shows, by which time it has loaded too.
        assertTrue(AppRun.await(() -> "HomeWiFi".equals(name.getText().toString())));
        assertEquals("wifipass1", pwd.getText().toString());

        name.setText("NewHome");
        pwd.setText("newpass123");
        // Saving first asks for confirmation; RouterRun.confirm answers it before the request goes
        // out.
        wifi.findViewById(R.id.save_btn).performClick();
        RouterRun.confirm();
        assertTrue(AppRun.await(wifi::isFinishing));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // On success, the app returns to the router list.
        assertEquals(MyRouterListActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());

        // A fresh WifiSetting with an empty intent reloads the values from the router, so the new
        // name must show again.
        WifiSetting again = AppRun.start(WifiSetting.class, new android.content.Intent());
        EditText name2 = (EditText) again.findViewById(R.id.switch_on_layout_24g).findViewById(R.id.wifi_name);
        assertTrue(AppRun.await(() -> "NewHome".equals(name2.getText().toString())));
        assertEquals("newpass123", ((EditText) again.findViewById(R.id.switch_on_layout_24g).findViewById(R.id.wifi_pwd)).getText().toString());
    }

    @Test
    public void emptyWifiNameOrShortPasswordIsRefusedAndNothingIsSent() throws Exception {
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-48");
        dash.findViewById(R.id.router_wifi_lay).performClick();
        WifiSetting wifi = (WifiSetting) AppRun.startNext(dash);
        EditText name = (EditText) wifi.findViewById(R.id.switch_on_layout_24g).findViewById(R.id.wifi_name);
        assertTrue(AppRun.await(() -> "HomeWiFi".equals(name.getText().toString())));
        // The latest dialog is kept so the test can later prove that no confirmation dialog
        // opened.
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();

        name.setText("");
        wifi.findViewById(R.id.save_btn).performClick();
        assertEquals("WiFi名字不能为空!", ShadowToast.getTextOfLatestToast());

        name.setText("NewHome");
        ((EditText) wifi.findViewById(R.id.switch_on_layout_24g).findViewById(R.id.wifi_pwd)).setText("short");
        wifi.findViewById(R.id.save_btn).performClick();
        assertEquals(wifi.getString(R.string.router_password_empty), ShadowToast.getTextOfLatestToast());
        // Still the same latest dialog: neither refusal reached the confirmation step, and the
        // screen stays open.
        assertEquals(before, ShadowAlertDialog.getLatestDialog());
        assertTrue(!wifi.isFinishing());
    }

    @Test
    public void signalModeChosenOnTheSignalScreenIsSavedWithTheWifi() throws Exception {
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-48");
        dash.findViewById(R.id.signal_btn).performClick();
        WifiSetting wifi = (WifiSetting) AppRun.startNext(dash);
        TextView rssi = (TextView) wifi.findViewById(R.id.wifi_rssi);
        // Opened from the signal button, the screen shows the router's current signal mode.
        assertTrue(AppRun.await(() -> "绿色模式".equals(rssi.getText().toString())));

        wifi.findViewById(R.id.torssid).performClick();
        // The signal screen is started for a result. The test starts SignalActivity itself from
        // that intent and later hands its result back.
        Intent forSignal = shadowOf(wifi).getNextStartedActivityForResult().intent;
        Activity signal = AppRun.start(com.smart.gome.activity.lybgome.router.SignalActivity.class, forSignal);
        signal.findViewById(R.id.signal_item3).performClick();
        signal.findViewById(R.id.save_btn).performClick();
        // Saving on the signal screen returns result code 500 with the chosen mode in its result
        // intent.
        assertEquals(500, shadowOf(signal).getResultCode());
        shadowOf(wifi).receiveResult(forSignal, 500, shadowOf(signal).getResultIntent());
        // The label changes as soon as the result arrives, before anything is sent to the router.
        assertEquals("穿墙模式", rssi.getText().toString());

        wifi.findViewById(R.id.save_btn).performClick();
        RouterRun.confirm();
        assertTrue(AppRun.await(wifi::isFinishing));
        WifiSetting again = AppRun.start(WifiSetting.class, new Intent());
        TextView rssi2 = (TextView) again.findViewById(R.id.wifi_rssi);
        // After saving and reopening, the mode read back from the router is the one chosen on the
        // signal screen.
        assertTrue(AppRun.await(() -> "穿墙模式".equals(rssi2.getText().toString())));
    }

    @Test
    public void rebootAfterConfirmingSendsTheRouterBackToTheList() throws Exception {
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-48");
        dash.findViewById(R.id.router_reboot_btn).performClick();
        RouterRun.confirm();
        // The reboot clears the token of LYBConfig.sCurrentDevice; the test waits for that before
        // answering the restarting notice.
        assertTrue(AppRun.await(() -> com.smart.gome.common.youku.LYBConfig.sCurrentDevice.getToken() == null));
        RouterRun.confirm(); // "连接路由宝" on the restarting notice
        // The dashboard finishes and the router list opens.
        assertTrue(dash.isFinishing());
        assertEquals(MyRouterListActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }
}
