package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.fasterxml.jackson.databind.JsonNode;
import com.smart.gome.AppRun;
import com.smart.gome.base.EAApplication;
import com.smart.gome.config.BluetoothDeviceFactory;
import com.smart.gome.config.BluetoothDeviceFactory.AbsBluetoothDeviceManager;
import com.smart.gome.config.BluetoothDeviceFactory.AbsBluetoothDeviceManager.AbsBluetoothDevice;
import com.smart.gome.config.BluetoothDeviceFactory.HistoricalData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** J62: a watch's step readings go to the page as a map and to the server as data points 2001-2005. */
@RunWith(RobolectricTestRunner.class)
public class PedometerSyncTest {

    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
        AddDeviceRun.register("13800006201", "pw6201");
    }

    @Test
    public void readingsReachThePageTheCacheAndTheServer() throws Exception {
        AddDeviceRun.signIn("13800006201", "pw6201");
        LsBleManager.setScanResults(); // nothing in range until the test says so
        EAApplication app = EAApplication.getApplication();
        AbsBluetoothDeviceManager manager = BluetoothDeviceFactory.createManager(app, 16);
        manager.initialize(app);
        List<AbsBluetoothDevice<?>> found = new ArrayList<>();
        manager.startScan(found::add, "mambo watch");
        LsBleManager.setScanResults(new LsDeviceInfo("0B620001", "mambo watch", "C8:0F:10:00:62:01", DeviceType.PEDOMETER));
        assertEquals(1, found.size());

        List<Serializable> page = new ArrayList<>();
        List<HistoricalData.DataBean> beans = new ArrayList<>();
        AbsBluetoothDeviceManager.OnReceiveListener listener = new AbsBluetoothDeviceManager.OnReceiveListener() {
            public void onReceiveData(Object object) {
            }

            public void onH5DataUpdate(Serializable data) {
                page.add(data);
            }

            public void onUploadDataUpdate(List<HistoricalData.DataBean> dataList) {
                beans.addAll(dataList);
            }
        };
        found.get(0).startReceiveData(listener);
        LsBleManager.setMeasureData("C8:0F:10:00:62:01", PacketProfile.DAILY_MEASUREMENT_DATA,
                Collections.singletonList(new PedometerData(5000, 800, 3600, 210.26, new Date())));
        assertEquals(5000, ((Map<?, ?>) page.get(0)).get("step"));
        assertEquals(210.3f, ((Map<?, ?>) page.get(0)).get("calories"));
        assertEquals(5, beans.size());
        assertEquals(2001, beans.get(0).dvid);
        found.get(0).stopReceiveData();

        // the same user within 24 h: the cached reading is shown again when the watch is opened
        manager.startScan(found::add, "mambo watch");
        page.clear();
        found.get(found.size() - 1).startReceiveData(listener);
        assertEquals(5000, ((Map<?, ?>) page.get(0)).get("step"));

        String uid = app.getCurUser().getGomeUid();
        HistoricalData history = BluetoothDeviceFactory.loadHistoricalData(uid, "lxsh01", "0B620001");
        history.data.addAll(beans);
        List<HistoricalData.DataBean> sent = new ArrayList<>();
        BluetoothDeviceFactory.uploadData(app, app.getCurUser().getSessionId(), history,
                new BluetoothDeviceFactory.UploadDataListener() {
                    public void onSuccess(List<HistoricalData.DataBean> dataList) {
                        sent.addAll(dataList);
                    }

                    public void onFailure(List<HistoricalData.DataBean> dataList) {
                    }
                });
        assertTrue(AppRun.await(() -> sent.size() == 5));
        JsonNode points = AppRun.server().datapointsOf("0B620001").get(0);
        assertEquals(5, points.size());
        assertEquals("800", points.get(2).get("value").asText());
    }
}
