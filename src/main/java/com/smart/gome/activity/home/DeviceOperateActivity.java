/*
 * Shows a device control page from the app's H5 root in the web view set up by BaseH5Activity; the
 * address, title and bar colour come from the intent or, when no address is given, are built from
 * the device named in a push message. When a page finishes loading, refreshComplete asks
 * BluetoothDeviceFactory for a manager for the current device's bind type. If there is one, it
 * scans for the device's did, keeps the first device found and makes this activity its receive
 * listener. Display data goes to the page script. Upload data is added to a cache kept per user,
 * gid and did, saved, and sent by a posted task. Items the server accepts are then removed from
 * the cache.
 */
package com.smart.gome.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.json.push.JsonPushRetInfo;
import com.smart.gome.R;
import com.smart.gome.activity.push.PushMsgHelper;
import com.smart.gome.base.BaseH5Activity;
import com.smart.gome.common.DeviceImageUtil;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.config.BluetoothDeviceFactory;
import com.smart.gome.config.BluetoothDeviceFactory.AbsBluetoothDeviceManager;
import com.smart.gome.config.BluetoothDeviceFactory.HistoricalData;
import com.smart.gome.util.AppUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 设备控制页(H5)。
 * extras：param_title 标题，param_url H5根目录下的页面地址，color 标题栏颜色；
 * 由推送打开时只有 PUSH_MESSAGE，按其中的 gid/did 找到设备后打开该设备的控制页。
 * 当前设备是蓝牙设备时，页面加载完成后接收它的数据：交给页面显示，缓存并上传。
 */
public class DeviceOperateActivity extends BaseH5Activity implements AbsBluetoothDeviceManager.OnReceiveListener {

    public static final String PARAM_TITLE = "param_title";
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_COLOR = "color";
    /** H5页面跳转(gotoPage)打开下一级页面时的请求码 */
    public static final int REQUEST_OPERATE = 5;

    /**
     * Set once in refreshComplete. While it is non-null, later page loads do not create a second
     * manager, and onDestroy knows there is something to release.
     */
    private AbsBluetoothDeviceManager bluetoothDeviceManager;
    /**
     * The first device the scan reports. Because onScanResults checks for null, later results are
     * ignored.
     */
    private AbsBluetoothDeviceManager.AbsBluetoothDevice<?> bluetoothDevice;
    /**
     * Keys of the cached history, copied when the manager is created so that every later load and
     * save uses the same device even if the current device changes.
     */
    private String uid, gid, did;
    /**
     * The pending upload data. It exists only after refreshComplete has created a manager, so
     * onUploadDataUpdate and uploadTask depend on that having run first.
     */
    private HistoricalData historicalData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_operate);
        initView();
    }

    private void initView() {
        topBar = new TopBarViewHolder(this);
        topBar.setRightImgVisibility(View.GONE);
        topBar.setRightTxtVisibility(View.GONE);
        topBar.setOnTopButtonClickedListener(topBarListener);

        Intent intent = getIntent();
        String title = intent.getStringExtra(PARAM_TITLE);
        String paramUrl = intent.getStringExtra(PARAM_URL);
        boolean hasColor = intent.hasExtra(PARAM_COLOR);
        // The default 0 matters only when hasColor is true. Whether the extra is present, not its
        // value, decides whether the bar is recoloured.
        int color = intent.getIntExtra(PARAM_COLOR, 0);

        // An empty address means the activity was opened from a push message.
        if (TextUtils.isEmpty(paramUrl)) {
            // 推送消息：打开消息所指设备的控制页
            JsonPushRetInfo retInfo = PushMsgHelper.getPushMsg(intent);
            // Only devices already in the application's list are found. A message for an unknown
            // device, a device without type info, or a signed-out user closes the activity at
            // once.
            BaseInfoVO device = retInfo == null ? null : findDevice(retInfo.getGid(), retInfo.getDid());
            if (device == null || device.getTypeInfo() == null || !eaApp.isLoginState()) {
                finish();
                return;
            }
            // Stored as the current device so that refreshComplete finds it after the page loads.
            eaApp.setCurDevice(device);
            title = device.getTypeInfo().getSecondType();
            hasColor = true;
            color = DeviceImageUtil.getNameColor(device.getTypeInfo().getBrand());
            // The page gets "1" when the device reports itself online or its type is 4, and "0"
            // otherwise. For example, an offline device of type 4 still gets "1".
            String online = device.isOnline() || device.getTypeInfo().getType() == 4 ? "1" : "0";
            // The part after "#" holds the session id, product id, gid, did and the online flag,
            // separated by "/".
            paramUrl = "real_controller.html?env=prod#android/" + eaApp.getCurUser().getSessionId()
                    + "/" + device.getTypeInfo().getProductId() + "/" + device.getGid() + "/" + device.getDid() + "/" + online;
        }

        topBar.setTitleContent(title);
        if (hasColor) {
            topBar.changeTopbarBackground(color);
        }

        webView = (WebView) findViewById(R.id.webView);
        // Both branches give a path relative to the H5 root, which is prefixed here.
        url = H5UpdateManager.getInstance().getH5UrlRootPath(eaApp) + paramUrl;
        loadWebView();
    }

    /**
     * Matches on both gid and did. TextUtils.equals treats two nulls as equal, so a null gid
     * matches a device whose gid is null.
     */
    private BaseInfoVO findDevice(String gid, String did) {
        for (BaseInfoVO info : eaApp.getDeviceList()) {
            if (TextUtils.equals(info.getGid(), gid) && TextUtils.equals(info.getDid(), did)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 下一级页面通过 deviceState 返回 param_url 时，本页加载该地址
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a page opened with REQUEST_OPERATE that returns RESULT_OK with a non-empty address
        // causes a reload. Every other result leaves the current page as it is.
        if (requestCode == REQUEST_OPERATE && resultCode == Activity.RESULT_OK && data != null) {
            String paramUrl = data.getStringExtra(PARAM_URL);
            if (!TextUtils.isEmpty(paramUrl)) {
                webView.loadUrl(H5UpdateManager.getInstance().getH5UrlRootPath(eaApp) + paramUrl);
            }
        }
    }

    /**
     * 页面加载完成后：蓝牙设备(createManager 认得的 bindType)按 did 找到设备，开始接收数据
     */
    @Override
    protected void refreshComplete() {
        BaseInfoVO device = eaApp.getCurDevice();
        // This runs after every page load. The manager check limits the setup to one time, and
        // devices without type info are skipped.
        if (bluetoothDeviceManager != null || device == null || device.getTypeInfo() == null) {
            return;
        }
        // The bind type string is parsed to an int. A null manager means this bind type has no
        // Bluetooth handling, and nothing more is done.
        bluetoothDeviceManager = BluetoothDeviceFactory.createManager(eaApp, AppUtil.parseInt(device.getTypeInfo().getBindType()));
        if (bluetoothDeviceManager == null) {
            return;
        }
        uid = eaApp.getCurUser().getGomeUid();
        gid = device.getGid();
        did = device.getDid();
        // 上次未上传成功的数据随下次上传一起发送
        historicalData = BluetoothDeviceFactory.loadHistoricalData(uid, gid, did);
        bluetoothDeviceManager.initialize(eaApp);
        // The last argument is this device's did.
        bluetoothDeviceManager.startScan(new AbsBluetoothDeviceManager.OnScanListener() {
            @Override
            public void onScanResults(AbsBluetoothDeviceManager.AbsBluetoothDevice<?> found) {
                // The scan can report several results. Only the first is kept, and scanning stops
                // before receiving begins.
                if (bluetoothDevice == null) {
                    bluetoothDevice = found;
                    bluetoothDeviceManager.stopScan();
                    found.startReceiveData(DeviceOperateActivity.this);
                }
            }
        }, null, did);
    }

    /**
     * The raw data is not used here. Display and upload go through the two callbacks below.
     */
    @Override
    public void onReceiveData(Object object) {
    }

    /**
     * 数据交给页面脚本显示(回调可能不在UI线程)
     */
    @Override
    public void onH5DataUpdate(Serializable serializable) {
        final String json = JsonUtil.writeObjectToJson(serializable);
        // The web view is used only through post. The JSON text is placed directly as the argument
        // of the page function showBlueteethData.
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:showBlueteethData(" + json + ")");
            }
        });
    }

    /**
     * 数据先缓存(UI线程)，同一批数据到齐后一起上传
     */
    @Override
    public void onUploadDataUpdate(final List<HistoricalData.DataBean> dataList) {
        // Posting keeps every change to historicalData.data on the UI thread, together with
        // uploadTask's removals.
        webView.post(new Runnable() {
            public void run() {
                historicalData.data.addAll(dataList);
                BluetoothDeviceFactory.saveHistoricalData(uid, gid, did, historicalData);
                // Removing a pending uploadTask before posting it again merges batches that arrive
                // close together. If three batches are queued before the looper runs, each removes
                // the previous uploadTask, and one upload runs after all three have been cached.
                webView.removeCallbacks(uploadTask);
                webView.post(uploadTask);
            }
        });
    }

    private final Runnable uploadTask = new Runnable() {
        public void run() {
            // Sends the whole cache, including items left over from earlier failed uploads.
            BluetoothDeviceFactory.uploadData(eaApp, eaApp.getCurUser().getSessionId(), historicalData,
                    new BluetoothDeviceFactory.UploadDataListener() {
                        @Override
                        public void onSuccess(List<HistoricalData.DataBean> dataList) {
                            // Removes only the items the server accepted and saves the cache
                            // again. Items added in the meantime stay in the cache.
                            historicalData.data.removeAll(dataList);
                            BluetoothDeviceFactory.saveHistoricalData(uid, gid, did, historicalData);
                        }

                        @Override
                        public void onFailure(List<HistoricalData.DataBean> dataList) {
                            // 未上传的数据留在缓存中，随下次上传
                        }
                    });
        }
    };

    @Override
    public void onDestroy() {
        // Nothing is released if no manager was ever created.
        if (bluetoothDeviceManager != null) {
            if (bluetoothDevice != null) {
                bluetoothDevice.stopReceiveData();
            }
            // Receiving is stopped before the manager is uninitialised.
            bluetoothDeviceManager.unInitialize();
        }
        super.onDestroy();
    }

    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

        @Override
        public void onLeftImgClicked() {
            // The left button closes the page through doFinish.
            doFinish();
        }

        @Override
        public void onRightImgClicked() {
        }

        @Override
        public void onRightTextClicked() {
        }
    };

    /**
     * This page handles no handler messages.
     */
    @Override
    protected void initMessageHandler() {

    }
}
