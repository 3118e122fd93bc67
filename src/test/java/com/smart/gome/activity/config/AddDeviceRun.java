package com.smart.gome.activity.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.stub.AppServerStandIn;

import org.robolectric.shadows.ShadowNetworkInfo;


/** What the add-device tests share: an account registered on the stand-in and signed in through the app, Wi-Fi. */
final class AddDeviceRun {
    private AddDeviceRun() {
    }

    /** Registers the mobile on the stand-in through its paths (code, then registration). */
    static void register(String mobile, String password) throws Exception {
        AppServerStandIn s = AppRun.server();
        AppRun.call("user/valCode", "{\"mobile\":\"" + mobile + "\",\"type\":\"01\"}");
        AppRun.call("user/reg", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\",\"username\":\"u" + mobile
                + "\",\"verCode\":\"" + s.lastCode(mobile) + "\"}");
    }

    /** Signs in on the app's sign-in screen; returns when the session and the catalogue are loaded. */
    static void signIn(String mobile, String password) throws Exception {
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_tele)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        EAApplication app = EAApplication.getApplication();
        assertTrue("signed in", AppRun.await(() -> mobile.equals(app.getCurUser().getMobile())
                && !app.getDeviceTypeList().isEmpty() && login.isFinishing()));
    }

    /** The brand and model screen of a device type, with the first model of the brand at index brand tapped. */
    static ThirdDeviceActivity tapModel(String secondCode, String secondName, int brand) {
        ThirdDeviceActivity third = AppRun.start(ThirdDeviceActivity.class,
                new Intent().putExtra("secondCode", secondCode).putExtra("secondName", secondName));
        ExpandableListView models = (ExpandableListView) third.findViewById(R.id.listview);
        models.expandGroup(brand);
        models.performItemClick(null, models.getFlatListPosition(ExpandableListView.getPackedPositionForChild(brand, 0)), 0);
        return third;
    }

    /** The phone is on the Wi-Fi network ssid. */
    static void wifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiManager wm = (WifiManager) AppRun.app().getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wi).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(wi);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        AppRun.app().sendStickyBroadcast(changed);
    }
}
