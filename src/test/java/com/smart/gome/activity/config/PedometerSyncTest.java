/*
 * Binds a pedometer through the Bluetooth scan, opens its device page from the Home list, then
 * feeds readings into LsBleManager. Each test checks two places the readings go: the javascript
 * handed to the page's WebView, and the data points the server records for each upload. The static
 * server is shared by the three tests, so each test uses its own registered account, did and MAC
 * address. openWatch and loaded build the page, handed reads the latest script call, and points
 * flattens every recorded upload for one did and dvid in the order they appear.
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.fasterxml.jackson.databind.JsonNode;
import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.home.DeviceOperateActivity;
import com.smart.gome.stub.AppServerStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A watch bound from the Bluetooth scan and opened from the Home list shows its readings on its page
 * and uploads them as data points 2001-2005; readings whose upload failed go with the next upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerSyncTest {
    private static AppServerStandIn server;

    @BeforeClass
    public static void standIn() throws Exception {
        server = AppRun.server();
        AddDeviceRun.register("13800006201", "pw6201");
        AddDeviceRun.register("13800006202", "pw6202");
        AddDeviceRun.register("13800006203", "pw6203");
    }

    /** Signs in, binds the watch from the Bluetooth scan, opens it from the Home list; its loaded page. */
    private static ActivityController<DeviceOperateActivity> openWatch(String mobile, String did, String mac) throws Exception {
        // The password is rebuilt from the number: "13800006201".substring(7) is "6201", which
        // gives "pw6201", as registered in standIn.
        AddDeviceRun.signIn(mobile, "pw" + mobile.substring(7));
        AddDeviceRun.wifi("home-net");
        LsBleManager.setScanResults(new LsDeviceInfo(did, "mambo watch", mac, DeviceType.PEDOMETER));
        // The scan result is set and the adapter switched on before the scan screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothScanActivity scan = (BluetoothScanActivity) AppRun.startNext(AddDeviceRun.tapModel("t13", "手环", 0));
        ((ListView) scan.findViewById(R.id.bluetooth_scan_list)).performItemClick(null, 0, 0);
        // The row at position 0 is the only scan result set above, and it is selected before bind
        // is clicked.
        scan.findViewById(R.id.bluetooth_scan_bind).performClick();
        ConfigActivity config = (ConfigActivity) AppRun.startNext(scan);
        // Binding counts as done only once the success view of ConfigActivity is visible.
        assertTrue(AppRun.await(() -> config.findViewById(R.id.config_success).getVisibility() == View.VISIBLE));

        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        ListView list = (ListView) main.findViewById(R.id.my_listview);
        // Waiting for "Online" makes sure the list has loaded from the server before its first row
        // is tapped.
        assertTrue(AppRun.await(() -> AppRun.texts(list).contains("Online"))); // the list as the server has it
        list.performItemClick(list.getChildAt(0), 0, 0);
        return loaded(shadowOf(main).getNextStartedActivity());
    }

    /** The device page started with the intent, its page loaded. */
    private static ActivityController<DeviceOperateActivity> loaded(Intent intent) {
        ActivityController<DeviceOperateActivity> page = Robolectric.buildActivity(DeviceOperateActivity.class, intent).setup();
        WebView web = (WebView) page.get().findViewById(R.id.webView);
        // Robolectric's WebView does not load pages itself, so onPageFinished is called by hand
        // with the last URL; the checks below expect readings to reach the page only after this
        // call.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    /** What the page's script was handed last. */
    private static String handed(ActivityController<DeviceOperateActivity> page) {
        // Readings reach the page as "javascript:showBlueteethData(...)" URLs, so the last loaded
        // URL is the last script call.
        return shadowOf((WebView) page.get().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The values of the data points the app-server stand-in holds for the did with this dvid. */
    private static List<String> points(String did, int dvid) {
        List<String> values = new ArrayList<>();
        // Each recorded upload is an array of points; values are collected upload by upload and
        // point by point, so their order is the order the server received them.
        for (JsonNode upload : server.datapointsOf(did)) {
            for (JsonNode point : upload) {
                if (point.get("dvid").asInt() == dvid) {
                    values.add(point.get("value").asText());
                }
            }
        }
        return values;
    }

    @Test
    public void readingsShowOnTheDevicePageAndReachTheServer() throws Exception {
        ActivityController<DeviceOperateActivity> page = openWatch("13800006201", "0B620001", "C8:0F:10:00:62:01");
        LsBleManager.setMeasureData("C8:0F:10:00:62:01", PacketProfile.DAILY_MEASUREMENT_DATA, Arrays.asList(
                new PedometerData(4000, 300, 2800, 150.04, new Date(System.currentTimeMillis() - 86400000L)),
                new PedometerData(5000, 800, 3600, 210.26, new Date())));
        // The page gets the newer reading's 5000 steps, and 210.26 calories are handed as 210.3,
        // rounded to one decimal.
        assertTrue(AppRun.await(() -> handed(page).startsWith("javascript:showBlueteethData(")
                && handed(page).contains("\"step\":5000") && handed(page).contains("\"calories\":210.3")));
        LsBleManager.setMeasureData("C8:0F:10:00:62:01", PacketProfile.HEART_RATE_DATA,
                new PedometerHeartRateData(Arrays.asList(70, 72), new Date()));
        // Of the heart rates 70 and 72, the page is handed 72, the last in the list.
        assertTrue(AppRun.await(() -> handed(page).contains("\"heartRate\":72")));
        // The asset must define the function the handed script calls, or the calls checked above
        // would reach nothing on the real page.
        try (InputStream html = page.get().getAssets().open("h5/real_controller.html")) {
            assertTrue(new String(html.readAllBytes(), "UTF-8").contains("function showBlueteethData(d)"));
        }

        assertTrue(AppRun.await(() -> points("0B620001", 2001).size() == 2));
        // The first constructor argument of each reading is uploaded under dvid 2001 and the
        // second under 2003, in reading order.
        assertEquals(Arrays.asList("4000", "5000"), points("0B620001", 2001));
        assertEquals(Arrays.asList("300", "800"), points("0B620001", 2003));
        page.destroy();

        // opened again by the same user the same day, the page is handed the kept readings before any new one
        ActivityController<DeviceOperateActivity> again = loaded(page.getIntent());
        assertTrue(AppRun.await(() -> handed(again).contains("\"heartRate\":72")));
        again.destroy();
    }

    @Test
    public void readingsOfYesterdayAreNotHandedAsTodays() throws Exception {
        ActivityController<DeviceOperateActivity> page = openWatch("13800006203", "0B620003", "C8:0F:10:00:62:03");
        Calendar lateYesterday = Calendar.getInstance();
        lateYesterday.set(Calendar.HOUR_OF_DAY, 0);
        lateYesterday.set(Calendar.MINUTE, 0);
        lateYesterday.set(Calendar.SECOND, 0);
        lateYesterday.set(Calendar.MILLISECOND, 0);
        // Midnight today moved back one minute gives 23:59 yesterday: less than 24 hours old, but
        // on another calendar day.
        lateYesterday.add(Calendar.MINUTE, -1);
        LsBleManager.setMeasureData("C8:0F:10:00:62:03", PacketProfile.DAILY_MEASUREMENT_DATA,
                Collections.singletonList(new PedometerData(4321, 100, 3000, 120.0, lateYesterday.getTime())));
        assertTrue(AppRun.await(() -> handed(page).contains("\"step\":4321")));
        page.destroy();

        // opened again today, less than 24 h after the reading: yesterday's steps are not handed as today's
        ActivityController<DeviceOperateActivity> again = loaded(page.getIntent());
        // The main looper is run to idle so that any kept readings would already have been handed
        // before the negative check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(handed(again).contains("\"step\":4321"));
        again.destroy();
    }

    @Test
    public void readingsOfAFailedUploadGoWithTheNext() throws Exception {
        ActivityController<DeviceOperateActivity> page = openWatch("13800006202", "0B620002", "C8:0F:10:00:62:02");
        // Only the next data-point upload is refused; refusesNextDatapoints turning false below
        // shows that upload was tried.
        server.refuseNextDatapoints();
        LsBleManager.setMeasureData("C8:0F:10:00:62:02", PacketProfile.DAILY_MEASUREMENT_DATA,
                Collections.singletonList(new PedometerData(3000, 100, 2000, 90.0, new Date(System.currentTimeMillis() - 60000))));
        assertTrue(AppRun.await(() -> handed(page).contains("\"step\":3000") && !server.refusesNextDatapoints()));
        LsBleManager.setMeasureData("C8:0F:10:00:62:02", PacketProfile.DAILY_MEASUREMENT_DATA,
                Collections.singletonList(new PedometerData(3500, 100, 2300, 99.0, new Date())));
        assertTrue(AppRun.await(() -> handed(page).contains("\"step\":3500")));

        // After the refusal the server holds one upload, and it carries both 3000 and 3500, so the
        // failed reading went out with the next.
        assertTrue(AppRun.await(() -> server.datapointsOf("0B620002").size() == 1));
        assertEquals(Arrays.asList("3000", "3500"), points("0B620002", 2001));
        page.destroy();
    }
}
