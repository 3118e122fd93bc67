/*
 * Runs device network configuration through a vendor plugin, on a background thread that start()
 * launches. run() loads the plugin for the device type's bind type. If the plugin names a class,
 * that class is loaded from the plugin file with a cached DexClassLoader and driven through
 * DeviceConfigIF. Otherwise, if it names a service, that service is bound and driven over
 * IConfigService. Both paths report through onSuccess/onFailed, which post message 96 or 105 to
 * the handler: handleMsg then registers the device with initToServer, or stops and reports a
 * timeout, and stop() tears down whichever path is active.
 */
package com.smart.gome.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.common.library.IConfigCallback;
import com.common.library.IConfigService;
import com.common.library.util.FileOperation;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.base.BaseInfoVO;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.info.EAWifiInfo;
import com.cyroza.vo.json.device.JsonDeviceTypeInfo;
import com.cyroza.vo.user.UserVO;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.Logger;
import com.smart.gome.util.AppUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConfigByPlugin extends BaseManager implements Runnable, DeviceConfigListener {
    public final static String TAG = ConfigByPlugin.class.getName();

    /**
     * Class loaders cached by plugin file path; the map is static, so a plugin file loaded once is
     * reused by later config runs instead of getting a new loader.
     */
    private static HashMap<String, DexClassLoader> map = new HashMap<>();
    /**
     * Directories under the app cache dir, static and reassigned by every constructor; dexOutPath
     * and soOutPath are passed to DexClassLoader as its optimized-dex and native-library
     * directories.
     */
    private static String pluginFilePath, dexPath, dexOutPath, soOutPath;

    /**
     * Parameters for a dex plugin; when the caller supplies a map it is used directly, so the keys
     * startToConfigDevice adds also land in the caller's map.
     */
    Map<String, String> configParam = new HashMap<>();

    DeviceConfigIF deviceConfig; //厂家的dex插件入口对象
    BaseActivity activity;
    EAWifiInfo wifiInfo;
    JsonDeviceTypeInfo curTypeInfo;
    private DexClassLoader dexClassLoader;

    /**
     * Falls back to an empty map when no parameters are given, and creates the four cache
     * directories before any plugin can be loaded.
     */
    public ConfigByPlugin(BaseActivity activity, SearchResultListener listener, EAWifiInfo wifiInfo, JsonDeviceTypeInfo curTypeInfo, Map<String, String> curParamVo) {
        super(activity, listener);
        this.curTypeInfo = curTypeInfo;
        this.activity = activity;
        this.wifiInfo = wifiInfo;
        if (curParamVo != null) {
            this.configParam = curParamVo;
        } else {
            this.configParam = new HashMap<>();
        }
        pluginFilePath = activity.getCacheDir().getAbsolutePath() + "/plugin/tmp/";
        dexPath = activity.getCacheDir().getAbsolutePath() + File.separator + "dex";
        dexOutPath = activity.getCacheDir().getAbsolutePath() + File.separator + "dexOut";
        soOutPath = activity.getCacheDir().getAbsolutePath() + File.separator + "soOut";

        FileOperation.createDir(pluginFilePath);
        FileOperation.createDir(dexPath);
        FileOperation.createDir(dexOutPath);
        FileOperation.createDir(soOutPath);
    }

    @Override
    protected void handleMsg(Message msg) {
        // Message 96 carries the BaseInfoVO built in onSuccess and starts registration; 105 is
        // posted by onFailed and ends the run; every message is then also passed to the base
        // handler.
        int what = msg.what;
        switch (what) {
            case 96:
                BaseInfoVO result = (BaseInfoVO) msg.obj;
                initToServer(result);
                break;
            case 105:
                stop();
                listener.onTimeout(null);
                break;
            default:
                break;
        }
        super.handleMsg(msg);
    }

    @Override
    public void start() {
        super.start();
        // Plugin lookup and loading happen off the calling thread, in run().
        new Thread(this).start();
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop device config");
        super.stop();

        //停掉厂家要第三方关于配网的实现
        if (deviceConfig != null) {
            // A failing plugin cancel is caught so the service teardown below still runs.
            try {
                deviceConfig.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //停掉厂家通过service实现的配网的service
        if (connection != null) {
            try {
                if (configService != null) {
                    configService.stop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            activity.unbindService(connection);
            connection = null;
        }
    }

    @Override
    public void run() {
        new PluginUtils(activity).loadPlugin(curTypeInfo.getIntBindType(), new PluginUtils.LoadPluginListener() {
            @Override
            public void onSuccess(ConfigPluginInfo.PluginInfo info, String apkFile) {
                // className wins over serviceName; if neither is set, no config starts and no
                // result message is posted.
                if (!TextUtils.isEmpty(info.className)) {  //java层实现的dex配网方式
                    startToConfigDevice(info, apkFile);
                } else if (!TextUtils.isEmpty(info.serviceName)) { //基于service的配网
                    startToConfigDevice2(info);
                }
            }

            @Override
            public void onFailed(String err) {
                ConfigByPlugin.this.onFailed(err);
            }
        });
    }

    private void startToConfigDevice(ConfigPluginInfo.PluginInfo info, String dexFile) {
        Log.i(TAG, "start to call the config function in plugin");
        // Reuses the loader cached for this file path, or creates and caches one with the app's
        // class loader as parent.
        dexClassLoader = map.get(dexFile);
        if (dexClassLoader == null) {
            dexClassLoader = new DexClassLoader(dexFile, dexOutPath, soOutPath, activity.getClassLoader());
            map.put(dexFile, dexClassLoader);
        }
        try {
            Class<?> libProviderClazz = dexClassLoader.loadClass(info.className);
            // The plugin class needs a public no-arg constructor and must implement
            // DeviceConfigIF; otherwise the exception is caught below and reported through
            // onFailed.
            deviceConfig = (DeviceConfigIF) libProviderClazz.newInstance();
            if (deviceConfig != null) {
                if (wifiInfo != null) {
                    configParam.put("ssid", wifiInfo.getSsid());
                    configParam.put("password", wifiInfo.getPassword());
                }
                configParam.put("typeId", curTypeInfo.getTypeId() + "");
                configParam.put("bindType", curTypeInfo.getBindType());
                configParam.put("extra", curTypeInfo.getExtra());
                configParam.put("env", "prod"); // 测试或生产环境

                UserVO useInfo = EAApplication.getApplication().getCurUser();
                if (useInfo != null) {
                    configParam.put("sessionId", useInfo.getSessionId());
                }

                // Only the key names are logged, so the Wi-Fi password and session id stay out of
                // the log.
                Logger.v(configParam.keySet().toString());
                // Passing this as the listener routes the plugin's results into onSuccess and
                // onFailed below.
                deviceConfig.start(activity, configParam, this);
            } else {
                onFailed("配网出错，请重试");
            }
        } catch (Exception e) {
            onFailed("配网插件出错");
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Map<String, String> values) {
        Log.i(TAG, "config success: " + values);
        String model = values.get("model");
        BaseInfoVO result = new BaseInfoVO();
        result.setDid(values.get("did"));
        result.setDpin(values.get("dpin"));
        result.setExtra(values.get("extra"));
        result.setIsGateway(curTypeInfo.getType() == 2 ? "1" : "0");
        result.setGid(curTypeInfo.getCode());
        //做设备检查是否用户选择了，扫描出来的设备
        if (deviceCheck(model)) {
            Message message = m_handler.obtainMessage(96, result);
            m_handler.sendMessage(message);
        } else {
            onFailed("您选错设备了，请重新选择");
        }
    }

    @Override
    public void onFailed(String msg) {
        Log.i(TAG, "config failed: " + msg);
        // handleMsg ignores this text and calls onTimeout with null.
        m_handler.sendMessage(m_handler.obtainMessage(105, msg));
    }

    /**
     * Returns true when the model is empty or the bind type is neither 300 nor 100. Example: bind
     * type "300", model "A1" and type code "A2" gives false. For 100, the model is looked up as a
     * device type and the product ids are compared; if any of them is missing, the check passes.
     */
    public boolean deviceCheck(String model) {
        boolean isCheck = true;
        if (!TextUtils.isEmpty(model)) {
            int intBindType = AppUtil.parseInt(curTypeInfo.getBindType());
            if (intBindType == 300) { //以gid作为检查的标准
                if (!TextUtils.isEmpty(model) && !model.equals(curTypeInfo.getCode())) {
                    isCheck = false;
                }
            } else if (intBindType == 100) {
                DeviceTypeInfoVO typeInfoById = activity.eaApp.getDeviceTypeInfo(model);
                if (typeInfoById != null && curTypeInfo.getProductId() != null && typeInfoById.getProductId() != null) {
                    isCheck = typeInfoById.getProductId().equals(curTypeInfo.getProductId());
                }
            }
        }
        return isCheck;
    }
    ///////////////////////////////////////////////////////////////////////////
    // service统一实现配网方式
    ///////////////////////////////////////////////////////////////////////////

    IConfigService configService;
    /**
     * Set by startToConfigDevice2 and cleared by stop.
     */
    ServiceConnection connection = null;

    /**
     * Service path: sends the same keys as the dex path plus "uid" and "gid", serialized to JSON
     * in one string.
     */
    private void startToConfigDevice2(ConfigPluginInfo.PluginInfo info) {
        Log.i(TAG, "start to call the config service");
        Intent configIntent = new Intent();
        configIntent.setClassName(info.packageName, info.serviceName);
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Map<String, String> map = new HashMap<String, String>(8);
        if (wifiInfo != null) {
            map.put("ssid", wifiInfo.getSsid());
            map.put("password", wifiInfo.getPassword());
        }
        map.put("typeId", curTypeInfo.getTypeId() + "");
        map.put("bindType", curTypeInfo.getBindType());
        map.put("extra", curTypeInfo.getExtra());
        map.put("sessionId", EAApplication.getApplication().getCurUser().getSessionId());
        map.put("uid", EAApplication.getApplication().getCurUser().getUserId());
        map.put("gid", curTypeInfo.getCode());
        map.put("env", "prod"); // 测试或生产环境

        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                configService = IConfigService.Stub.asInterface(service);
                try {
                    // The service's JSON result is parsed back into a map and goes through the
                    // same onSuccess, so the device check and message 96 apply to both paths.
                    configService.start(JsonUtil.writeObjectToJson(map), new IConfigCallback.Stub() {
                        @Override
                        public void onSuccess(String mapJson) throws RemoteException {
                            ConfigByPlugin.this.onSuccess(JsonUtil.readObjectFromJson(mapJson, Map.class));
                        }

                        @Override
                        public void onFailed(String msg) throws RemoteException {
                            ConfigByPlugin.this.onFailed(msg);
                        }
                    });
                } catch (RemoteException e) {
                    onFailed("启动配网service失败");
                    e.printStackTrace();
                }
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; config only starts once
        // onServiceConnected fires.
        activity.bindService(configIntent, connection, Context.BIND_AUTO_CREATE);


    }
}
