/*
 * Drives the home tab: a device list filtered by place tabs, three scene shortcuts, a
 * network-state banner and a title drop-down menu. Device data arrives in two steps: an
 * unbound-device query, then an ApplianceListTask whose result reaches ApiMessageHandler and is
 * rebuilt in refreshComplete. After that, getTypeList recomputes the place tabs, the filtered list
 * and the MQTT subscriptions. Four lists hold shared state: bindApplianceList and
 * unBindApplianceList merge into applianceList, and curApplianceList is the filtered subset that
 * the adapter shows and that click positions index. Live status comes from MQTT messages and, for
 * television entries, a timed UDP search that marks them online.
 */
package com.smart.gome.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyroza.library.pulltorefresh.PullToRefreshBase;
import com.cyroza.library.pulltorefresh.PullToRefreshScrollView;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.device.JsonApplianceDataInfo;
import com.cyroza.vo.asyncJson.device.JsonApplianceInfo;
import com.cyroza.vo.asyncJson.device.JsonApplianceListRetInfo;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.device.DeviceInfoVO;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.config.AddDeviceActivity;
import com.smart.gome.activity.home.experience.SingleExperienceActivity;
import com.smart.gome.activity.lybgome.HomeActivity;
import com.smart.gome.activity.mine.FeedbackActivity;
import com.smart.gome.activity.model.ModelDetailActivity;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.adapter.home.ApplianceListAdapter;
import com.smart.gome.adapter.home.DeviceListPlusAdapter;
import com.smart.gome.adapter.home.DeviceTypeListAdapter;
import com.smart.gome.asynctask.device.ApplianceDeleteTask;
import com.smart.gome.asynctask.device.ApplianceListTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.BaseFragment;
import com.smart.gome.base.EAApplication;
import com.smart.gome.base.WebBrowseActivity;
import com.smart.gome.common.BluetoothManager;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.DeviceImageUtil;
import com.smart.gome.common.JsonOutMsg;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.common.scene.SceneHelper;
import com.smart.gome.common.scene.UserSceneData;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.component.popwindow.DeletePopup;
import com.smart.gome.config.ConfigPluginInfo;
import com.smart.gome.config.PluginUtils;
import com.smart.gome.controller.device.DeviceController;
import com.smart.gome.mqtt.MqttHelper;
import com.smart.gome.mqtt.MsgDeviceInfo;
import com.smart.gome.mqtt.Subscriber;
import com.smart.gome.tvcontroller.SayHelloClient;
import com.smart.gome.tvcontroller.UDPHelper;
import com.smart.gome.tvcontroller.UDPServer;
import com.smart.gome.util.AppUtil;
import com.smart.gome.view.MyListView;
import com.smart.gome.webapi.DeviceSpecialApi;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.SceneTemplateListApi;
import com.smart.gome.youku.manager.APPLocalConfigManager;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.manager.LogManager;
import com.smart.gome.youku.manager.SystemManager;
import com.smart.gome.youku.util.FileUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the static buttons and as the pull-to-refresh listener, so
 * pulling the scroll view reloads both the device list and the scene data.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
    // 弹出菜单的popup
    private PopupWindow popupTitleMenu;
    /**
     * Anchor view for the delete and Bluetooth popups, which are both shown centred over it.
     */
    private View mContentView;//添加按钮对应布局
    private List<String> typeList;
    private DeviceTypeListAdapter typeAdapter;
    private DisplayMetrics dm;// 数值存放数据
    private GridView gridView;
    /**
     * Index into typeList of the selected place tab. Position 0 shows every device; any other
     * position filters by place name. getTypeList clamps it when the tab list shrinks.
     */
    private int selectedId = 0;// 勾选标记ID
    private ApplianceListAdapter deviceListAdapter;// 适配器
    private MyListView actual_ListView;// 设计列表
    /**
     * The entry chosen for deletion. The asynchronous delete callbacks and the handler's 116 case
     * read this field rather than the method argument, so it always holds the most recently chosen
     * entry.
     */
    private BaseInfoVO deleteAppliance;

    private DeletePopup deletePopup;
    private DeletePopup bluetoothPopup;

    private TextView txt_tip;
    private RelativeLayout linear_network;
    /**
     * unBindApplianceList holds locally stored devices from the unbound query (localDevice set to
     * 1), and bindApplianceList holds devices built from the bound-list response. applianceList is
     * their concatenation with bound entries first, and it is also stored in the application as
     * the device list.
     */
    private List<BaseInfoVO> unBindApplianceList;
    private List<BaseInfoVO> bindApplianceList;
    private List<BaseInfoVO> applianceList;
    /**
     * Filtered view of applianceList for the selected place tab. Item click and long-click
     * positions index into this list, not into applianceList.
     */
    private List<BaseInfoVO> curApplianceList;
    private DeviceController deviceControler;

    private PullToRefreshScrollView pullToRefreshLayout;
    private ScrollView scrollLayout;

    /**
     * Set when the user taps the banner to dismiss it: notShowNetTip while offline, notShow3GTip
     * while connected. The network receiver resets each flag when the connection changes to the
     * other kind, so a dismissed tip returns after the next change.
     */
    private boolean notShowNetTip;
    private boolean notShow3GTip;

    /**
     * Static, so it is shared by every instance of the fragment. It holds the subscriptions made
     * by the last mqttSubcribe call so that the next call can unsubscribe them.
     */
    static List<Subscriber> subscriberList = new ArrayList<>();
    private View rootView;
    private TopBarViewHolder topBar;

    private List<LinearLayout> homeSceneLayoutList;
    private List<ImageView> homeSceneImageList;
    private List<TextView> homeSceneTextList;
    private MainBroadcastReceiver broadCast;

    /**
     * Created with Glide.with on the activity, so image loads for the scene shortcuts follow that
     * activity's lifecycle.
     */
    private RequestManager requestManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_home, container, false);
        requestManager = Glide.with(mActivity.get());
        initView();
        // Paired with the removal in onDestroyView. While registered, scene data refreshes redraw
        // the three shortcuts through sceneHelperListener.
        SceneHelper.getInstance().addSceneHelperListener(sceneHelperListener);
        // 注册网络改变广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered only in onDestroy, not in onDestroyView, so the receiver outlives a
        // destroyed view. That is why its body runs inside a try block.
        mActivity.get().registerReceiver(broadcastReceiver, intentFilter);
        return rootView;
    }

    /**
     * Handles the top bar buttons. The right image opens the title menu anchored on itself; the
     * left image needs a logged-in user.
     */
    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {
        @Override
        public void onRightTextClicked() {
            // 暂无
        }

        @Override
        public void onRightImgClicked() {
            TCAgent.onEvent(mActivity.get(), "event_click", "event_menu");
            showTitleMenu(topBar.getRightImg());
        }

        @Override
        public void onLeftImgClicked() {
            // initView sets the left image to GONE, so this branch only runs if another part of
            // the code makes the image visible. Without a login it shows a toast and opens login
            // with request code 93.
            if (eaApp.isLoginState()) {
                //跳转语音识别页面
                mActivity.get().doStartActivity(mActivity.get(), VoiceControlActivity.class);
            } else {
                mActivity.get().showToastMessage(R.string.not_login, 0);
                mActivity.get().doStartActivityForResult(mActivity.get(), LoginActivity.class, 93);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Removing the scene listener here keeps SceneHelper from calling showSceneData on views
        // that no longer exist.
        SceneHelper.getInstance().removeSceneHelperListener(sceneHelperListener);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Scenes may have changed while hidden, so the cached ones are shown at once and a fresh
        // load is requested. A tab restored with a turned screen is shown before it has its view.
        if (!hidden && getView() != null) {
            // 显示时，需要刷新一下界面，防止其他在情景管理中进行了更新
            showSceneData();
            // 显示时，需要刷新网络，获取最新的数据，防止其他在预览管理中进行了操作
            SceneHelper.getInstance().asyncRequestSceneBaseData(mActivity.get(), mActivity.get());
        }
    }

    /**
     * Builds the view tree, popups, adapters and the four device lists, then seeds the list from
     * cache. It must run after rootView is inflated; onCreateView calls it right after inflating
     * and before registering any listener.
     */
    private void initView() {
        topBar = new TopBarViewHolder(rootView);
        topBar.setTitleContent(R.string.common_menu_device);
        topBar.setLeftImgVisibility(View.GONE);
        topBar.setLeftImg(R.drawable.voice_icon);
        topBar.setRightImgVisibility(View.VISIBLE);
        topBar.setRightTxtVisibility(View.GONE);
        topBar.changeRightImgDrawable(R.drawable.device_list_plus_img);
        topBar.setOnTopButtonClickedListener(topBarListener);

        mContentView = rootView.findViewById(R.id.linear_home);

        // 下拉刷新布局
        pullToRefreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.pulltorefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        // Kept so onStateChanged can scroll the content back to the top.
        scrollLayout = pullToRefreshLayout.getRefreshableView();

        // 首页情景区域
        homeSceneLayoutList = new ArrayList<>();
        homeSceneLayoutList.add((LinearLayout) rootView.findViewById(R.id.home_scene_layout_1));
        homeSceneLayoutList.add((LinearLayout) rootView.findViewById(R.id.home_scene_layout_2));
        homeSceneLayoutList.add((LinearLayout) rootView.findViewById(R.id.home_scene_layout_3));
        homeSceneImageList = new ArrayList<>();
        homeSceneImageList.add((ImageView) rootView.findViewById(R.id.home_scene_image_1));
        homeSceneImageList.add((ImageView) rootView.findViewById(R.id.home_scene_image_2));
        homeSceneImageList.add((ImageView) rootView.findViewById(R.id.home_scene_image_3));
        homeSceneTextList = new ArrayList<>();
        homeSceneTextList.add((TextView) rootView.findViewById(R.id.home_scene_text_1));
        homeSceneTextList.add((TextView) rootView.findViewById(R.id.home_scene_text_2));
        homeSceneTextList.add((TextView) rootView.findViewById(R.id.home_scene_text_3));
        for (TextView view : homeSceneTextList) {
            view.setSelected(true);
        }

        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scrollView);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        linear_network = (RelativeLayout) rootView.findViewById(R.id.linear_network);
        txt_tip = (TextView) rootView.findViewById(R.id.txt_tip);
        linear_network.setVisibility(View.GONE);

        actual_ListView = (MyListView) rootView.findViewById(R.id.my_listview);
        // The empty view is shown automatically by the ListView whenever the adapter reports no
        // rows.
        actual_ListView.setEmptyView(rootView.findViewById(R.id.linear_empty));

        // listview尾部
        View addTip = mActivity.get().getLayoutInflater().inflate(R.layout.device_list_foot, actual_ListView, false);
        // The footer is an extra row after the devices, so click positions can go past
        // curApplianceList. The size checks in the click listeners skip that row.
        actual_ListView.addFooterView(addTip);

        rootView.findViewById(R.id.img_add).setOnClickListener(this);
        rootView.findViewById(R.id.txt_single).setOnClickListener(this);
        rootView.findViewById(R.id.txt_model).setOnClickListener(this);
        for (LinearLayout layoutItem : homeSceneLayoutList) {
            layoutItem.setOnClickListener(this);
        }
        rootView.findViewById(R.id.linear_more).setOnClickListener(this);
        linear_network.setOnClickListener(this);
        // linear_more is marked selected once here and never cleared in this class.
        rootView.findViewById(R.id.linear_more).setSelected(true);

        bluetoothPopup = new DeletePopup(mActivity.get());
        bluetoothPopup.setOnDeletePopupListener(mListener);
        bluetoothPopup.setOnDismissListener(onDismissListener);

        deviceControler = new DeviceController(mActivity.get());

        typeList = eaApp.getPlaceList();
        horizontalScrollView.setHorizontalScrollBarEnabled(false);// 不显示滚动条

        // Must come before setTypeValue, which divides dm.widthPixels by the tab count; dm is
        // still null until getScreenDen fills it.
        getScreenDen();
        typeAdapter = new DeviceTypeListAdapter(mActivity.get(), typeList, 0);
        typeAdapter.setOnDeviceTypeListListener(typeListener);
        gridView.setAdapter(typeAdapter);
        setTypeValue(selectedId);

        broadCast = new HomeFragment.MainBroadcastReceiver();

        deletePopup = new DeletePopup(mActivity.get());
        deletePopup.setOnDeletePopupListener(deleteListener);
        deletePopup.setOnDismissListener(onDismissListener);

        applianceList = new ArrayList<>();
        curApplianceList = new ArrayList<>();
        unBindApplianceList = new ArrayList<>();
        bindApplianceList = new ArrayList<>();

        // When logged in with no cached devices, the list is seeded from the local database. The
        // owner key is the user's mobile number, or the email when the mobile is empty, matching
        // the key used when those records are saved in getUnBindApplianceList.
        if (eaApp.isLoginState()) {
            applianceList = eaApp.getDeviceList();
            if (applianceList == null) {
                applianceList = new ArrayList<>();
            }
            if (applianceList == null || applianceList.size() == 0) {
                String mobile = eaApp.getCurUser().getMobile();
                if (TextUtils.isEmpty(mobile)) {
                    mobile = eaApp.getCurUser().getEmail();
                }

                List<DeviceInfoVO> deviceList = deviceControler.getDeviceList(mobile);
                for (DeviceInfoVO dev : deviceList) {
                    DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(dev.getGid());
                    dev.setTypeInfo(typeInfo);
                }

                // Only a non-empty local result is stored back into the application; an empty one
                // leaves the cached device list as it was.
                if (deviceList != null && deviceList.size() > 0) {
                    unBindApplianceList.addAll(deviceList);
                    applianceList.addAll(unBindApplianceList);
                    eaApp.setDeviceList(applianceList);
                }
            }
        }

        // The adapter starts on applianceList. getTypeList later calls setData with
        // curApplianceList, and from then on the adapter rows match curApplianceList positions.
        deviceListAdapter = new ApplianceListAdapter(mActivity.get(), applianceList, m_handler, eaApp.getDeviceImgDir());
        actual_ListView.setAdapter(deviceListAdapter);

        actual_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TCAgent.onEvent(mActivity.get(), "event_click", "event_devicedetail");
                // The size check skips the footer row and any click that arrives while
                // curApplianceList is being rebuilt.
                if (curApplianceList != null && curApplianceList.size() > position) {

                    BaseInfoVO baseInfo = curApplianceList.get(position);
                    // An entry with did "-1" opens the external login flow instead of a device
                    // page. Gateway entries (second type "网关") open the gateway list. Every other
                    // entry is stored as the current device and passed to goNext.
                    if (baseInfo.getDid().equals("-1")) {
                        youku();
                    } else {
                        eaApp.setCurDevice(baseInfo);
                        if (baseInfo.getTypeInfo() != null && "网关".equals(baseInfo.getTypeInfo().getSecondType())) {
                            mActivity.get().doStartActivity(mActivity.get(), WuLinkListActivity.class);
                        } else {
                            goNext(baseInfo);
                        }
                    }
                }
            }
        });

        actual_ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returns true even when the position is out of range, so a long click never also
                // fires the normal item click.
                if (curApplianceList != null && curApplianceList.size() > position) {
                    BaseInfoVO appliance = curApplianceList.get(position);
                    showWindow(appliance);
                }
                return true;
            }
        });
    }

    /**
     * Dims the window to half alpha before showing the popup; the shared onDismissListener
     * restores full alpha however the popup is closed.
     */
    private void showBlueteethWindow(BaseInfoVO appliance) {
        mActivity.get().setWindowAlpha(0.5f);
        bluetoothPopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        bluetoothPopup.setData(appliance);
        bluetoothPopup.setUI(getResources().getString(R.string.add_device_open_msg), getResources().getString(R.string.add_device_open));
    }

    /**
     * Confirming turns Bluetooth on and then continues to the device page through goNext with the
     * entry stored in the popup.
     */
    private final DeletePopup.OnDeletePopupListener mListener = new DeletePopup.OnDeletePopupListener() {

        @Override
        public void onDelete(BaseInfoVO appliance) {
            bluetoothPopup.dismiss();
            BluetoothManager.turnOnBluetooth();
            goNext(appliance);
        }

        @Override
        public void onCancel() {
            bluetoothPopup.dismiss();
        }
    };

    /**
     * Picks how a device is controlled from typeInfo's bind type. Type 18 loads a plugin and
     * launches its control activity. Any other type opens DeviceOperateActivity with a web page
     * URL built from the session and device ids.
     */
    private void goNext(BaseInfoVO baseInfo) {
        // Both branches read typeInfo, so an entry without it is ignored.
        if (baseInfo.getTypeInfo() == null) {
            return;
        }
        int bindType = AppUtil.parseInt(baseInfo.getTypeInfo().getBindType());
        // 插件方式控制的设备
        if (bindType == 18) {
            // The intent is filled before the plugin loads, so the success callback only has to
            // set the plugin's package and activity name before starting it.
            final Intent intent = new Intent();
            intent.putExtra("env", "prod");
            intent.putExtra("did", baseInfo.getDid());
            intent.putExtra("gid", baseInfo.getGid());
            intent.putExtra("uid", eaApp.getCurUser().getUserId());
            intent.putExtra("sessionId", eaApp.getCurUser().getSessionId());
            PluginUtils pluginUtils = new PluginUtils(getActivity());
            pluginUtils.loadPlugin(bindType, new PluginUtils.LoadPluginListener() {
                @Override
                public void onSuccess(ConfigPluginInfo.PluginInfo info, String dexFile) {
                    intent.setClassName(info.packageName, info.controlActivity);
                    startActivity(intent);
                }

                @Override
                public void onFailed(String err) {
                    // A load failure only shows a toast; the user stays on the home list.
                    mActivity.get().showToastMessage("插件加载失败", 1);
                }
            });
        } else {
            Intent intent = new Intent(mActivity.get(), DeviceOperateActivity.class);
            intent.putExtra("param_title", baseInfo.getTypeInfo().getSecondType());
            int color = DeviceImageUtil.getNameColor(baseInfo.getTypeInfo().getBrand());
            intent.putExtra("color", color);
            // Type 4 devices are always sent as online ("1"), whatever isOnline reports.
            String online = baseInfo.isOnline() ? "1" : "0";
            online = baseInfo.getTypeInfo().getType() == 4 ? "1" : online;
            // With session S, product P, gid G, did D and an online device, the URL becomes
            // "real_controller.html?env=prod#android/S/P/G/D/1".
            intent.putExtra("param_url", "real_controller.html?env=prod#android/" + eaApp.getCurUser().getSessionId()
                    + "/" + baseInfo.getTypeInfo().getProductId() + "/" + baseInfo.getGid() + "/" + baseInfo.getDid() + "/" + online);
            mActivity.get().startActivity(intent);
        }
    }

    /**
     * Rebuilds curApplianceList for a tapped tab. Position 0 copies every device. Any other
     * position keeps only entries whose place equals the tab text, so entries with an empty place
     * appear only under position 0.
     */
    private final DeviceTypeListAdapter.OnDeviceTypeListListener typeListener = new DeviceTypeListAdapter.OnDeviceTypeListListener() {
        @Override
        public void onItemClick(String type, int position) {
            TCAgent.onEvent(mActivity.get(), "event_click", "event_locationselect");
            typeAdapter.setData(typeList, position);
            selectedId = position;
            curApplianceList.clear();
            if (selectedId == 0) {
                curApplianceList.addAll(applianceList);
            } else {
                for (BaseInfoVO baseInfo : applianceList) {
                    String placeInfo = baseInfo.getPlace();
                    if (type != null && !TextUtils.isEmpty(placeInfo) && type.equals(placeInfo)) {
                        curApplianceList.add(baseInfo);
                    }
                }
            }

            deviceListAdapter.setData(curApplianceList);
        }

    };

    /**
     * Fits at most four tabs across the screen and makes the grid wider when there are more, so
     * the horizontal scroll view can scroll it. On a 1080-pixel-wide screen, 3 tabs get 360 pixels
     * each. With 6 tabs each gets 270 pixels, and if the adapter count is also 6 the grid is 1620
     * pixels wide. Setting the column count to the adapter count keeps every tab on a single row.
     */
    private void setTypeValue(int selectedId) {
        // 每一列的宽度
        int LIEWIDTH = 0;
        final int num = 4;
        if (typeList.size() <= num) {
            LIEWIDTH = (dm.widthPixels / (typeList.size()));
        } else {
            LIEWIDTH = (dm.widthPixels / (num));
        }
        // 设置GridView的宽度为每个item宽度总和
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(typeAdapter.getCount() * LIEWIDTH,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        // 每一列的宽度
        gridView.setColumnWidth(LIEWIDTH);
        gridView.setStretchMode(GridView.NO_STRETCH);
        typeAdapter.setData(typeList, selectedId);
        int count = typeAdapter.getCount();
        gridView.setNumColumns(count);
    }

    /**
     * Reads the default display's metrics into dm, which setTypeValue uses for the tab width.
     */
    private void getScreenDen() {
        dm = new DisplayMetrics();
        mActivity.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * 优酷试看接口
     */
    private void youku() {
        // Registers broadCast for the login-success action before starting the login, so the
        // receiver is active when the result comes back. It is unregistered either by the receiver
        // itself or in onResume.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("lyb.loginyouku.success");
        mActivity.get().registerReceiver(broadCast, intentfilter);
        // 初始化
        FileUtil.context = mActivity.get().getApplicationContext();
        ConfigManager.context = mActivity.get().getApplicationContext();
        APPLocalConfigManager.context = mActivity.get().getApplicationContext();
        SystemManager.getInstance().init(mActivity.get().getApplicationContext());
        // 检查更新
        ConfigManager.getInstance().checkConfigOnline();
        // 记录统计开始时间
        LogManager.getInstance().appStartTime = System.currentTimeMillis();
        LYBConfig.lybapi.loginYouku();
    }

    @Override
    public void onResume() {
        super.onResume();
        getApplianceList();
        // broadCast is registered only by the login flow, so it is often not registered here.
        // unregisterReceiver then throws IllegalArgumentException, which this catch swallows.
        try {//防止提取不到
            mActivity.get().unregisterReceiver(broadCast);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the UDP television search and its timer whenever the fragment is paused;
        // refreshComplete starts it again after the next successful list load.
        stopTVSearch();
    }

    /**
     * Looks up the type by gid from the application rather than using the entry's own typeInfo. It
     * returns true as soon as one television entry (second type "电视机") is offline.
     */
    private boolean hasOffLineTV() {
        boolean found = false;
        if (applianceList != null && applianceList.size() > 0) {
            for (BaseInfoVO info : applianceList) {
                DeviceTypeInfoVO type = eaApp.getDeviceTypeInfo(info.getGid());
                if (type != null && type.getSecondType() != null && "电视机".equals(type.getSecondType()) && !info.isOnline()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private int searchCount = 0;
    private UDPServer client = null;

    /**
     * Starts the search only when an offline television exists. The UDP server and its dispatcher
     * are created once and reused until stopTVSearch. Removing pending 768 messages before sending
     * a new one keeps a restart from running two timers.
     */
    private void startTVSearch() {
        if (hasOffLineTV()) {
            if (client == null) {
                client = new UDPServer(20493);
                client.addDispatcher(new SayHelloClient(m_handler));
                new Thread(client).start();
            }
            searchCount = 0;
            m_handler.removeMessages(768);
            m_handler.sendEmptyMessage(768);
        }
    }

    /**
     * Cancels the timer first so no pending 768 message resends after the server is stopped.
     * Clearing client lets startTVSearch create a fresh server.
     */
    private void stopTVSearch() {
        m_handler.removeMessages(768);
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    /**
     * Marks the first television entry whose did appears in the reply string as online and on. The
     * adapter is refreshed only when the state actually changes. For a reply "a:b:c" the third
     * field "c" is stored as the entry's extra; with fewer than three fields the extra is left
     * unchanged.
     */
    private void updateTvInfo(String device) {
        if (applianceList != null && applianceList.size() > 0) {
            for (BaseInfoVO info : applianceList) {
                DeviceTypeInfoVO type = eaApp.getDeviceTypeInfo(info.getGid());
                if (type != null && "电视机".equals(type.getSecondType()) && device.contains(info.getDid())) {
                    if (!info.isOnline()) {
                        info.setOnline(true);
                        info.setTurnOn(true);
                        deviceListAdapter.notifyDataSetChanged();
                    }
                    String[] tmp = device.split(":");
                    if (tmp.length > 2) {
                        info.setExtra(tmp[2]);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Inner, non-static receiver for the login-success broadcast. It stores the token, opens
     * HomeActivity and unregisters itself so later broadcasts are ignored.
     */
    public class MainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("lyb.loginyouku.success")) {
                LYBConfig.lybapi.setYoukuUserToken(intent.getStringExtra("token"));
                startActivity(new Intent(mActivity.get(), HomeActivity.class));
                mActivity.get().unregisterReceiver(broadCast);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreateView.
        mActivity.get().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Logged-out users get no request: every list is emptied and getTypeList redraws the empty
     * state, which also unsubscribes all MQTT topics.
     */
    private void getApplianceList() {
        if (eaApp.isLoginState()) {
            getUnBindApplianceList();
        } else {
            pullToRefreshLayout.onRefreshComplete();

            applianceList.clear();
            curApplianceList.clear();
            bindApplianceList.clear();
            unBindApplianceList.clear();

            getTypeList();
        }
    }

    private void getUnBindApplianceList() {
        // The progress dialog is shown only for a first load with no cached devices; later
        // refreshes rely on the pull-to-refresh indicator.
        if (eaApp.getDeviceList() == null || eaApp.getDeviceList().size() == 0) {
            mActivity.get().showProgressDialog("");
        }
        DeviceSpecialApi api = new DeviceSpecialApi(mActivity.get(), eaApp.getCurUser().getSessionId(), "", "", "query", "");
        api.asyncRequest(new IRestApiListener<DeviceSpecialApi.Response>() {
            @Override
            public void onSuccess(int statusCode, DeviceSpecialApi.Response response) {
                if (response.isSuccess()) {
                    unBindApplianceList.clear();
                    String mobile = eaApp.getCurUser().getMobile();
                    if (TextUtils.isEmpty(mobile)) {
                        mobile = eaApp.getCurUser().getEmail();
                    }
                    // Local records for this owner are deleted before the server list is saved
                    // again, so the database mirrors the latest query instead of adding to older
                    // rows.
                    deviceControler.deleteAllInfo(mobile);//清除本地数据库unbind类型数据
                    List<DeviceSpecialApi.Response.ListBean> list = response.list;//拿到未绑数据
                    if (list != null && list.size() > 0) {
                        for (DeviceSpecialApi.Response.ListBean bean : list) {
                            String data = bean.data;
                            // Each list item's data field is a JSON device record. It is tagged as
                            // local (localDevice 1) with the owner key so the delete path can tell
                            // it apart from bound devices.
                            DeviceInfoVO localDevice = JsonUtil.readObjectFromJson(data, DeviceInfoVO.class);
                            DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(localDevice.getGid());
                            localDevice.setTypeInfo(typeInfo);
                            localDevice.setUserName(mobile);
                            localDevice.setLocalDevice(1);
                            deviceControler.saveDeviceInfo(localDevice);
                            unBindApplianceList.add(localDevice);
                        }
                    }
                    // The bound list is always requested next, whether this query succeeds,
                    // returns an error or fails, so one failure does not block the other list. On
                    // error, unBindApplianceList keeps its previous contents.
                    getBindApplianceList();
                } else {
                    getBindApplianceList();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, DeviceSpecialApi.Response response) {
                getBindApplianceList();
            }
        }, mActivity.get());
    }

    /**
     * Runs on the thread-pool executor. Its result comes back as a handler message that
     * ApiMessageHandler turns into refreshComplete.
     */
    private void getBindApplianceList() {
        ApplianceListTask task = new ApplianceListTask(mActivity.get(), m_handler);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eaApp.getCurUser().getSessionId());
    }

    /**
     * Type 3 entries get the sub-device warning text; all others get the general delete message.
     */
    private void showWindow(BaseInfoVO appliance) {
        mActivity.get().setWindowAlpha(0.5f);
        deletePopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        deletePopup.setData(appliance);
        if (appliance.getTypeInfo() != null && appliance.getTypeInfo().getType() == 3) {
            deletePopup.setMessage(R.string.device_list_delete_msg_subdevice);
        } else {
            deletePopup.setMessage(R.string.device_list_delete_msg);
        }
    }

    private final DeletePopup.OnDeletePopupListener deleteListener = new DeletePopup.OnDeletePopupListener() {

        @Override
        public void onDelete(BaseInfoVO appliance) {
            // Local (unbound) entries are deleted through DeviceSpecialApi with action "del";
            // bound ones through ApplianceDeleteTask, whose result comes back through the handler.
            if (appliance.getLocalDevice() == 1) {
                deleteUnBindAppliance(appliance);
            } else {
                deleteAppliance(appliance);
            }
            deletePopup.dismiss();
        }

        @Override
        public void onCancel() {
            deletePopup.dismiss();
        }
    };

    /**
     * Stores the target before the task starts because the handler's 116 case removes
     * deleteAppliance from the lists once the task reports back.
     */
    private void deleteAppliance(BaseInfoVO baseInfo) {
        TCAgent.onEvent(mActivity.get(), "event_click", "event_devicedelete");
        deleteAppliance = baseInfo;
        ApplianceDeleteTask task = new ApplianceDeleteTask(mActivity.get(), m_handler);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eaApp.getCurUser().getSessionId(), baseInfo.getDid(), baseInfo.getGid());
    }

    /**
     * Unlike the bound path, this updates the lists directly in the callback and does not reload
     * from the server.
     */
    private void deleteUnBindAppliance(BaseInfoVO baseInfo) {
        deleteAppliance = baseInfo;
        mActivity.get().showProgressDialog("");
        DeviceSpecialApi api = new DeviceSpecialApi(mActivity.get(), eaApp.getCurUser().getSessionId(), baseInfo.getGid(), baseInfo.getDid(), "del", "");
        api.asyncRequest(new IRestApiListener<DeviceSpecialApi.Response>() {
            @Override
            public void onSuccess(int statusCode, DeviceSpecialApi.Response response) {
                if (response.isSuccess()) {
                    applianceList.remove(deleteAppliance);
                    unBindApplianceList.remove(deleteAppliance);
                    curApplianceList.remove(deleteAppliance);
                    eaApp.setDeviceList(applianceList);
                    deviceListAdapter.setData(curApplianceList);
                    // Subscriptions are recomputed from the reduced list, and then the entry's
                    // local database record is deleted.
                    mqttSubcribe(applianceList);
                    deviceControler.deleteAllInfo(deleteAppliance.getUserName(), deleteAppliance.getDid());
                    mActivity.get().disProgressDialogWithoutToast();
                } else {
                    mActivity.get().dismissProgressDialog(JsonOutMsg.getCompleteTipInfo(response.msg));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, DeviceSpecialApi.Response response) {
                mActivity.get().dismissProgressDialog(JsonOutMsg.getCompleteTipInfo("9999"));
            }
        }, mActivity.get());
    }

    @Override
    protected void initMessageHandler() {
        // Called by the base class to create m_handler; it uses a weak reference so queued
        // messages do not keep the fragment alive.
        m_handler = new ApiMessageHandler(this);
    }

    /**
     * Rebuilds bindApplianceList from the response, appends the unbound entries, may start the
     * television search, and then redraws everything through getTypeList. A null response or
     * appliance list only ends the refresh indicator and keeps the current lists.
     */
    private void refreshComplete(JsonApplianceListRetInfo retInfo) {
        try {
            pullToRefreshLayout.onRefreshComplete();
            if (retInfo == null || retInfo.getAppliances() == null) {
                return;
            }
            // Only the bound list and the merged list are cleared. unBindApplianceList keeps
            // whatever the preceding query left, and it is appended again below.
            applianceList.clear();
            bindApplianceList.clear();
            List<JsonApplianceInfo> appliances = retInfo.getAppliances();
            for (JsonApplianceInfo jsonInfo : appliances) {
                BaseInfoVO info = new BaseInfoVO();
                // An applianceSort that does not parse as an integer leaves the sort unset. Any
                // other exception in this block abandons the rebuild silently: applianceList may be
                // left partly filled, and the tabs, adapter and subscriptions are not refreshed.
                try {
                    info.setApplianceSort(Integer.parseInt(jsonInfo.getApplianceSort()));
                } catch (NumberFormatException e) {
                }
                info.setData(jsonInfo.getData());
                info.setDid(jsonInfo.getDid());
                info.setGid(jsonInfo.getGid());
                info.setRecentlyTask(jsonInfo.getRecentlyTask());
                info.setRoleCode(jsonInfo.getRoleCode());
                DeviceTypeInfoVO typeInfo = eaApp.getDeviceTypeInfo(jsonInfo.getGid());
                info.setTypeInfo(typeInfo);
                info.setPlace(jsonInfo.getPlace());
                info.setDeviceTitle(jsonInfo.getTitle());
                info.setGatewayId(jsonInfo.getGatewayId());
                // 未返回在线状态时视为在线
                if (!TextUtils.isEmpty(jsonInfo.getOnline())) {
                    info.setOnline(jsonInfo.getOnline().equals("1"));
                } else {
                    info.setOnline(true);
                }
                // Each device starts as on. The data item with dvid "0" overrides it: value "0"
                // means off and any other value means on. If several such items exist, the last
                // one wins.
                info.setTurnOn(true);
                // dvid为0的数据表示开关状态
                for (JsonApplianceDataInfo dataInfo : jsonInfo.getData()) {
                    if (dataInfo.getDvid().equals("0")) {
                        info.setTurnOn(!dataInfo.getValue().equals("0"));
                    }
                }
                if (typeInfo != null && "网关".equals(typeInfo.getSecondType())) {
                    info.setIsGateway("1");
                }
                info.setUserName(eaApp.getCurUser().getUsername());
                bindApplianceList.add(info);
            }
            // Bound entries come first in the merged list, then unbound ones, and list order
            // follows that.
            applianceList.addAll(bindApplianceList);
            applianceList.addAll(unBindApplianceList);
            // 列表中有电视机时开始搜索局域网内的电视
            for (BaseInfoVO info : applianceList) {
                DeviceTypeInfoVO type = info.getTypeInfo();
                if (type != null && type.getSecondType() != null && type.getSecondType().equals("电视机")) {
                    startTVSearch();
                    break;
                }
            }
            getTypeList();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the merged list in the application first, because the place list is then read back
     * from the application and may depend on it. Then it rebuilds the tabs, the filtered list, the
     * adapter data and the MQTT subscriptions, in that order.
     */
    private void getTypeList() {
        eaApp.setDeviceList(applianceList);
        typeList.clear();
        typeList.addAll(eaApp.getPlaceList());
        curApplianceList.clear();
        // Keeps the selection valid when the tab list shrinks. With 3 tabs left and selectedId 4,
        // the index becomes 2.
        selectedId = selectedId > typeList.size() - 1 ? typeList.size() - 1 : selectedId;
        setTypeValue(selectedId);
        String placeInfo = typeList.get(selectedId);
        if (selectedId == 0) {
            curApplianceList.addAll(applianceList);
        } else {
            for (BaseInfoVO baseInfo : applianceList) {
                String type = baseInfo.getPlace();
                if (!TextUtils.isEmpty(type) && type.equals(placeInfo)) {
                    curApplianceList.add(baseInfo);
                }
            }
        }
        deviceListAdapter.setData(curApplianceList);
        mqttSubcribe(applianceList);
    }

    /**
     * Maps message codes to UI updates on the main thread. Messages that arrive after the fragment
     * has been collected are dropped by the null check.
     */
    private static class ApiMessageHandler extends BaseActivity.MessageHandler {

        private final WeakReference<HomeFragment> homeFragmentWeakReference;

        public ApiMessageHandler(HomeFragment fragment) {
            homeFragmentWeakReference = new WeakReference<HomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle data = msg.getData();
            String info = data.getString("msg");
            HomeFragment fragment = homeFragmentWeakReference.get();
            if (fragment != null) {
                switch (what) {
                    case 1:
                        // Code 1 shows a progress dialog using the whole message bundle rather
                        // than only its "msg" string.
                        fragment.mActivity.get().showProgressDialog(data);
                        break;
                    case 34:
                        fragment.mActivity.get().dismissProgressDialog(info);
                        fragment.pullToRefreshLayout.onRefreshComplete();
                        break;
                    case 113:
                        fragment.mActivity.get().dismissProgressDialog(info);
                        fragment.pullToRefreshLayout.onRefreshComplete();
                        break;
                    case 112:
                        fragment.mActivity.get().disProgressDialogWithoutToast();
                        // The "msg" string carries the list response as JSON; it is parsed here
                        // and passed to refreshComplete, which also handles a null parse result.
                        JsonApplianceListRetInfo retInfo = JsonUtil.readObjectFromJson(info, JsonApplianceListRetInfo.class);
                        fragment.refreshComplete(retInfo);
                        break;
                    case 117:
                        fragment.mActivity.get().dismissProgressDialog(info);
                        break;
                    case 116:
                        // Removes the deleted entry from the local lists at once so the row
                        // disappears, then reloads both lists from the server.
                        fragment.applianceList.remove(fragment.deleteAppliance);
                        fragment.curApplianceList.remove(fragment.deleteAppliance);
                        fragment.bindApplianceList.remove(fragment.deleteAppliance);
                        fragment.eaApp.setDeviceList(fragment.applianceList);
                        fragment.deviceListAdapter.setData(fragment.curApplianceList);
                        fragment.getApplianceList();
                        break;
                    case 96:
                        String device = (String) msg.obj;
                        fragment.updateTvInfo(device);
                        break;
                    case 768:
                        // Each 768 message broadcasts one UDP probe. The message repeats every
                        // 1000 ms while an offline television remains, up to 60 probes, so the
                        // search lasts about a minute before stopTVSearch shuts the server down.
                        UDPHelper.send("gomeController:20493");
                        if (fragment.hasOffLineTV() && ++fragment.searchCount < 60) {
                            fragment.m_handler.sendEmptyMessageDelayed(768, 1000);
                        } else {
                            fragment.stopTVSearch();
                        }
                        break;
                    case 769:
                        // Sent by the network receiver after a delay; it reconnects MQTT with the
                        // current session id.
                        MqttHelper.getInstance().mqttConnect(EAApplication.getApplication().getCurUser().getSessionId());
                        break;
                    default:
                        break;
                }

            }
        }

    }

    /**
     * Reacts to Wi-Fi and connectivity broadcasts. When connected it schedules an MQTT reconnect
     * and shows the mobile-data tip on a mobile network, or hides the banner otherwise. When
     * offline it shows the no-network tip unless that tip was dismissed.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NetWorkUtil.isConnect(getActivity())) {
                    // Removing any pending 769 before posting a new one collapses a burst of
                    // network broadcasts within 2000 ms into a single reconnect.
                    m_handler.removeMessages(769);
                    m_handler.sendEmptyMessageDelayed(769, 2000);

                    if (NetWorkUtil.isMobile(getContext())) {
                        notShowNetTip = false;
                        if (!notShow3GTip) {
                            txt_tip.setText(R.string.device_list_3g);
                            linear_network.setVisibility(View.VISIBLE);
                        }
                    } else {
                        notShow3GTip = false;
                        notShowNetTip = false;
                        linear_network.setVisibility(View.GONE);
                    }
                } else {
                    notShow3GTip = false;
                    if (!notShowNetTip) {
                        txt_tip.setText(R.string.device_list_network);
                        linear_network.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Always scrolls back to the top. When the user is no longer logged in it clears every device
     * list, redraws the empty state and ends any running refresh.
     */
    @Override
    public void onStateChanged(Message msg) {
        if (scrollLayout != null) {
            scrollLayout.scrollTo(0, 0);
        }

        if (eaApp != null && !eaApp.isLoginState()) {
            applianceList.clear();
            curApplianceList.clear();
            bindApplianceList.clear();
            unBindApplianceList.clear();
            getTypeList();
            pullToRefreshLayout.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Tapping the banner hides it and mutes the tip that matches the current state until
            // the network state changes again.
            case R.id.linear_network:
                linear_network.setVisibility(View.GONE);
                if (NetWorkUtil.isConnect(getActivity())) {
                    notShow3GTip = true;
                } else {
                    notShowNetTip = true;
                }
                break;
            case R.id.img_add:
                TCAgent.onEvent(mActivity.get(), "event_click", "event_adddevice");
                if (eaApp.isLoginState()) {
                    mActivity.get().doStartActivity(mActivity.get(), AddDeviceActivity.class);
                } else {
                    // Without a login, adding a device goes to login first with request code 99,
                    // the same code the title menu uses.
                    mActivity.get().doStartActivityForResult(mActivity.get(), LoginActivity.class, 99);
                }

                break;
            case R.id.txt_single://单品体验
                TCAgent.onEvent(mActivity.get(), "event_click", "event_danpintiyan");
                mActivity.get().doStartActivity(mActivity.get(), SingleExperienceActivity.class);
                break;
            case R.id.txt_model://情景体验
                TCAgent.onEvent(mActivity.get(), "event_click", "event_qingjingtiyan");
                String path = H5UpdateManager.getInstance().getH5UrlRootPath(eaApp);
                String url = path + "scene_experience.html?env=prod#android";
                // The scene-experience page is loaded from the root path of the locally updated
                // web bundle, with the title hidden, script injection on and no progress bar.
                Intent i = new Intent(getActivity(), WebBrowseActivity.class);
                i.putExtra("url", url);
                i.putExtra("hideTitle", true);
                i.putExtra("injectJs", true);
                i.putExtra("progress", false);
                startActivity(i);
                mActivity.get().setAnim(8194);
                break;
            case R.id.home_scene_layout_1:
            case R.id.home_scene_layout_2:
            case R.id.home_scene_layout_3:
                clickScene(view);
                break;
            case R.id.linear_more:
                TCAgent.onEvent(mActivity.get(), "event_click", "event_qingjing_more");
                // Asks the host through mCallBack to switch to the scene management tab.
                sendMsg(MainActivity.TAB_MODEL);
                break;
            default:
                break;
        }
    }

    /**
     * The message's what field is the tab key that mCallBack.onChanged receives.
     */
    private void sendMsg(int msgkey) {
        Message msg = new Message();
        msg.what = msgkey;
        mCallBack.onChanged(msg);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // 在刷新设备列表的时候，也需要刷新情景管理
        getApplianceList();
        // 重新刷新网络获取数据，操作完成后通过监听器回调刷新
        SceneHelper.getInstance().asyncRequestSceneBaseData(mActivity.get(), mActivity.get());
    }

    /**
     * Shared by the delete and Bluetooth popups to undo the 0.5 window dimming applied when they
     * are shown.
     */
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mActivity.get().setWindowAlpha(1f);
        }
    };

    /**
     * 显示标题菜单
     *
     * @param view
     */
    @SuppressWarnings("deprecation")
    private void showTitleMenu(View view) {
        // 获取标题菜单布局的视图
        View event_Layout = LayoutInflater.from(view.getContext()).inflate(R.layout.title_menu_layout, null);
        // A new menu view, adapter and PopupWindow are built on every open, and popupTitleMenu is
        // overwritten each time.
        ListView listview_plus = (ListView) event_Layout.findViewById(R.id.listview_plus);
        DeviceListPlusAdapter plusAdapter = new DeviceListPlusAdapter(mActivity.get());
        plusAdapter.setOnPlusListener(plusListener);
        listview_plus.setAdapter(plusAdapter);

        // 创建PopupWindow对象
        popupTitleMenu = new PopupWindow(event_Layout,
                (int) view.getResources().getDimension(R.dimen.width_190px), ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow的动画
        popupTitleMenu.setAnimationStyle(android.R.style.Animation_Dialog);
        //设置点击除了PopupWindow区域，其它区域事件
        popupTitleMenu.setFocusable(true);
        popupTitleMenu.setTouchable(true);
        // With a background drawable set below, a touch outside the popup dismisses it; the
        // background is a fully transparent ColorDrawable.
        popupTitleMenu.setOutsideTouchable(true);
        // 加载背景图片
        popupTitleMenu.setBackgroundDrawable(new ColorDrawable(0));

        // 响应返回键
        event_Layout.setFocusableInTouchMode(true);
        popupTitleMenu.update();
        // The content view takes focus in touch mode so it receives key events; Menu or Back then
        // closes an open menu and consumes the key.
        event_Layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean blnRet = false;
                if ((keyCode == KeyEvent.KEYCODE_MENU)
                        || (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popupTitleMenu != null && popupTitleMenu.isShowing()) {
                        popupTitleMenu.dismiss();
                        blnRet = true;
                    }
                }
                return blnRet;
            }
        });
        // Drops the menu below the anchor, moved up by the height_10px dimension so it sits closer
        // to the top bar.
        popupTitleMenu.showAsDropDown(view, 0, -(int) getResources().getDimension(R.dimen.height_10px));
    }

    /**
     * Positions 0 to 3 follow the order of DeviceListPlusAdapter's rows. The menu is dismissed
     * after any tap, including an unknown position.
     */
    private final DeviceListPlusAdapter.OnPlusListener plusListener = new DeviceListPlusAdapter.OnPlusListener() {
        @Override
        public void onItemClick(int position) {
            switch (position) {
                case 0://增加设备
                    TCAgent.onEvent(mActivity.get(), "event_click", "event_menu_adddevice");
                    if (eaApp.isLoginState()) {
                        mActivity.get().doStartActivity(mActivity.get(), AddDeviceActivity.class);
                    } else {
                        mActivity.get().doStartActivityForResult(mActivity.get(), LoginActivity.class, 99);
                    }

                    break;
                case 1://帮助
                    Intent i = new Intent(getActivity(), WebBrowseActivity.class);
                    i.putExtra("url", "https://portal.example:8445/content/help");
                    i.putExtra("title", "帮助");
                    startActivity(i);
                    mActivity.get().setAnim(8194);
                    break;
                case 2://留言
                    TCAgent.onEvent(mActivity.get(), "event_click", "event_menu_feedback");
                    mActivity.get().doStartActivity(mActivity.get(), FeedbackActivity.class);
                    break;
                case 3://分享
                    ((MainActivity) mActivity.get()).showRecommendPopup();
                    break;
                default:
                    break;
            }
            popupTitleMenu.dismiss();
        }
    };

    /**
     * 必须要进行比较版本否则会出现4.2.1版本2实际上版本1大的情况
     */
    private boolean comparisonVersion() {
        // Compares the system release with 4.4 by turning it into a single decimal number. For
        // "4.2.1" the parts "4", "2", "1" become "4.21", which is below 4.4, so the result is
        // false. For "5.0" it becomes 5.0, which is greater, so the result is true. Any parse
        // failure returns false.
        String sysVer = Build.VERSION.RELEASE;
        String serVer = "4.4";
        boolean flag = false;
        try {
            float serVersion = Float.parseFloat(serVer);
            String sysStr = "";
            String[] sysVerTemp = sysVer.split("\\.");
            for (int i = 0, sysLength = sysVerTemp.length; i < sysLength; i++) {
                if (i == 0) {
                    sysStr = sysVerTemp[i] + ".";
                } else {
                    sysStr += sysVerTemp[i];
                }
            }
            float sysVersion = Float.parseFloat(sysStr);
            if (serVersion < sysVersion) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Fills the three shortcut slots from SceneHelper's UI list, in list order. Each slot's tag
     * holds its scene for clickScene. A bundled background resource is used when getSceneBgResId
     * returns non-zero; otherwise the scene's image URL is loaded, with a placeholder on error.
     * Unused slots are reset.
     */
    private void showSceneData() {
        Log.i("HomeFragment", "showSceneData");
        List<Object> sceneList = SceneHelper.getInstance().getUISceneList();
        // Caps at three because exactly three layouts, images and texts are collected in initView.
        int count = Math.min(3, sceneList.size());
        int dimenHeight = (int) getResources().getDimension(R.dimen.height_104px);
        int index = 0;
        for (; index < count; index++) {
            Object itemData = sceneList.get(index);
            homeSceneLayoutList.get(index).setTag(itemData);
            if (itemData instanceof UserSceneData.UserSceneInfo) {
                UserSceneData.UserSceneInfo userSceneInfo = (UserSceneData.UserSceneInfo) itemData;
                // 绑定这个Image
                if (SceneHelper.getInstance().getSceneBgResId(userSceneInfo.templatId) != 0) {
                    requestManager.load(SceneHelper.getInstance().getSceneBgResId(userSceneInfo.templatId))
                            .bitmapTransform(new CropCircleTransformation(mActivity.get())).into(homeSceneImageList.get(index));
                } else {
                    requestManager.load(userSceneInfo.bgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.model_loading_bg).bitmapTransform(new CropCircleTransformation(mActivity.get()))
                            .into(homeSceneImageList.get(index));
                }
                homeSceneTextList.get(index).setText(userSceneInfo.name);
            } else {
                // Any list element that is not a UserSceneInfo is treated as a SceneTemplateInfo.
                SceneTemplateListApi.Response.SceneTemplateInfo templateInfo = (SceneTemplateListApi.Response.SceneTemplateInfo) itemData;
                if (SceneHelper.getInstance().getSceneBgResId(templateInfo.id) != 0) {
                    requestManager.load(SceneHelper.getInstance().getSceneBgResId(templateInfo.id))
                            .bitmapTransform(new CropCircleTransformation(mActivity.get())).into(homeSceneImageList.get(index));
                } else {
                    requestManager.load(templateInfo.bgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.model_loading_bg).bitmapTransform(new CropCircleTransformation(mActivity.get()))
                            .into(homeSceneImageList.get(index));
                }
                homeSceneTextList.get(index).setText(templateInfo.name);
            }
        }
        // Leftover slots get a null tag, so clickScene ignores taps on them, plus the loading
        // placeholder image and empty text.
        for (; index < 3; index++) {
            homeSceneLayoutList.get(index).setTag(null);
            requestManager.load(R.drawable.model_loading_bg).into(homeSceneImageList.get(index));
            homeSceneTextList.get(index).setText("");
        }
    }

    /**
     * Reads the scene from the slot's tag, which showSceneData set. It logs a click event named
     * after the scene. Logged-in users open the scene detail page; others go to login with request
     * code 98 and the template id.
     */
    private void clickScene(View view) {
        Object itemData = view.getTag();
        if (itemData != null) {
            // 打开这个情景
            String templatId;
            if (itemData instanceof UserSceneData.UserSceneInfo) {
                TCAgent.onEvent(mActivity.get(), "event_click", "event_scene_" +
                        ((UserSceneData.UserSceneInfo) itemData).name);
                templatId = ((UserSceneData.UserSceneInfo) itemData).templatId;
            } else {
                TCAgent.onEvent(mActivity.get(), "event_click", "event_scene_" +
                        ((SceneTemplateListApi.Response.SceneTemplateInfo) itemData).name);
                templatId = ((SceneTemplateListApi.Response.SceneTemplateInfo) itemData).id;
            }
            if (eaApp.isLoginState()) {
                mActivity.get().doStartActivity(mActivity.get(), ModelDetailActivity.class, "sceneData", (Serializable) itemData);
            } else {
                mActivity.get().doStartActivityForResult(mActivity.get(), LoginActivity.class, 98, templatId);
            }
        }
    }

    /**
     * Load errors are ignored, so the shortcuts keep their last content; each successful refresh
     * redraws them.
     */
    private final SceneHelper.ISceneHelperListener sceneHelperListener = new SceneHelper.ISceneHelperListener() {
        @Override
        public void onLoadDataError() {
        }

        @Override
        public void onSceneBaseDataRefresh() {
            // 有数据更新的时候，更新界面情景显示
            showSceneData();
        }
    };

    /**
     * Subscribes to status topics for every non-local device, then unsubscribes the previous set
     * and replaces it. New subscriptions are made before the old ones are dropped. Each message
     * updates the matching entries in both applianceList and curApplianceList and refreshes the
     * adapter.
     */
    public void mqttSubcribe(List<BaseInfoVO> appliances) {
        List<Subscriber> tmpList = new ArrayList<>();
        for (BaseInfoVO info : appliances) {
            // Local entries (localDevice 1) come from the unbound query and get no subscription.
            if (info.getLocalDevice() != 1) {
                Subscriber deviceStatusSubscibe = new Subscriber(info.getGid(), info.getDid(), MqttHelper.QOS_AT_MOST_ONCE) {
                    @Override
                    public void messageArrived(String topicInfo, String message) {
                        MsgDeviceInfo msgInfo = JsonUtil.readObjectFromJson(message, MsgDeviceInfo.class);
                        updateDeviceInfo(applianceList, msgInfo);
                        updateDeviceInfo(curApplianceList, msgInfo);
                        deviceListAdapter.notifyDataSetChanged();
                    }
                };
                tmpList.add(deviceStatusSubscibe);
                MqttHelper.getInstance().subscribe(deviceStatusSubscibe);

            }
        }

        MqttHelper.getInstance().unSubscribe(subscriberList);
        subscriberList = tmpList;
    }

    /**
     * Finds the entry to update with BaseInfoVO.equals against a probe that holds only the
     * message's gid and did, and stops at the first match.
     */
    private static void updateDeviceInfo(List<BaseInfoVO> list, MsgDeviceInfo msgDeviceInfo) {
        if (list != null && msgDeviceInfo != null) {
            BaseInfoVO deviceInfo = new BaseInfoVO();
            deviceInfo.setGid(msgDeviceInfo.gid);
            deviceInfo.setDid(msgDeviceInfo.did);
            for (BaseInfoVO info : list) {
                if (info.equals(deviceInfo)) {
                    // An empty online field leaves the online state unchanged.
                    if (!TextUtils.isEmpty(msgDeviceInfo.online)) {
                        info.setOnline("1".equals(msgDeviceInfo.online));
                    }
                    // The entry's current turn-on state is passed to isPowerOn, and its return
                    // value becomes the new state.
                    info.setTurnOn(msgDeviceInfo.isPowerOn(info.isTurnOn()));
                    break;
                }
            }
        }
    }
}
