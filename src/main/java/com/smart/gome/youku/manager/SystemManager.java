/*
 * Collects device and app facts once, in init, into public fields that LogManager reads when it
 * formats packets: a persisted peer id, a fixed channel name, the package version and the screen
 * size. Until init runs, these fields hold null or 0.
 */
package com.smart.gome.youku.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public class SystemManager {
    private static SystemManager instance;

    private Context context;

    public int screen_width;
    public int screen_height;

    public int app_version_code;
    public String app_version_name;

    public String marketingChannels; // 投放渠道号
    public String peer; // 设备唯一标识

    public String yunHost = "p.youku.com"; // 云端域名
    public String yunPort = "80";

    public boolean isUpgrade;

    public static SystemManager getInstance() {
        if (null == instance) {
            instance = new SystemManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;

        initPeerId();

        marketingChannels = "gomeapp";
        try {
            // If the lookup fails, the version code stays 0 and the name stays null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_version_code = packageInfo.versionCode;
            app_version_name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after context is stored, because it needs the window service.
        getScreenResolution();
    }


    /**
     * 获取peer id
     */
    private void initPeerId() {
        peer = APPLocalConfigManager.getInstance().getString("peerid", null);
        // With no stored id, a UUID without hyphens (32 hex digits) gets the 50000100 prefix, 40
        // characters in all. It is saved so later launches reuse it.
        if (null == peer) {
            peer = UUID.randomUUID().toString();
            peer = peer.replace("-", "");
            peer = "50000100" + peer;
            APPLocalConfigManager.getInstance().setConfig("peerid", peer);
        }
    }

    /**
     * 读取分辨率
     */
    @SuppressLint("NewApi")
    private void getScreenResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // From API 17 on, the size includes system bars; older versions give only the area apps
        // can use.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
    }

}
