/*
 * Drives the device-users screen and a gateway's sub-device list through the real activities under
 * Robolectric, then checks both the rows shown and the server's record of the device. Each test
 * registers fresh users through HomeSession, binds a gateway to one of them, opens it from the
 * Home list with tap, and follows each started activity with AppRun.startNext. The tests use
 * distinct device ids (gw-15, gw-15t, gw-14), so one test's records do not meet another's
 * assertions.
 */
package com.smart.gome;

import static com.smart.gome.HomeSession.row;
import static com.smart.gome.HomeSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.home.UserListActivity;
import com.smart.gome.activity.home.WuLinkListActivity;
import com.smart.gome.stub.AppServerStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A device's users and a gateway's sub-devices, reached from the Home tab's list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUsersTest {
    /**
     * Shared by all three tests: read to check device and user records after UI actions, and in
     * the sub-device test also used to seed a found sub-device.
     */
    private static AppServerStandIn server;

    @BeforeClass
    public static void standIns() throws Exception {
        server = AppRun.server();
    }

    /** Signed in, taps the device named title on the Home tab (it becomes the current device); the Home screen. */
    private static MainActivity tap(HomeSession me, String title) throws Exception {
        // signedInMain returns only after LoginManager reports success, so the list loads this
        // user's bound devices.
        MainActivity main = me.signedInMain().get();
        ListView list = (ListView) main.findViewById(R.id.my_listview);
        // The list fills asynchronously; settle runs the main looper in 100 ms steps for up to 10
        // s until a row whose name starts with title appears. The row is then looked up again
        // because the lambda yields only a boolean.
        assertTrue(settle(() -> row(list, title) != null));
        View row = row(list, title);
        // The click goes through the list's item listener with the row's adapter position; the
        // caller reads the started activity from main afterwards.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return main;
    }

    /** The admin adds a second user by mobile number and removes him again; bad numbers get the toast. */
    @Test
    public void adminAddsAndRemovesASecondUser() throws Exception {
        // This user is only registered, never bound; his mobile number is what the admin types in.
        HomeSession other = HomeSession.newUser();
        // Binding makes this user the device's only user, which the single-user check after the
        // two rejected numbers relies on.
        HomeSession me = HomeSession.newUser().bind("lsgw01", "gw-15", "Gateway", "Hall");
        WuLinkListActivity gateway = (WuLinkListActivity) AppRun.startNext(tap(me, "Gateway"));
        gateway.findViewById(R.id.txt_common_top_info).performClick(); // "Device users"
        UserListActivity users = (UserListActivity) AppRun.startNext(gateway);
        ListView list = (ListView) users.findViewById(R.id.listview);
        assertTrue(settle(() -> AppRun.texts(users).contains("User" + me.mobile + "Administrator")));

        View add = users.findViewById(R.id.btn_add_user);
        EditText phone = (EditText) users.findViewById(R.id.edit_phone_num);
        // With the field still hidden the tap only reveals it; the second tap on an empty field
        // gives the first toast.
        add.performClick(); // the first tap shows the number field
        assertTrue(phone.isShown());
        add.performClick();
        assertEquals("Please enter a mobile number", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the app's number check, so no request reaches the server.
        phone.setText("2345678");
        add.performClick();
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        // Still one user: neither rejected number changed the device's record.
        assertEquals(1, server.device("lsgw01", "gw-15").users.size());

        phone.setText(other.mobile);
        add.performClick();
        assertTrue(settle(() -> AppRun.texts(users).contains("User" + other.mobile)));
        // The device's users are keyed by server userId; the added user's value is "02", compared
        // with "01" after a hand-over in the next test.
        assertEquals("02", server.device("lsgw01", "gw-15").users.get(server.user(other.mobile).userId));

        // Child 1 is the second row, the admin's own row being first.
        View second = list.getChildAt(1);
        second.performLongClick();
        // The confirmation is a PopupWindow, not a dialog, so it is fetched from the application's
        // shadow as the latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(settle(() -> !AppRun.texts(users).contains("User" + other.mobile)));
        // The removal must reach the server as well as the screen.
        assertNull(server.device("lsgw01", "gw-15").users.get(server.user(other.mobile).userId));
    }

    /** The admin hands the device over to its other user; he is admin now and the add panel goes away. */
    @Test
    public void adminHandsTheDeviceOver() throws Exception {
        HomeSession other = HomeSession.newUser();
        HomeSession me = HomeSession.newUser().bind("lsgw01", "gw-15t", "Gateway", "Hall");
        // The second user is added through the server path directly, so the screen opens with two
        // rows and the add flow is not repeated.
        HomeSession.post("device/user/add", "sessionId", me.seedSession, "gid", "lsgw01", "did", "gw-15t",
                "mobile", other.mobile);
        WuLinkListActivity gateway = (WuLinkListActivity) AppRun.startNext(tap(me, "Gateway"));
        gateway.findViewById(R.id.txt_common_top_info).performClick();
        UserListActivity users = (UserListActivity) AppRun.startNext(gateway);
        ListView list = (ListView) users.findViewById(R.id.listview);
        assertTrue(settle(() -> list.getChildCount() == 2));
        // The hand-over control is the icon on the other user's row; it must be visible there.
        View handOver = list.getChildAt(1).findViewById(R.id.img_user_icon); // rows: admin (me), then him
        assertTrue(handOver.isShown());
        handOver.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();

        assertTrue(settle(() -> AppRun.texts(users).contains("User" + other.mobile + "Administrator")));
        // The former admin keeps a row, now ending in "Me" instead of "Administrator".
        assertTrue(AppRun.texts(users).contains("User" + me.mobile + "Me"));
        // The add button is shown only to the admin, so it disappears for the former one.
        assertTrue(!users.findViewById(R.id.btn_add_user).isShown());
        // The other user's value becomes "01", the same value the binding user gets for a bound
        // sub-device below.
        assertEquals("01", server.device("lsgw01", "gw-15t").users.get(server.user(other.mobile).userId));
    }

    /** A gateway lists the sub-device it found; "bind" binds it under the gateway. */
    @Test
    public void gatewayBindsItsSubDevice() throws Exception {
        HomeSession me = HomeSession.newUser().bind("lsgw01", "gw-14", "Gateway", "Hall");
        // Seeded before the gateway screen opens, so its first load already lists pir-14.
        server.addGatewaySubDevice("gw-14", "lsrt01", "pir-14");
        WuLinkListActivity gateway = (WuLinkListActivity) AppRun.startNext(tap(me, "Gateway"));
        ListView list = (ListView) gateway.findViewById(R.id.listview);
        assertTrue(settle(() -> AppRun.texts(gateway).contains("lifesmart红外人体感应器人体感应器")));
        View bind = list.getChildAt(0).findViewById(R.id.btn_bind);
        assertTrue(bind.isShown());
        bind.performClick();

        // The row is re-read on each poll because the list may rebuild its child views after
        // binding.
        assertTrue(settle(() -> !list.getChildAt(0).findViewById(R.id.btn_bind).isShown()));
        AppServerStandIn.Device sub = server.device("lsrt01", "pir-14");
        // The sub-device's record links it to gw-14 and to the user who owns that gateway.
        assertEquals("gw-14", sub.gatewayId);
        assertEquals("01", sub.users.get(server.user(me.mobile).userId));
    }
}
