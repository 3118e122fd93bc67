/*
 * Holds the Bluetooth device plumbing: a factory that picks a manager by bind type, the abstract
 * manager and device contracts with their scan, connect and receive callbacks, and the historical
 * data records read from those devices. loadHistoricalData and saveHistoricalData keep those
 * records per uid, gid and did as JSON in the app database, and uploadData sends them to the
 * server. All three static methods are synchronized on the class, so a load, a save and the start
 * of an upload never overlap. The upload reply arrives later, outside that lock.
 */
package com.smart.gome.config;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.service.json.JsonUtil;
import com.smart.gome.db.AppDBHelper;
import com.smart.gome.webapi.DataPenetrateApi;
import com.smart.gome.webapi.IRestApiListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothDeviceFactory {
    /**
     * Only bind type 16 is mapped; any other value returns null, so callers must check the result.
     */
    public static AbsBluetoothDeviceManager createManager(Context context, int bindType) {
        AbsBluetoothDeviceManager manager = null;
        switch (bindType) {
            case 16:
                manager = new CalroviaDeviceManager(context, bindType);
                break;
        }
        return manager;
    }

    public interface UploadDataListener {
        void onSuccess(List<HistoricalData.DataBean> dataList);
        void onFailure(List<HistoricalData.DataBean> dataList);
    }

    /**
     * Does nothing when data is null or its list is null or empty, and then neither callback
     * fires. Otherwise the list is copied before the request, so both callbacks report exactly the
     * beans that were sent even if the caller changes data.data meanwhile.
     */
    public static synchronized void uploadData(Context context, String sessionId, final HistoricalData data, final UploadDataListener listener) {
        if (data != null && data.data != null && data.data.size() > 0) {
            String json = JsonUtil.writeObjectToJson(data);
            DataPenetrateApi dataPenetrateApi = new DataPenetrateApi(context, sessionId, "gomeDatapoints", json);
            final List<HistoricalData.DataBean> uploadDataBeanList = new ArrayList<HistoricalData.DataBean>(data.data);
            dataPenetrateApi.asyncRequest(new IRestApiListener<DataPenetrateApi.Response>() {
                @Override
                public void onSuccess(int statusCode, DataPenetrateApi.Response response) {
                    if (!TextUtils.isEmpty(response.json) && listener != null) {
                        Map<?, ?> jsonMap = JsonUtil.readObjectFromJson(response.json, Map.class);
                        // A reply counts as stored only when its JSON object has a success key
                        // equal to the Integer 1; any other reply calls neither listener method.
                        if (jsonMap != null && jsonMap.containsKey("success") && Integer.valueOf(1).equals(jsonMap.get("success"))) {
                            listener.onSuccess(uploadDataBeanList);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable, DataPenetrateApi.Response response) {
                    if (listener != null) {
                        listener.onFailure(uploadDataBeanList);
                    }
                }
            }, null);
        }
    }

    public static abstract class AbsBluetoothDeviceManager {
        private static final String TAG = AbsBluetoothDeviceManager.class.getSimpleName();

        public interface OnScanListener {
            void onScanResults(AbsBluetoothDevice<?> bluetoothDevice);
        }

        public interface OnConnectListener {
            void onConnectStateChange(AbsBluetoothDevice<?> bluetoothDevice, boolean connectState);
        }

        public interface OnReceiveListener {
            void onReceiveData(Object object);
            void onH5DataUpdate(Serializable serializable);
            void onUploadDataUpdate(List<HistoricalData.DataBean> dataList);
        }

        public abstract void initialize(Context context);
        public abstract void unInitialize();
        public abstract void startScan(OnScanListener listener, String did, Object... param);
        public abstract void stopScan();


        /**
         * T is the device-specific payload carried in BluetoothDeviceInfo.deviceInfo; the inner
         * class is non-static so that it can use T.
         */
        public static abstract class AbsBluetoothDevice<T> {
            public class BluetoothDeviceInfo {
                public String did;
                public T deviceInfo;
                public String deviceDisplayName;
                public String deviceDisplayDescription;
            }

            protected BluetoothDeviceInfo bluetoothDeviceInfo;
            public BluetoothDeviceInfo getBluetoothDeviceInfo() {
                return bluetoothDeviceInfo;
            }

            public abstract void startReceiveData(OnReceiveListener listener, Object... params);
            public abstract void stopReceiveData();
            public abstract List<HistoricalData.DataBean> convertToDataBean(Object object);
            public abstract Serializable convertToH5Data(Object object);
        }
    }

    /**
     * 历史数据实体
     */
    public static class HistoricalData implements Serializable {
        public static class DataBean implements Serializable {
            public int dvid;
            public long timestamp;
            public String value;
            public String tag;

            /**
             * Two beans are equal when dvid, timestamp, value and tag all match; two null values,
             * or two null tags, count as a match.
             */
            @Override
            public boolean equals(Object o) {
                boolean blnRet = false;
                if (this == o) {
                    blnRet = true;
                } else if (o instanceof DataBean) {
                    DataBean bean = (DataBean) o;
                    if (this.dvid == bean.dvid && this.timestamp == bean.timestamp &&
                            ((this.value == null && bean.value == null) || (this.value != null && this.value.equals(bean.value))) &&
                            ((this.tag == null && bean.tag == null) || (this.tag != null && this.tag.equals(bean.tag)))) {
                        blnRet = true;
                    }
                }
                return blnRet;
            }
        }

        public String uid;
        public String gid;
        public String did;
        public List<DataBean> data;
    }

    /**
     * Reads the JSON stored under the uid-gid-did key. If nothing is stored, the text is empty or
     * parsing yields null, it returns a new record with these ids and an empty
     * CopyOnWriteArrayList, so callers always get an object back.
     */
    public synchronized static HistoricalData loadHistoricalData(String uid, String gid, String did) {
        String key = generateHistoricalDataKey(uid, gid, did);
        String json = AppDBHelper.getInstance().getConfigValue(key);
        HistoricalData data = null;
        if (!TextUtils.isEmpty(json)) {
            data = JsonUtil.readObjectFromJson(json, HistoricalData.class);
        }
        if (data == null) {
            data = new HistoricalData();
            data.uid = uid;
            data.gid = gid;
            data.did = did;
            data.data = new CopyOnWriteArrayList<HistoricalData.DataBean>();
        }
        return data;
    }

    public synchronized static void saveHistoricalData(String uid, String gid, String did, HistoricalData data) {
        String key = generateHistoricalDataKey(uid, gid, did);
        String json = JsonUtil.writeObjectToJson(data);
        // A null serialization is stored as an empty string, which loadHistoricalData then treats
        // as no data.
        AppDBHelper.getInstance().setConfigValue(key, json != null ? json : "");
    }

    /**
     * For example, uid "u1", gid "g1" and did "d1" give the key "u1-g1-d1"; a null part is
     * appended as the text "null".
     */
    private static String generateHistoricalDataKey(String uid, String gid, String did) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(uid).append("-").append(gid).append("-").append(did);
        return keyBuilder.toString();
    }
}
