/*
 * Runs the Wi-Fi binding flow against AppRun.server() and one LanDeviceStandIn, which the app
 * finds through the address given in a system property. Both accounts are registered once for the
 * class. The device is shared by both tests, so each test sets its MAC before the search that
 * should find it. The first test goes from the catalogue to a bound device with a name and a
 * place, and checks that the home screen reloads them. The second binds with one account, repeats
 * with the same one, then signs in as the other to ask for access.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.base.EAApplication;
import com.smart.gome.stub.AppServerStandIn;
import com.smart.gome.stub.LanDeviceStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A device found on the LAN is bound, named and placed; bound by another account it offers to apply. */
@RunWith(RobolectricTestRunner.class)
public class ConfigBindTest {
    /**
     * Shared across tests, so the MAC it reports is whatever the last setMac left.
     */
    private static LanDeviceStandIn device;

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        device = LanDeviceStandIn.start(0);
        // Read by the app to find the device, so it is set before any search screen starts.
        System.setProperty(EAApplication.DISCOVERY_ADDRESS_SETTING, device.address());
        AddDeviceRun.register("13800002301", "pw2301");
        AddDeviceRun.register("13800002302", "pw2302");
    }

    /**
     * The group is expanded first because a collapsed group's children have no flat position to
     * click.
     */
    private static void tap(Activity a, int group, int child) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview);
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void catalogueToBoundNamedPlacedDevice() throws Exception {
        AddDeviceRun.signIn("13800002301", "pw2301");
        AddDeviceActivity add = AppRun.start(AddDeviceActivity.class, new Intent());
        tap(add, 1, 0);                                   // 智能家居 / 插座
        Activity brands = AppRun.startNext(add);
        tap(brands, 1, 0);                                // 小萌 / Wi-Fi插座 (bindType 1)
        Activity wifi = AppRun.startNext(brands);
        // Set after the Wi-Fi screen opens; the config button is then polled until it is enabled
        // rather than checked at once.
        AddDeviceRun.wifi("home-net");
        assertTrue(AppRun.await(() -> wifi.findViewById(R.id.btn_config).isEnabled()));
        ((EditText) wifi.findViewById(R.id.edit_pwd)).setText("home-secret");
        // The MAC is set before config so the device found on the LAN is this one; the server
        // keeps its id in lower case, as the lookup further down shows.
        device.setMac("ACCF23002301");
        wifi.findViewById(R.id.btn_config).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(wifi);

        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        assertTrue(AppRun.texts(config).contains("小萌 插座 Wi-Fi插座 was added"));
        assertTrue(device.received().contains("EASOCKET"));
        ((EditText) config.findViewById(R.id.remark)).setText("Desk plug");
        config.findViewById(R.id.place_layout).performClick();
        // The place picker is the latest popup window; its row 1 is Bedroom, which then shows on
        // the config screen.
        PopupWindow places = shadowOf((android.app.Application) AppRun.app()).getLatestPopupWindow();
        ((ListView) places.getContentView().findViewById(R.id.listview)).performItemClick(null, 1, 0);
        assertTrue(AppRun.texts(config).contains("Bedroom"));
        config.findViewById(R.id.goto_see).performClick();
        assertTrue(AppRun.await(config::isFinishing));
        // Leaving through goto_see finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        AppServerStandIn.Device bound = AppRun.server().device("hrlprs", "accf23002301");
        assertEquals("Desk plug", bound.title);
        assertEquals("Bedroom", bound.place);
        assertEquals("01", bound.users.get(AppRun.server().user("13800002301").userId));
        assertEquals("accf23002301", EAApplication.getApplication().getDeviceList().get(0).getDid());
        // Home reloads the list from the server: the device comes back with its name and place
        EAApplication.getApplication().getDeviceList().clear();
        AppRun.start(com.smart.gome.activity.MainActivity.class, new Intent());
        assertTrue(AppRun.await(() -> EAApplication.getApplication().getDeviceList().stream()
                .anyMatch(d -> "Desk plug".equals(d.getDeviceTitle()) && "Bedroom".equals(d.getPlace()))));
    }

    @Test
    public void deviceOfAnotherAccountOffersToApply() throws Exception {
        // Set before sign-in, so every search in this test finds ACCF23002302.
        device.setMac("ACCF23002302");
        AddDeviceRun.signIn("13800002301", "pw2301");
        AddDeviceRun.wifi("home-net");
        ActivityController<ConfigActivity> first = autoFind();
        assertTrue(AppRun.await(() -> shown(first.get(), R.id.config_success)));
        // Each screen comes from a controller so it can be destroyed before the next search opens
        // another.
        first.destroy();

        ActivityController<ConfigActivity> again = autoFind(); // the same account: nothing to bind
        assertTrue(AppRun.await(() -> shown(again.get(), R.id.config_fail)));
        // A second search by the owning account ends on the fail view, with a toast saying the
        // account already controls the device.
        assertEquals("你已经拥有此设备的控制权，无需再次绑定", ShadowToast.getTextOfLatestToast());
        // Signing out on this screen lets the second account sign in next.
        again.get().logout();
        again.destroy();

        AddDeviceRun.signIn("13800002302", "pw2302");
        ConfigActivity other = autoFind().get();
        assertTrue(AppRun.await(() -> shown(other, R.id.config_apply)));
        // The apply prompt names the owner by the user name registration gave it, u followed by
        // the mobile.
        assertTrue(AppRun.texts(other).contains("小萌 插座 Wi-Fi插座 is already bound by u13800002301. Ask for access?"));
        other.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.await(other::isFinishing));
        assertEquals("Your request has been sent to the device administrator", ShadowToast.getTextOfLatestToast());
        // Committing sends the owner a push whose op is applyUser.
        assertEquals("applyUser", AppRun.server().pushesFor("13800002301").get(0).get("op").asText());
    }

    /** The catalogue's "find nearby" button opens the search screen. */
    private static ActivityController<ConfigActivity> autoFind() {
        AddDeviceActivity add = AppRun.start(AddDeviceActivity.class, new Intent());
        add.findViewById(R.id.auto).performClick();
        // Builds the config screen from the intent the catalogue tried to start and runs it
        // through setup; returning the controller lets the caller destroy it.
        return Robolectric.buildActivity(ConfigActivity.class, shadowOf(add).getNextStartedActivity()).setup();
    }
}
