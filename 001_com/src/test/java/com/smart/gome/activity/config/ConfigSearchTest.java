package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.base.EAApplication;
import com.smart.gome.stub.LanDeviceStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** J23 branches: the washing machine's soft-AP set-up (bindType 6), and a search that finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSearchTest {
    private static LanDeviceStandIn device;

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        device = LanDeviceStandIn.start(0);
        System.setProperty(EAApplication.DISCOVERY_ADDRESS_SETTING, device.address());
        AddDeviceRun.register("13800002311", "pw2311");
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void washingMachineJoinsTheChosenWifiAndIsBound() throws Exception {
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        ThirdDeviceActivity third = AppRun.start(ThirdDeviceActivity.class,
                new Intent().putExtra("secondCode", "t02").putExtra("secondName", "洗衣机"));
        ExpandableListView models = (ExpandableListView) third.findViewById(R.id.listview);
        models.expandGroup(0);
        models.performItemClick(null, models.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        ConfigWashingActivity washing = (ConfigWashingActivity) AppRun.startNext(third);
        assertTrue(AppRun.texts(washing).contains("Connect the 洗衣机"));

        uSDKDeviceManager.setDeviceAPList(Arrays.asList(new uSDKDeviceConfigInfoAP("home-net"),
                new uSDKDeviceConfigInfoAP("neighbour")));
        washing.findViewById(R.id.btn_refresh).performClick();
        assertTrue(AppRun.await(() -> AppRun.texts(washing).contains("neighbour")));
        ((ListView) washing.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_pwd)).setText("home-secret");
        uSDKDeviceManager.setConfiguredDevice("0007A8BB2311");
        ask.findViewById(R.id.btn_connect).performClick();
        assertEquals("home-secret", EAApplication.getApplication().getWifiInfo().getPassword());

        ConfigActivity config = (ConfigActivity) AppRun.startNext(washing);
        assertEquals(6, config.getIntent().getIntExtra("REQUEST", 0));
        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        assertTrue(AppRun.server().device("hexy01", "0007A8BB2311").users.containsValue("01"));
    }

    @Test
    public void nothingFoundTimesOutAndContinueSearchesAgain() throws Exception {
        device.setMac(null);
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        AddDeviceActivity add = AppRun.start(AddDeviceActivity.class, new Intent());
        add.findViewById(R.id.auto).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(add);
        assertTrue(shown(config, R.id.config_searching));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(shown(config, R.id.config_fail));
        assertTrue(AppRun.texts(config).contains("The device was not found. Check it is in pairing mode and try again."));

        device.setMac("ACCF23002311");
        config.findViewById(R.id.fail_continue).performClick();
        assertTrue(shown(config, R.id.config_searching));
        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        assertTrue(AppRun.server().device("hrlprs", "accf23002311").users.containsValue("01"));
    }
}
