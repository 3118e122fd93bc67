package com.smart.gome.router;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.common.youku.LYBConfig;
import com.smart.gome.youku.manager.APPLocalConfigManager;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.manager.LogManager;
import com.smart.gome.youku.manager.SystemManager;
import com.smart.gome.youku.util.FileUtil;
import com.youku.lybmgr.api.LoginYoukuActivity;
import com.youku.lybmgr.net.RouterStandIn;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/** What the router tests share: a router on line, bound in the router cloud, and the way to its screens. */
final class RouterRun {
    static final String PID = "pid-router-1";
    static final String ADMIN_PWD = "admin12345";

    private RouterRun() {
    }

    /** The router stand-in: firmware 1.0.2, Wi-Fi "HomeWiFi", two connected devices. */
    static RouterStandIn router() throws Exception {
        RouterStandIn r = new RouterStandIn(PID, ADMIN_PWD, 4, "1.0.2");
        r.setIdentity("rkey1", "000", "dev1", null);
        r.setStatus(new JSONObject("{\"wan\":{\"proto\":\"dhcp\",\"ipaddr\":\"wan-address\",\"netmask\":\"mask\",\"gateway\":\"wan-gw\",\"dns\":\"dns1\"},"
                + "\"lan\":{\"ipaddr\":\"lan-gateway\",\"netmask\":\"lan-mask\"},\"up_rate\":\"2048\",\"down_rate\":\"4096\",\"uptime\":\"0,5,30,0\","
                + "\"wanIP\":\"wan-address\",\"MacAddr\":\"54:36:9b:00:00:01\"}"));
        r.setWifi(false, "HomeWiFi", "wifipass1", 6);
        r.addClient("aa:00:00:00:00:01", "Phone", "lan.11", "wifi", "phone");
        r.addClient("aa:00:00:00:00:02", "Laptop", "lan.12", "lan", "pc");
        RouterStandIn.setRouter(r);
        return r;
    }

    /**
     * Signs in to the router cloud the way the home tile does (HomeFragment.youku(): the managers get the
     * application context, then the cloud's sign-in page, whose stand-in hands back the token).
     */
    static void youkuSignedIn(String token) throws Exception {
        Context app = AppRun.app();
        FileUtil.context = app;
        ConfigManager.context = app;
        APPLocalConfigManager.context = app;
        LogManager.context = app;
        SystemManager.getInstance().init(app);
        ConfigManager.getInstance().checkConfigOnline(); // as the Home tab does, from the router cloud's stand-in
        AppRun.await(() -> ConfigManager.getInstance().getString(ConfigManager.API_P_GET_SERVER_HOST, "").startsWith("http://127.0.0.1"));
        LoginYoukuActivity.setToken(token);
        LYBConfig.lybapi.loginYouku();
        String[] got = new String[1];
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, android.content.Intent i) {
                got[0] = i.getStringExtra("token");
            }
        }, new android.content.IntentFilter("lyb.loginyouku.success"));
        AppRun.start(LoginYoukuActivity.class, shadowOf((android.app.Application) app).getNextStartedActivity());
        AppRun.await(() -> got[0] != null);
        LYBConfig.lybapi.setYoukuUserToken(got[0]); // what the home tile's receiver does
    }

    /** The router list, once the bound routers have arrived. */
    static MyRouterListActivity list() throws Exception {
        MyRouterListActivity list = AppRun.start(MyRouterListActivity.class, new android.content.Intent());
        ListView lv = (ListView) list.findViewById(R.id.my_router_listview);
        AppRun.await(() -> lv.getAdapter().getCount() > 1);
        return list;
    }

    /** Taps the first router of the list and logs in with the password on the login screen; returns what opened next. */
    static Activity login(MyRouterListActivity list, String password) throws Exception {
        ListView lv = (ListView) list.findViewById(R.id.my_router_listview);
        lv.performItemClick(null, 1, 1);
        Activity login = AppRun.startNext(list);
        ((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText(password);
        login.findViewById(R.id.router_login_lay_btn).performClick();
        return login;
    }

    /** Signed in to the cloud and to the router, on the router's dashboard. */
    static Activity dashboard(String token) throws Exception {
        youkuSignedIn(token);
        Activity login = login(list(), ADMIN_PWD);
        AppRun.await(login::isFinishing);
        return AppRun.startNext(login);
    }

    /**
     * Waits until the user sees a dialog showing the text (the loading dialog of the request may show or go
     * at any time around it), then presses its positive button.
     */
    static void confirm(String text) throws InterruptedException {
        android.app.Dialog[] seen = new android.app.Dialog[1];
        org.junit.Assert.assertTrue(AppRun.await(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)) {
                    seen[0] = d;
                }
            }
            return seen[0] != null;
        }));
        ((android.app.AlertDialog) seen[0]).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on top (the screens' "确定"). */
    static void confirm() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
