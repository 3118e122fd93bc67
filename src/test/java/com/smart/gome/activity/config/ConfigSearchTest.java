/*
 * Covers the config search branches that ConfigBindTest does not: the washing machine's soft-AP
 * path (REQUEST 6), QR-code appliances and washers (21 and 20), the Bluetooth scale (3), a model
 * without a config plugin, and a search that finds nothing. Each test signs in one of two accounts
 * registered once for the class and sets the Wi-Fi. It then primes the static setters of the
 * device libraries or the shared LAN device before the screen that reads them runs. Success is
 * checked on the screen and in the server's device or nobind records.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.msmartsdk.openapi.MSmartThirdManager;
import com.common.library.util.MD5Util;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.cyroza.vo.info.EAWifiInfo;
import com.smart.gome.base.EAApplication;
import com.smart.gome.stub.LanDeviceStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The config search's other branches: washing machine soft-AP (6), QR appliance (21), QR washer (20), scale (3), no config plugin, nothing found. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSearchTest {
    /**
     * Shared by all tests; a test that needs it found or missing sets its MAC first.
     */
    private static LanDeviceStandIn device;

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        device = LanDeviceStandIn.start(0);
        System.setProperty(EAApplication.DISCOVERY_ADDRESS_SETTING, device.address());
        AddDeviceRun.register("13800002311", "pw2311");
        AddDeviceRun.register("13800002312", "pw2312");
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void washingMachineJoinsTheChosenWifiAndIsBound() throws Exception {
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        ThirdDeviceActivity third = AddDeviceRun.tapModel("t02", "洗衣机", 0);
        ConfigWashingActivity washing = (ConfigWashingActivity) AppRun.startNext(third);
        assertTrue(AppRun.texts(washing).contains("Connect the 洗衣机"));

        // The AP list is set before refresh, which then shows both networks.
        uSDKDeviceManager.setDeviceAPList(Arrays.asList(new uSDKDeviceConfigInfoAP("home-net"),
                new uSDKDeviceConfigInfoAP("neighbour")));
        washing.findViewById(R.id.btn_refresh).performClick();
        assertTrue(AppRun.await(() -> AppRun.texts(washing).contains("neighbour")));
        ((ListView) washing.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // The click on row 0, home-net, opens a password dialog, taken here as the latest dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_pwd)).setText("home-secret");
        // The device id to report after connecting is set before the connect click, because that
        // click starts the configuration.
        uSDKDeviceManager.setConfiguredDevice("0007A8BB2311");
        ask.findViewById(R.id.btn_connect).performClick();
        // The password typed in the dialog is kept in the application's Wi-Fi info.
        assertEquals("home-secret", EAApplication.getApplication().getWifiInfo().getPassword());

        ConfigActivity config = (ConfigActivity) AppRun.startNext(washing);
        assertEquals(6, config.getIntent().getIntExtra("REQUEST", 0));
        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        // This device is looked up under hexy01 with its id in the case it was given, unlike the
        // lower-cased hrlprs ids.
        assertTrue(AppRun.server().device("hexy01", "0007A8BB2311").users.containsValue("01"));
    }

    @Test
    public void nothingFoundTimesOutAndContinueSearchesAgain() throws Exception {
        // A null MAC leaves nothing to find on the LAN, so the search can only time out.
        device.setMac(null);
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        AddDeviceActivity add = AppRun.start(AddDeviceActivity.class, new Intent());
        add.findViewById(R.id.auto).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(add);
        assertTrue(shown(config, R.id.config_searching));
        // Advances the main looper's clock by 91 seconds in one step and runs the delayed messages
        // due in that span, so the search timeout fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(shown(config, R.id.config_fail));
        assertTrue(AppRun.texts(config).contains("The device was not found. Check it is in pairing mode and try again."));

        device.setMac("ACCF23002311");
        // Continue restarts the search at once, and this time the device with the new MAC is found
        // and bound.
        config.findViewById(R.id.fail_continue).performClick();
        assertTrue(shown(config, R.id.config_searching));
        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        assertTrue(AppRun.server().device("hrlprs", "accf23002311").users.containsValue("01"));
    }

    @Test
    public void modelWithoutConfigPluginFails() throws Exception {
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        ThirdDeviceActivity third = AddDeviceRun.tapModel("t05", "热水器", 0);
        Activity wifi = AppRun.startNext(third);                  // bindType 100: the vendor's config plugin
        assertTrue(AppRun.await(() -> wifi.findViewById(R.id.btn_config).isEnabled()));
        wifi.findViewById(R.id.btn_config).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(wifi);
        assertTrue(AppRun.await(() -> shown(config, R.id.config_fail)));
    }

    @Test
    public void applianceFromQrCodeIsActivatedAndBound() throws Exception {
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        ThirdDeviceActivity third = AddDeviceRun.tapModel("t01", "空调", 1);
        // bindType 21 first opens a QR scanner; its intent is taken here so that the scan result
        // can be returned for it.
        Intent scan = shadowOf(third).getNextStartedActivity(); // bindType 21: QR code first
        // Registers what the code MSQR2311 resolves to before the result is delivered.
        MSmartThirdManager.setQRCode("MSQR2311", 6102, "midea_ac_2311");
        // Delivers the scan as an OK result carrying the code in the result extra, after which the
        // model screen goes on to the Wi-Fi screen.
        shadowOf(third).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "MSQR2311"));
        assertTrue(AppRun.await(() -> shadowOf(third).peekNextStartedActivity() != null));
        Activity wifi = AppRun.startNext(third);
        assertTrue(AppRun.await(() -> wifi.findViewById(R.id.btn_config).isEnabled()));
        MSmartThirdManager.setConfiguredDevice("MSDEV2311");
        wifi.findViewById(R.id.btn_config).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(wifi);
        assertEquals(21, config.getIntent().getIntExtra("REQUEST", 0));
        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        assertTrue(AppRun.server().device("mdkt01", "MSDEV2311").users.containsValue("01"));
    }

    @Test
    public void washerFromQrCodeRejoinsTheWifiAndIsBound() throws Exception {
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        // Only the model tap is made here; the config screen is started directly below with
        // REQUEST 20 and a PARAM of QR code and token joined by a bar.
        AddDeviceRun.tapModel("t02", "洗衣机", 1);                // bindType 20: QR code, then the washer screen
        EAWifiInfo home = new EAWifiInfo();                       // the Wi-Fi the user chose on the washer screen
        home.setSsid("home-net");
        home.setPassword("home-secret");
        EAApplication.getApplication().setWifiInfo(home);
        MSmartThirdManager.setQRCode("MSQR2313", 6101, "midea_wash_2313");
        MSmartThirdManager.setConfiguredDevice("MSDEV2313");
        ConfigActivity config = AppRun.start(ConfigActivity.class,
                new Intent().putExtra("REQUEST", 20).putExtra("PARAM", "MSQR2313|token2313"));
        // Without advancing the clock in each poll the delayed check would not come due; ten polls
        // cover one second.
        assertTrue(AppRun.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the once-a-second Wi-Fi check
            return shown(config, R.id.config_success);
        }));
        assertTrue(AppRun.server().device("mdxy01", "MSDEV2313").users.containsValue("01"));
    }

    @Test
    public void scaleIsKeptOnThePhoneOnlyOnce() throws Exception {
        AddDeviceRun.signIn("13800002311", "pw2311");
        AddDeviceRun.wifi("home-net");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The stable reading is set before the screen starts, so the weighing can complete during
        // the search.
        YoHealthBtScaleHelper.setStableReading(1, 0, 61.5f, 21f, 18f, 40f, 55f, 2.5f, 5f, 30, 1400);
        AddDeviceActivity add = AppRun.start(AddDeviceActivity.class, new Intent());
        add.findViewById(R.id.add_bluetooth).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(add);
        // The Bluetooth button starts config with REQUEST 3.
        assertEquals(3, config.getIntent().getIntExtra("REQUEST", 0));
        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        assertEquals(View.GONE, config.findViewById(R.id.linear_input).getVisibility());
        // The scale's did is the MD5 of the account's mobile, so there is one per account, and the
        // server lists it among that mobile's nobind records.
        String did = MD5Util.encrypt("13800002311");
        assertEquals(did, AppRun.server().nobindOf("13800002311").get(0).get("did").asText());

        ThirdDeviceActivity third = AddDeviceRun.tapModel("t12", "健康秤", 0);
        // Adding the scale model a second time is refused with a toast and opens nothing.
        assertEquals("Your scale is already added", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void scaleNotFoundThenContinueWeighsAgain() throws Exception {
        AddDeviceRun.signIn("13800002312", "pw2312");
        AddDeviceRun.wifi("home-net");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the reading cleared, the search ends on the fail view.
        YoHealthBtScaleHelper.clearStableReading();
        AddDeviceActivity add = AppRun.start(AddDeviceActivity.class, new Intent());
        add.findViewById(R.id.add_bluetooth).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(add);
        assertTrue(AppRun.await(() -> shown(config, R.id.config_fail)));

        // A reading set before Continue lets the repeated search succeed and record the did for
        // this second account.
        YoHealthBtScaleHelper.setStableReading(1, 0, 70.5f, 23f, 20f, 38f, 52f, 2.8f, 6f, 35, 1500);
        config.findViewById(R.id.fail_continue).performClick();
        assertTrue(shown(config, R.id.config_searching));
        assertTrue(AppRun.await(() -> shown(config, R.id.config_success)));
        assertEquals(MD5Util.encrypt("13800002312"), AppRun.server().nobindOf("13800002312").get(0).get("did").asText());
    }
}
