package com.smart.gome.base;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.common.library.util.ActivityContainer;
import com.common.library.util.ImageSave;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.info.EAWifiInfo;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.cyroza.vo.user.UserVO;
import com.smart.gome.R;
import com.smart.gome.common.CrashException;
import com.smart.gome.common.NetWorkUtil;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.mqtt.MqttHelper;
import com.smart.gome.tvcontroller.UDPHelper;
import com.smart.gome.webapi.BaseRestApi;
import com.youku.lybmgr.LybApiImpl;
import com.youku.lybmgr.LybConfig;
import com.youku.lybmgr.PrefsHelper;
import com.youku.lybmgr.auth.AuthInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: the settings that point at the servers, and the state of the session (the
 * signed-in user, the devices, the device catalogue, the device and type being worked on).
 */
public class EAApplication extends Application {

    /** System property with the app server's base URL; NetWorkUtil.SERVER_URL when unset. */
    public static final String SERVER_URL_SETTING = "smartgome.server.url";
    /** System property "host:port" the device discovery broadcast (EASOCKET) goes to; unset: the LAN broadcast. */
    public static final String DISCOVERY_ADDRESS_SETTING = "smartgome.discovery.address";
    /** System property with the base URL of the sign-in service's user profile API (Weibo). */
    public static final String WEIBO_API_SETTING = "smartgome.weibo.api.url";
    /** System property with the router cloud's open API base (bind info, account sign-in page). */
    public static final String ROUTER_CLOUD_URL_SETTING = "smartgome.routercloud.url";
    /** System property with the address of the router app's online configuration (all its cloud addresses). */
    public static final String ROUTER_CONFIG_URL_SETTING = "smartgome.routercloud.config.url";
    /** System property with the MQTT broker's URL (live device status); MqttHelper.DEFAULT_BROKER when unset. */
    public static final String MQTT_URL_SETTING = "smartgome.mqtt.url";
    /** System property with the address the LAN TV discovery message goes to; the broadcast address when unset. */
    public static final String TV_HOST_SETTING = "smartgome.tv.host";

    private static EAApplication application;
    private static String serverUrl = NetWorkUtil.SERVER_URL;
    private static String weiboApiUrl;
    private static String discoveryAddress;
    private static String routerConfigUrl;
    private static String mqttUrl = MqttHelper.DEFAULT_BROKER;
    private static String tvHost = UDPHelper.BROADCAST_HOST;

    private UserVO curUser = new UserVO();
    private List<BaseInfoVO> deviceList = new ArrayList<BaseInfoVO>();
    private BaseInfoVO curDevice;
    private JsonDeviceTypeInfo curTypeInfo;
    private List<DeviceTypeInfoVO> deviceTypeList = new ArrayList<DeviceTypeInfoVO>();
    private EAWifiInfo wifiInfo;
    private ActivityContainer activityContainer;

    public static EAApplication getApplication() {
        return application;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getWeiboApiUrl() {
        return weiboApiUrl;
    }

    public static String getRouterConfigUrl() {
        return routerConfigUrl;
    }

    /** "host:port" of the device discovery broadcast, or null for the LAN broadcast address. */
    public static String getDiscoveryAddress() {
        return discoveryAddress;
    }

    public static String getMqttUrl() {
        return mqttUrl;
    }

    public static String getTvHost() {
        return tvHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        serverUrl = System.getProperty(SERVER_URL_SETTING, NetWorkUtil.SERVER_URL);
        discoveryAddress = System.getProperty(DISCOVERY_ADDRESS_SETTING);
        weiboApiUrl = System.getProperty(WEIBO_API_SETTING, "https://api.weibo.com");
        routerConfigUrl = System.getProperty(ROUTER_CONFIG_URL_SETTING, "http://desktop.youku.com/assistant/config_android.php?");
        LybApiImpl.cloudUrl = System.getProperty(ROUTER_CLOUD_URL_SETTING, LybApiImpl.cloudUrl);
        mqttUrl = System.getProperty(MQTT_URL_SETTING, MqttHelper.DEFAULT_BROKER);
        tvHost = System.getProperty(TV_HOST_SETTING, UDPHelper.BROADCAST_HOST);
        BaseRestApi.setPublicBaseUrl(serverUrl);
        CrashException.getInstance().init(this, getFilesDir() + File.separator + "crash");
        activityContainer = ActivityContainer.getInstance();
        JPushInterface.init(this);

        PrefsHelper.appContext = this;
        AuthInfo authInfo = new AuthInfo(LYBConfig.clientid, LYBConfig.security);
        LybConfig.getInstance().setClient(authInfo);
        LybConfig.getInstance().setClientId(LYBConfig.clientid);
        LybConfig.getInstance().setClientSecret(LYBConfig.security);
        LybConfig.getInstance().setAppKey(LYBConfig.key);
        LYBConfig.lybapi = new LybApiImpl(authInfo, this);
    }

    public UserVO getCurUser() {
        return curUser;
    }

    public void setCurUser(UserVO curUser) {
        this.curUser = curUser;
    }

    public boolean isLoginState() {
        return !TextUtils.isEmpty(curUser.getSessionId());
    }

    /** Forgets the session: the user (an empty one stays) and what was loaded for him. */
    public void clear() {
        curUser = new UserVO();
        deviceList = new ArrayList<BaseInfoVO>();
        curDevice = null;
        curTypeInfo = null;
        wifiInfo = null;
    }

    public List<BaseInfoVO> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<BaseInfoVO> deviceList) {
        this.deviceList = deviceList;
    }

    public BaseInfoVO getCurDevice() {
        return curDevice;
    }

    public void setCurDevice(BaseInfoVO curDevice) {
        this.curDevice = curDevice;
    }

    public JsonDeviceTypeInfo getCurTypeInfo() {
        return curTypeInfo;
    }

    public void setCurTypeInfo(JsonDeviceTypeInfo curTypeInfo) {
        this.curTypeInfo = curTypeInfo;
    }

    /** The level-4 types of the catalogue (the device models). */
    public List<DeviceTypeInfoVO> getDeviceTypeList() {
        return deviceTypeList;
    }

    /** The model whose code is the given gid, or null. */
    public DeviceTypeInfoVO getDeviceTypeInfo(String gid) {
        for (DeviceTypeInfoVO info : deviceTypeList) {
            if (info.getCode() != null && info.getCode().equals(gid)) {
                return info;
            }
        }
        return null;
    }

    public EAWifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(EAWifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public ActivityContainer getActivityContainer() {
        return activityContainer;
    }

    /** A new list: "all" first, then each place of the devices once, in list order. */
    public List<String> getPlaceList() {
        List<String> places = new ArrayList<String>();
        places.add(getString(R.string.place_all));
        for (BaseInfoVO info : deviceList) {
            if (!TextUtils.isEmpty(info.getPlace()) && !places.contains(info.getPlace())) {
                places.add(info.getPlace());
            }
        }
        return places;
    }

    public String getImgDir() {
        return dir(new File(ImageSave.ALBUM_PATH));
    }

    public String getDeviceImgDir() {
        return dir(new File(getFilesDir(), "deviceImg"));
    }

    private String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
