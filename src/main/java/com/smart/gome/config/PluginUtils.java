/*
 * Finds the plugin for one device category, checks or copies its APK out of the assets, and then
 * either unpacks its native libraries or installs it through PluginManager. Work starts at
 * loadPlugin and runs on the caller's thread, going through startToGetPluginInfo, then
 * startToDownloadAPK, then apkInstall. It ends in exactly one onSuccess or onFailed, which reaches
 * the listener before loadPlugin returns. The directory paths are static, so all instances share
 * them, and each constructor call sets them again to the same cache-based locations. Install may
 * block the caller for up to about 30 seconds.
 */
package com.smart.gome.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.common.library.util.FileOperation;
import com.cyroza.service.json.JsonUtil;
import com.morgoo.droidplugin.pm.PluginManager;
import com.smart.gome.common.UnzipUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

/**
 * 加载插件的工具类 包括下载和解压APK的功能。
 */
public class PluginUtils {
    /**
     * The full class name is used as the log tag for every message here.
     */
    public static final String TAG = PluginUtils.class.getName();
    /**
     * This is the scratch root for unzipping. Each APK gets its own subfolder, which is removed
     * after its libraries are copied.
     */
    private static String pluginFilePath;//插件解压缩文件目录
    /**
     * This is the cache folder that holds the copied plugin APKs. startToDownloadAPK deletes an
     * APK here when a later step fails.
     */
    private static String dexPath; // 插件的目录
    private static String dexOutPath; // 插件解压优化的目录
    /**
     * This is the target for the copied armeabi .so files. They are not removed after loading.
     */
    private static String soOutPath;// 插件so库的目录
    /**
     * This context is used for cache paths, asset reads, signature lookups and file copies.
     */
    Context activity;
    //指定类目的插件
    int bindType;
    /**
     * Both pluginInfo.json and the plugin APKs are read from under this asset prefix.
     */
    private static final String ASSETS_PLUGIN = "/android_asset/plugin/";
    //给客户端的回调监听
    LoadPluginListener loadListener = null;

    /**
     * This creates all four directories up front, so later copy and unzip steps can assume they
     * exist. The plugin filename is then appended directly to the scratch path, which is why it
     * ends in a slash.
     */
    public PluginUtils(Context pActivity) {
        this.activity = pActivity;
        pluginFilePath = activity.getCacheDir().getAbsolutePath() + "/plugin/tmp/"; // 插件解压文件的总目录
        String path = activity.getCacheDir().getAbsolutePath();
        dexPath = path + File.separator + "apk"; // 插件文件的目录
        dexOutPath = path + File.separator + "dexOut"; // 插件解压优化的目录
        soOutPath = path + File.separator + "soOut";
        FileOperation.createDir(pluginFilePath);
        FileOperation.createDir(dexPath);
        FileOperation.createDir(dexOutPath);
        FileOperation.createDir(soOutPath);

    }

    /**
     * 加载指定类型的插件
     * @param donwLoadcliyType
     */
    public void loadPlugin(int donwLoadcliyType,LoadPluginListener loadListener){
        // The type and listener are kept in fields because the private steps and callbacks read
        // them rather than taking parameters.
        this.bindType = donwLoadcliyType;
        this.loadListener = loadListener;
        startToGetPluginInfo();
    }

    /**
     * 卸载指定类型的插件
     * @param donwLoadcliyType
     */
    public void unLoadPlugin(int donwLoadcliyType){
        //TODO 未来的实现

    }

    /**
     * 开始获取插件的信息
     */
    private void startToGetPluginInfo() {
        //1.获取该功能对应的ConfigPluginInfo
        ConfigPluginInfo infos =  ConfigPluginInfo.getPluginInfo();
        //2.获取改类目对应的插件信息
        ConfigPluginInfo.PluginInfo pluginInfos = ConfigPluginInfo.getPluginInfo(infos, bindType);
        // The info saved from an earlier run is fetched first. The bundled asset copy then decides
        // whether that saved info is still current.
        Log.i(TAG,"start to load plugin's info");
        //3.获取本地的assets/pluginInfo.json对应的ConfigPluinInfo
        String pluginInfo = FileOperation.readTxtFile(activity,new File(ASSETS_PLUGIN+"pluginInfo.json"));
        // The bundled JSON is parsed on every call, even when the saved info turns out to be
        // usable.
        ConfigPluginInfo localInfos = JsonUtil.readObjectFromJson(pluginInfo, ConfigPluginInfo.class);
        //4.如果已保存的信息为空或时间戳不一样,就用本地的信息
        if(pluginInfos==null||TextUtils.isEmpty(pluginInfos.pluginFileName)|| TextUtils.isEmpty(pluginInfos.className)||localInfos.updateTime!=infos.updateTime) {
            //获取本地赋值文件的信息
            pluginInfos = ConfigPluginInfo.getPluginInfo(localInfos, bindType);
            //TODO 清空原来插件的信息,放到控制器中传如最新的数据更新
            // 保存到本地
            ConfigPluginInfo.savePluginInfo(localInfos);
        }
        // The check is null-only, because the asset lookup may also have no entry for bindType. In
        // that case the failure message carries the type number.
        if(pluginInfos==null){
            onFailed("没找到该设备的配网插件信息 "+bindType);
        }else {
            //5.开始去下载插件文件,
            startToDownloadAPK(pluginInfos);
        }

    }


    /**
     * 下载 APK
     */
    @Nullable
    private void startToDownloadAPK(ConfigPluginInfo.PluginInfo pluginInfos) {
        // This "download" is a copy out of the app's assets. No network is used here.
        Log.i(TAG,"start to download plugin file");
        //1.开始拷贝文件
        String newPath = dexPath + File.separator + pluginInfos.pluginFileName;
        // Any exception from copy, signature check, unzip or install lands in the outer catch.
        // There the APK is deleted and onFailed is reported.
        try {
            File newApkFile = new File(newPath);
            String fileMd5 = FileOperation.getFileMD5(newApkFile);
            if (newApkFile.exists()) {
                // An existing APK is reused, with no copy, signature check or install, when the
                // configured MD5 is empty or contains the computed one. The configured value can
                // therefore hold a list of accepted hashes.
                if (TextUtils.isEmpty(pluginInfos.fileMd5) || pluginInfos.fileMd5.contains(
                        fileMd5)) {
                    onSuccess(pluginInfos, newPath);
                    return;
                }
            }
            //扫描本地文件,查看是否存在同名的且匹配的apk文件,不存在再拷贝。
            FileOperation.copyFile(activity, new File(ASSETS_PLUGIN + pluginInfos.pluginFileName),
                    newApkFile);
            // 校验文件 /**这里检查插件的签名**/
            String signature1 = getSignature(activity, newPath);//尝试获取安装包签名
            // Both signatures are the concatenated char strings of every certificate. They must
            // match exactly, so the plugin has to be signed with the host app's own certificate
            // set.
            String signature2 = getCurrentSignature(activity);
            if (signature1 == null || !signature1.equals(signature2)) {
                throw new Exception("插件使用的无效的签名!");
            }
            //如果指定了className,首先解压apk拷贝so库,否则直接安装插件
            if (!TextUtils.isEmpty(pluginInfos.className)) {
                // The subfolder name is the filename's String.hashCode, which can be negative,
                // e.g. ".../plugin/tmp/-123456". It is unique per filename unless two names
                // collide.
                String outPath = pluginFilePath + pluginInfos.pluginFileName.hashCode();
                FileOperation.createDir(outPath);
                UnzipUtil.unzip(newPath, outPath);
                try {
                    // Only the armeabi ABI folder is copied. Libraries for other ABIs in the APK
                    // are dropped with the scratch folder.
                    FileOperation.copyFolder(activity, outPath + "/lib/" + "armeabi" + "/", soOutPath);
                    FileOperation.delete(new File(outPath));
                    Log.i(TAG,"download plugin file and unzip finished.");
                } catch (IOException e) {
                    // On a library copy failure, both the scratch folder and the APK are removed
                    // before rethrowing. The outer catch then deletes the APK path again and
                    // reports the message.
                    FileOperation.delete(new File(outPath));
                    FileOperation.delete(newApkFile);
                    e.printStackTrace();
                    throw e;
                }
            } else {
                // 安装插件
                apkInstall(pluginInfos, newPath);
            }
        } catch (Exception e) {
            // The APK is deleted so the next call recopies and rechecks it, instead of reusing a
            // file that failed.
            FileOperation.delete(new File(newPath));
            onFailed(e.getMessage());
            e.printStackTrace();
            return;
        }
        // This point is reached after a successful unzip or install. An install returning a code
        // outside the switch cases also gets here.
        onSuccess(pluginInfos, newPath);
    }

    /**
     * 安装插件
     */
    private void apkInstall(ConfigPluginInfo.PluginInfo pluginInfos, String newPath) throws Exception {
        // This may run on the caller's thread and sleep there, so a UI-thread caller will freeze
        // for the whole wait.
        Log.i(TAG,"apkInstall: "+ newPath);
        // count limits the connection wait to 30 polls, one second apart. The plugin service gets
        // about 30 seconds to connect.
        int count = 0;
        while (!PluginManager.getInstance().isConnected()) {
            count ++;
            // The loop breaks as soon as count reaches 30, without rechecking the connection. So
            // hitting 30 always means failure, even if the service connected during the last
            // sleep.
            if(count>=30) break;
            Log.i(TAG,count + " : waiting for PluginManager connection");
            // An interrupt only shortens this one sleep. The loop keeps polling.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(count>=30) {
            throw new Exception("安装插件失败！");
        }else {
            try {
                // 0: 新安装, 2: 覆盖已安装的插件
                int state = 0;
                // A non-null PackageInfo means the package is already installed, so flag 2 asks
                // PluginManager to replace it rather than install fresh.
                PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(pluginInfos.packageName, 0);
                if (packageInfo != null) {
                    state = 2;
                }
                state = PluginManager.getInstance().installPackage(newPath,state);
                // Only codes -100001 and -3 become exceptions. Code 1 is logged, and any other
                // code returns quietly to the caller.
                switch(state) {
                    case -100001: // 请求的权限太多
                        throw new Exception("安装失败，文件请求的权限太多");
                    case -3: // abi不匹配
                        throw new Exception("宿主不支持插件的abi环境，可能宿主运行时为64位，但插件只支持32位");
                    case 1: // 安装成功
                        Log.i(TAG,"插件安装成功");
                        break;
                }
            } catch (RemoteException  e) {
                e.printStackTrace();
                throw new Exception("安装插件失败！");
            }
        }
    }


    /**
     * 通过包文件名，获取签名
     *
     * @param context
     * @param filePath
     * @return
     */
    public static String getSignature(Context context, String filePath) {
        // This reads signatures from an APK file that is not installed, by parsing the archive
        // itself.
        PackageManager pm = context.getPackageManager();
        StringWriter tempWriter = new StringWriter();
        // If the archive cannot be parsed, packageInfo is null. The NullPointerException is caught
        // and logged, and an empty string is returned.
        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            for (Signature sign : signs) {
                tempWriter.append(sign.toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempWriter.toString();
    }

    /**
     * 获取当前主app的签名
     *
     * @param pContext
     * @return
     */
    public static String getCurrentSignature(Context pContext) {
        // This reads signatures for the running app's own installed package, for comparison with a
        // plugin APK.
        PackageManager pm = pContext.getPackageManager();
        StringWriter tempWriter = new StringWriter();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            for (Signature sign : signs) {
                tempWriter.append(sign.toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempWriter.toString();
    }

    /**
     * 错误情况下的回调
     * @param err
     */
    private void onFailed(String err){
        // Without a listener, the failure only reaches the error log.
        if(loadListener !=null){
            loadListener.onFailed(err);
        }else{
            Log.e(TAG, err);
        }
    }

    /**
     * 成功之后的回调
     * @param pluginInfos
     * @param newPath
     */
    private void onSuccess(ConfigPluginInfo.PluginInfo pluginInfos, String newPath){
        // Without a listener, success is only logged with the plugin's filename.
        if(loadListener!=null){
            loadListener.onSuccess(pluginInfos,newPath);
        }else{
            Log.i(TAG,"laod plugin success. "+pluginInfos.pluginFileName);
        }
    }


    /**
     * 加载插件的监听
     */
    public interface LoadPluginListener {

        /**
         * 插件加载成功
         * @param pluginInfo
         * @param newPath 插件加载的新路径
         */
        void onSuccess(ConfigPluginInfo.PluginInfo pluginInfo,String newPath);
        /**
         * 插件加载错误
         */
        void onFailed(String errInfo);
    }
}
