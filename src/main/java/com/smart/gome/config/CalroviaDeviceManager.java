/*
 * Scans for pedometer devices through the BLE library manager and passes their step and heart-rate
 * readings to a listener. It also turns step records into upload beans. The outer manager filters
 * scan hits by broadcast ID and device name, then wraps each hit as a CalroviaDevice. Each device
 * loads a per-device cache from the config database, keyed by its did, when it is built. It
 * replays today's cached readings when receiving starts, updates the cache as packets arrive, and
 * writes the cache back in stopReceiveData. When the current user's id differs from the stored
 * one, the cached readings are reset.
 */
package com.smart.gome.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.user.UserVO;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.smart.gome.base.EAApplication;
import com.smart.gome.config.BluetoothDeviceFactory.HistoricalData;
import com.smart.gome.db.AppDBHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 乐心设备管理
 */
public class CalroviaDeviceManager extends BluetoothDeviceFactory.AbsBluetoothDeviceManager {
    private static final String TAG = "CalroviaDeviceManager";
    /**
     * Picks the scan device types in getDeviceTypes: only 0x10 adds PEDOMETER, and any other value
     * yields an empty type list.
     */
    private int bindType;
    private LsBleManager lsBleManager;

    /**
     * @param bindType 操作类型
     */
    public CalroviaDeviceManager(Context context, int bindType) {
        this.bindType = bindType;
        this.lsBleManager = LsBleManager.newInstance();
    }

    /**
     * 初始化资源
     */
    @Override
    public void initialize(Context context) {
        // The guard keeps repeated initialize calls from initializing the library instance a
        // second time.
        if (!lsBleManager.hasInitialized()) {
            lsBleManager.initialize(context);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void unInitialize() {
        // Stops the search first, then the data receive service, then the Bluetooth state
        // receiver.
        stopScan();
        lsBleManager.stopDataReceiveService();
        lsBleManager.unregisterBleStateChangeReceiver();
    }

    /**
     * 开始蓝牙设备扫描
     *
     * @param listener     扫描监听器
     * @param deviceName   设备名称
     * @param bluetoothDid 蓝牙did
     */
    @Override
    public void startScan(final OnScanListener listener, final String deviceName, Object... bluetoothDid) {
        // A null or empty varargs array becomes null, which disables the broadcast-ID filter. For
        // example, startScan(l, null, "A1", "B2") reports only devices whose broadcast ID is A1 or
        // B2, whatever their name.
        final List<Object> finalParamList = (bluetoothDid != null && bluetoothDid.length > 0) ? Arrays.asList(bluetoothDid) : null;
        //搜索设备
        lsBleManager.searchLsDevice(new SearchCallback() {
            @Override
            public void onSearchResults(LsDeviceInfo lsDevice) {
                Log.i(TAG, lsDevice.toString());
                // A hit is reported only if a listener exists, the ID filter passes and the name
                // matches exactly; an empty deviceName accepts any name. Each reported hit builds
                // a new CalroviaDevice, which reads the database cache.
                if (listener != null
                        && (finalParamList == null || finalParamList.size() == 0 || finalParamList.contains(lsDevice.getBroadcastID()))
                        && (TextUtils.isEmpty(deviceName) || deviceName.equals(lsDevice.getDeviceName()))) {
                    listener.onScanResults(new CalroviaDevice(lsDevice));
                }
            }
        }, getDeviceTypes(), BroadcastType.ALL);
    }

    /**
     * 停止蓝牙扫描
     */
    @Override
    public void stopScan() {
        lsBleManager.stopSearch();
    }

    /**
     * Builds the type list passed to searchLsDevice; the list depends only on bindType.
     */
    private List<DeviceType> getDeviceTypes() {
        List<DeviceType> scanDeviceType = new ArrayList<>();
        switch (bindType) {
            case 0x10:
                scanDeviceType.add(DeviceType.PEDOMETER);
                break;
        }
        return scanDeviceType;
    }

    /**
     * Lifesense设备
     */
    public class CalroviaDevice extends AbsBluetoothDevice<LsDeviceInfo> {

        /**
         * Holds the latest readings. The receive callback, notifyLastDeviceData and
         * saveLastDeviceData all read or write this one object.
         */
        private LastDeviceData lastDeviceData;

        public CalroviaDevice(LsDeviceInfo deviceInfo) {
            this.bluetoothDeviceInfo = new BluetoothDeviceInfo();
            this.bluetoothDeviceInfo.did = deviceInfo.getBroadcastID();
            this.bluetoothDeviceInfo.deviceDisplayName = deviceInfo.getDeviceName();
            // Colons in the MAC become hyphens for display, so AA:BB becomes AA-BB; an empty MAC
            // leaves the description unset.
            if (!TextUtils.isEmpty(deviceInfo.getMacAddress())) {
                this.bluetoothDeviceInfo.deviceDisplayDescription = deviceInfo.getMacAddress().replace(":", "-");
            }
            this.bluetoothDeviceInfo.deviceInfo = deviceInfo;
            // Must run after did is assigned, because the cache is looked up by did.
            this.lastDeviceData = loadLastDeviceData();
        }

        /**
         * 开始接收数据
         *
         * @param listener 消息监听器
         */
        @Override
        public void startReceiveData(final OnReceiveListener listener, Object... obj) {
            // Cached data is pushed before the device is added and the service started, so the
            // listener gets today's cached values before any new packet.
            notifyLastDeviceData(listener);
            lsBleManager.readRemoteDeviceRssi(bluetoothDeviceInfo.deviceInfo.getBroadcastID());
            lsBleManager.addMeasureDevice(bluetoothDeviceInfo.deviceInfo);
            //开启服务
            lsBleManager.startDataReceiveService(new ReceiveDataCallback() {
                @Override
                public void onReceivePedometerMeasureData(Object dataObject, PacketProfile packetProfile, String macAddress) {
                    System.err.println("onReceivePedometerMeasureData:" + dataObject);
                    if (listener != null) {
                        // Daily and hourly packets carry a list of PedometerData. Each element
                        // replaces the pedometerData map instead of merging into it, so after the
                        // loop the cache holds the last element. Every element still fires both
                        // the H5 and the upload callback.
                        if (packetProfile == PacketProfile.DAILY_MEASUREMENT_DATA || packetProfile == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
                            List<PedometerData> pedometerList = (List<PedometerData>) dataObject;
                            for (PedometerData pedometerData : pedometerList) {
                                lastDeviceData.pedometerData = new HashMap<String, Object>();
                                lastDeviceData.pedometerData.put("step", pedometerData.getWalkSteps());
                                lastDeviceData.pedometerData.put("runStep", pedometerData.getRunSteps());
                                lastDeviceData.pedometerData.put("distance", pedometerData.getDistance());
                                BigDecimal calories = new BigDecimal(pedometerData.getCalories());
                                // Only the H5 map rounds calories, half-up to one decimal, so 7.25
                                // becomes 7.3. The upload bean from convertToDataBean keeps the
                                // unrounded value.
                                lastDeviceData.pedometerData.put("calories", calories.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                lastDeviceData.timestamp = pedometerData.getMeasureTime().getTime();
                                listener.onH5DataUpdate(lastDeviceData.pedometerData);
                                listener.onUploadDataUpdate(convertToDataBean(pedometerData));
                            }
                        } else if (packetProfile == PacketProfile.HEART_RATE_DATA && dataObject instanceof PedometerHeartRateData) {
                            PedometerHeartRateData heartRateData = (PedometerHeartRateData) dataObject;
                            // The map is replaced, and only the last rate in the list is kept. An
                            // empty or null list leaves the map empty, and the empty map is still
                            // sent.
                            lastDeviceData.pedometerHeartRateData = new HashMap<String, Object>();
                            if (heartRateData.getHeartRates()!=null && heartRateData.getHeartRates().size()>0)
                                lastDeviceData.pedometerHeartRateData.put("heartRate", heartRateData.getHeartRates().get(heartRateData.getHeartRates().size() - 1));
                            // The timestamp always follows the most recent packet of any kind;
                            // notifyLastDeviceData uses it for its same-day test.
                            lastDeviceData.timestamp = heartRateData.getMeasureTime().getTime();
                            listener.onH5DataUpdate(lastDeviceData.pedometerHeartRateData);
                        } else if (packetProfile == PacketProfile.SLEEP_DATA && dataObject instanceof PedometerSleepData) {
                            PedometerSleepData sleepInfo = (PedometerSleepData) dataObject;
                            HashMap<String, Object> mapData = new HashMap<String, Object>();
                            if (sleepInfo.getSleeps()!=null && sleepInfo.getSleeps().size()>0)
                                mapData.put("sleep", sleepInfo.getSleeps().get(sleepInfo.getSleeps().size() - 1));
                        }
                    }
                }
            });
        }

        /**
         * 停止接收数据
         */
        @Override
        public void stopReceiveData() {
            lsBleManager.stopDataReceiveService();
            // The cache is written after the service stops. The next CalroviaDevice with the same
            // did reads it back.
            saveLastDeviceData(lastDeviceData);
        }

        /**
         * 转换为上传数据
         *
         * @param historicalData 历史数据
         */
        @Override
        public List<HistoricalData.DataBean> convertToDataBean(Object historicalData) {
            // Any input that is not a PedometerData returns an empty list.
            List<HistoricalData.DataBean> dataBeenList = new ArrayList<>();
            if (historicalData instanceof PedometerData) {
                PedometerData pedometerData = (PedometerData) historicalData;
                long timestamp = pedometerData.getMeasureTime().getTime();
                HistoricalData.DataBean stepsDataBean = new HistoricalData.DataBean();
                // All five beans share the measure timestamp. 2001 and 2002 both carry walk steps,
                // 2003 carries run steps, 2004 carries distance and 2005 carries calories
                // unrounded.
                stepsDataBean.dvid = 2001;//步数
                stepsDataBean.value = String.valueOf(pedometerData.getWalkSteps());
                stepsDataBean.timestamp = timestamp;
                dataBeenList.add(stepsDataBean);

                HistoricalData.DataBean walkDataBean = new HistoricalData.DataBean();
                walkDataBean.dvid = 2002;
                walkDataBean.value = String.valueOf(pedometerData.getWalkSteps());
                walkDataBean.timestamp = timestamp;
                dataBeenList.add(walkDataBean);

                HistoricalData.DataBean runDataBean = new HistoricalData.DataBean();
                runDataBean.dvid = 2003;
                runDataBean.value = String.valueOf(pedometerData.getRunSteps());
                runDataBean.timestamp = timestamp;
                dataBeenList.add(runDataBean);

                HistoricalData.DataBean disDataBean = new HistoricalData.DataBean();
                disDataBean.dvid = 2004;
                disDataBean.value = String.valueOf(pedometerData.getDistance());
                disDataBean.timestamp = timestamp;
                dataBeenList.add(disDataBean);

                HistoricalData.DataBean calDataBean = new HistoricalData.DataBean();
                calDataBean.dvid = 2005;
                calDataBean.value = String.valueOf(pedometerData.getCalories());
                calDataBean.timestamp = timestamp;
                dataBeenList.add(calDataBean);
            }
            return dataBeenList;
        }

        /**
         * 转换为H5数据
         *
         * @param historicalData 历史数据
         */
        @Override
        public Serializable convertToH5Data(Object historicalData) {
            // Ignores its argument and always returns an empty map.
            HashMap<String, Object> mapData = new HashMap<String, Object>();
            return mapData;
        }

        @Override
        public boolean equals(Object o) {
            // Two devices are equal when their did strings match, whatever else differs.
            boolean blnRet = false;
            if (o == this) {
                blnRet = true;
            } else if (o instanceof CalroviaDevice) {
                CalroviaDevice other = (CalroviaDevice) o;
                blnRet = this.getBluetoothDeviceInfo().did.equals(other.getBluetoothDeviceInfo().did);
            }
            return blnRet;
        }

        /**
         * Falls back to a fresh instance when no JSON is stored or the parse returns null.
         */
        private LastDeviceData loadLastDeviceData() {
            LastDeviceData lastDeviceData = null;
            String jsonData = AppDBHelper.getInstance().getConfigValue(bluetoothDeviceInfo.did);
            if (!TextUtils.isEmpty(jsonData)) {
                lastDeviceData = JsonUtil.readObjectFromJson(jsonData, LastDeviceData.class);
            }
            if (lastDeviceData == null) {
                lastDeviceData = new LastDeviceData();
            }
            UserVO userInfo = EAApplication.getApplication().getCurUser();
            // The user id is the user's gomeUid; if that is empty, the userId is used, and with no
            // current user it is "". notifyLastDeviceData derives the id the same way, so both
            // compare like with like.
            String gomeUid = userInfo != null ? userInfo.getGomeUid() : "";
            gomeUid = TextUtils.isEmpty(gomeUid) && userInfo != null ? userInfo.getUserId() : gomeUid;
            // On a user mismatch, the readings are cleared and the timestamp is set to now, so a
            // previous user's readings are not replayed.
            if (!gomeUid.equals(lastDeviceData.gomeUid)) {
                lastDeviceData.gomeUid = gomeUid;
                lastDeviceData.timestamp = new Date().getTime();
                lastDeviceData.pedometerData = null;
                lastDeviceData.pedometerHeartRateData = null;
            }
            return lastDeviceData;
        }

        private void saveLastDeviceData(LastDeviceData lastDeviceData) {
            // Overwrites any earlier JSON stored under the same did.
            AppDBHelper.getInstance().setConfigValue(bluetoothDeviceInfo.did, JsonUtil.writeObjectToJson(lastDeviceData));
        }

        private void notifyLastDeviceData(OnReceiveListener listener) {
            UserVO userInfo = EAApplication.getApplication().getCurUser();
            String gomeUid = userInfo != null ? userInfo.getGomeUid() : "";
            gomeUid = TextUtils.isEmpty(gomeUid) && userInfo != null ? userInfo.getUserId() : gomeUid;
            // 仅推送当前用户当天的缓存数据
            if (listener != null && gomeUid.equals(lastDeviceData.gomeUid)
                    && isSameDay(lastDeviceData.timestamp, new Date().getTime())) {


                // The test above checks that the last reading was taken on the current calendar
                // day in local time. A reading from late yesterday is not pushed.
                if (lastDeviceData.pedometerData != null) {
                    listener.onH5DataUpdate(lastDeviceData.pedometerData);
                }
                if (lastDeviceData.pedometerHeartRateData != null) {
                    listener.onH5DataUpdate(lastDeviceData.pedometerHeartRateData);
                }
            }
        }

        /**
         * Compares year and day-of-year in the default calendar and time zone.
         */
        private boolean isSameDay(long time1, long time2) {
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(time1);
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(time2);
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * Cached state serialized to JSON per device. gomeUid marks whose readings these are, and
     * timestamp is the time of the last packet, or of the reset when the user changes.
     */
    public static class LastDeviceData implements Serializable {

        public String gomeUid;

        public long timestamp;

        public HashMap<String, Object> pedometerData;

        public HashMap<String, Object> pedometerHeartRateData;

    }

}
