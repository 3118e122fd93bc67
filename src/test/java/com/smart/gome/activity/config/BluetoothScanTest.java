/*
 * Signs in an account registered once for the class, then drives the Bluetooth watch flow through
 * the model screen of type t13, BluetoothScanActivity and ConfigActivity.
 * LsBleManager.setScanResults decides what the scan reports, so each test empties or fills it
 * before the screen reads it. The first test checks the Bluetooth-off branch, the filtered list
 * and the binding on the server. The second feeds results from another thread and lays the list
 * out again before the main looper runs.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceType;
import com.smart.gome.AppRun;
import com.smart.gome.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth scan lists the watches in range; the chosen one is bound by its broadcast id. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScanTest {

    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
        AddDeviceRun.register("13800002401", "pw2401");
    }

    @Test
    public void scanListsWatchesAndBindsTheChosenOne() throws Exception {
        AddDeviceRun.signIn("13800002401", "pw2401");
        // Cleared before the screens start, so no result left over from another test is in range
        // when the scan begins.
        LsBleManager.setScanResults(); // nothing in range until the test says so
        AddDeviceRun.wifi("home-net");
        ThirdDeviceActivity third = AppRun.start(ThirdDeviceActivity.class,
                new Intent().putExtra("secondCode", "t13").putExtra("secondName", "手环"));
        ExpandableListView models = (ExpandableListView) third.findViewById(R.id.listview);
        models.expandGroup(0);
        int watch = models.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off the click opens no activity, and the getNextStartedActivity call
        // takes nothing from the queue, so the startNext after the second click gets the scan
        // screen.
        models.performItemClick(null, watch, 0);              // Bluetooth off: offers to switch it on
        assertEquals(null, shadowOf(third).getNextStartedActivity());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        models.performItemClick(null, watch, 0);
        BluetoothScanActivity scan = (BluetoothScanActivity) AppRun.startNext(third);

        // Two of the three devices share the watch name. The list shows them by address with
        // dashes in place of colons, as C8-0F-10-00-24-03, and leaves out the device named other
        // band.
        LsBleManager.setScanResults(
                new LsDeviceInfo("0A1B2C3D", "mambo watch", "C8:0F:10:00:24:01", DeviceType.PEDOMETER),
                new LsDeviceInfo("0A1B2C3E", "other band", "C8:0F:10:00:24:02", DeviceType.PEDOMETER),
                new LsDeviceInfo("0A1B2C3F", "mambo watch", "C8:0F:10:00:24:03", DeviceType.PEDOMETER));
        assertTrue(AppRun.await(() -> AppRun.texts(scan).contains("C8-0F-10-00-24-03")));
        assertFalse(AppRun.texts(scan).contains("other band"));
        View bind = scan.findViewById(R.id.bluetooth_scan_bind);
        // Bind stays disabled until a row is chosen; row 1 is the second listed watch,
        // C8:0F:10:00:24:03, whose broadcast id 0A1B2C3F is the key of the server lookup below.
        assertFalse(bind.isEnabled());
        ((ListView) scan.findViewById(R.id.bluetooth_scan_list)).performItemClick(null, 1, 0);
        assertTrue(bind.isEnabled());
        bind.performClick();

        ConfigActivity config = (ConfigActivity) AppRun.startNext(scan);
        // Binding a watch starts the config screen with REQUEST 16, and the success view keeps its
        // place picker hidden.
        assertEquals(16, config.getIntent().getIntExtra("REQUEST", 0));
        assertTrue(AppRun.await(() -> config.findViewById(R.id.config_success).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, config.findViewById(R.id.config_success_place_layout).getVisibility());
        // The server's users map for the device links this account's user id to 01.
        assertEquals("01", AppRun.server().device("lxsh01", "0A1B2C3F").users
                .get(AppRun.server().user("13800002401").userId));
    }

    @Test
    public void aWatchReportedOnTheScanThreadIsListedWithoutBreakingTheList() throws Exception {
        AddDeviceRun.signIn("13800002401", "pw2401");
        LsDeviceInfo first = new LsDeviceInfo("0A1B2C3D", "mambo watch", "C8:0F:10:00:24:01", DeviceType.PEDOMETER);
        LsBleManager.setScanResults(first);
        BluetoothScanActivity scan = AppRun.start(BluetoothScanActivity.class, new Intent().putExtra("REQUEST", 16));
        ListView list = (ListView) scan.findViewById(R.id.bluetooth_scan_list);
        assertTrue(AppRun.await(() -> AppRun.texts(scan).contains("C8-0F-10-00-24-01")));

        // The update comes from a thread other than the main one; join makes sure it has returned
        // before the layout below.
        Thread scanThread = new Thread(() -> LsBleManager.setScanResults(first,
                new LsDeviceInfo("0A1B2C3F", "mambo watch", "C8:0F:10:00:24:03", DeviceType.PEDOMETER)));
        scanThread.start();
        scanThread.join();
        // The list is laid out again (here it grows by a pixel) before the UI thread's queue runs.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        assertTrue(AppRun.await(() -> AppRun.texts(scan).contains("C8-0F-10-00-24-03")));
        // The repeated first device is not listed twice: once the new watch appears, the list
        // holds exactly two rows.
        assertEquals(2, list.getCount());
    }
}
