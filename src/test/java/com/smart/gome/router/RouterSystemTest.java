/*
 * Exercises three dashboard screens against a fresh router per test: admin password change,
 * firmware upgrade and system info. Each test opens its screen through open(), which signs in
 * under token-51, logs into the router and clicks a dashboard button. The password test covers the
 * screen's length check, the router refusing a wrong old password, and a success that returns to
 * login, where the new password works. The upgrade tests differ only in whether the router is
 * given new firmware. The system-info test compares every field with the values RouterRun.router()
 * sets.
 */
package com.smart.gome.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.activity.lybgome.router.RouterActivity;
import com.smart.gome.activity.lybgome.router.RouterLoginActivity;
import com.smart.gome.activity.lybgome.router.RouterManagerAdmin;
import com.smart.gome.activity.lybgome.router.RouterManagerSysinfo;
import com.smart.gome.activity.lybgome.router.RouterManagerUpgrade;
import com.smart.gome.common.youku.LYBConfig;
import com.youku.lybmgr.net.RouterStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The router's admin password, firmware upgrade and system info. */
@RunWith(RobolectricTestRunner.class)
public class RouterSystemTest {

    /**
     * Binds the shared router PID to Olga's account once for the class.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        AppRun.routerCloud().signIn("token-51", "Olga");
        AppRun.routerCloud().bind("token-51", RouterRun.PID, "Office router", "AA-BB-CC-01-02-06");
    }

    /**
     * Returns whatever activity the button started; callers cast it to the screen they expect, so
     * a wrong button id fails at the cast.
     */
    private static Activity open(int button) throws Exception {
        Activity dash = RouterRun.dashboard("token-51");
        dash.findViewById(button).performClick();
        return AppRun.startNext(dash);
    }

    @Test
    public void adminPasswordChangeIsKeptByTheRouterAndTheNewOneLogsIn() throws Exception {
        RouterRun.router();
        RouterManagerAdmin admin = (RouterManagerAdmin) open(R.id.router_pwd_lay);
        EditText oldPwd = (EditText) admin.findViewById(R.id.oldpwd_input);
        EditText newPwd = (EditText) admin.findViewById(R.id.newpwd_input);

        oldPwd.setText("notthepass1");
        // "short" fails the length check before the wrong old password is sent, so the toast is
        // read at once.
        newPwd.setText("short");
        admin.commitBtnHandle(null);
        assertEquals(admin.getString(R.string.router_password_empty), ShadowToast.getTextOfLatestToast());

        // Now the new password passes the screen's check and the wrong old one reaches the router,
        // whose refusal toast is awaited.
        newPwd.setText("brandnew123");
        admin.commitBtnHandle(null);
        assertTrue(AppRun.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast())));

        oldPwd.setText(RouterRun.ADMIN_PWD);
        admin.commitBtnHandle(null);
        // Confirming the success dialog leads back to the login screen, where brandnew123 must
        // open the dashboard, so the router kept the change.
        RouterRun.confirm("管理密码修改成功，请重新登录路由宝！");
        Activity login = AppRun.startNext(admin);
        assertEquals(RouterLoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText("brandnew123");
        login.findViewById(R.id.router_login_lay_btn).performClick();
        assertTrue(AppRun.await(login::isFinishing));
        assertEquals(RouterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeCheckShowsTheNewFirmwareAndTheDownloadEndsAtTheRouterList() throws Exception {
        RouterStandIn router = RouterRun.router();
        // Given newer firmware, the check shows the current version, the new version and its size
        // separated by three spaces, and the change notes.
        router.setNewFirmware("1.1.0", "8M", "Faster Wi-Fi");
        RouterManagerUpgrade upgrade = (RouterManagerUpgrade) open(R.id.router_upload_btn);
        assertTrue(AppRun.await(() -> AppRun.texts(upgrade).containsAll(Arrays.asList("1.0.2", "1.1.0   8M", "Faster Wi-Fi"))));

        upgrade.upgradeBtnOnClickHandle(null);
        assertTrue(AppRun.await(() -> upgrade.findViewById(R.id.progress_bar_layout).isShown()));
        // The download runs until the progress bar reaches 100, and a completion dialog is showing
        // by then.
        assertTrue(AppRun.await(() -> ((ProgressBar) upgrade.findViewById(R.id.progress_bar)).getProgress() == 100));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        // The current device's token is null after the upgrade.
        assertEquals(null, LYBConfig.sCurrentDevice.getToken());
        // The completion dialog's neutral button leads to the router list.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MyRouterListActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeCheckWithoutNewFirmwareSaysTheSystemIsLatest() throws Exception {
        RouterRun.router();
        RouterManagerUpgrade upgrade = (RouterManagerUpgrade) open(R.id.router_upload_btn);
        // Without setNewFirmware, the check shows the latest-version text and the bottom layout
        // stays hidden.
        assertTrue(AppRun.await(() -> AppRun.texts(upgrade).contains(upgrade.getString(R.string.router_upgrade_latest))));
        assertTrue(!upgrade.findViewById(R.id.bottom_layout).isShown());
    }

    @Test
    public void systemInfoShowsWhatTheRouterHolds() throws Exception {
        RouterRun.router();
        RouterManagerSysinfo sys = (RouterManagerSysinfo) open(R.id.system_status_lay);
        // The ids are in the same order as the expected list below.
        int[] ids = {R.id.device_count_txt, R.id.running_time_txt, R.id.sys_version_txt, R.id.router_mac_txt,
                R.id.router_ip_txt, R.id.router_gateway_txt, R.id.wifi_txt, R.id.wifi_name_txt, R.id.wifi_guest_txt};
        // Reads every field again on each call, so the wait and the assertion both see current
        // values.
        java.util.function.Supplier<java.util.List<String>> shown = () -> {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (int id : ids) {
                out.add(((android.widget.TextView) sys.findViewById(id)).getText().toString());
            }
            return out;
        };
        // Waits for the Wi-Fi name before comparing all fields at once.
        assertTrue(AppRun.await(() -> shown.get().contains("HomeWiFi")));
        // Two clients show as "2台", the uptime "0,5,30,0" shows as "5时30分", and the MAC and WAN
        // address are shown as set. The lan ipaddr fills the gateway field.
        assertEquals(Arrays.asList("2台", "5时30分", "1.0.2", "54:36:9b:00:00:01", "wan-address", "lan-gateway", "开启",
                "HomeWiFi", "关闭"), shown.get());
        // The router was set up with one Wi-Fi network only, and the 5G layout stays hidden.
        assertTrue(!sys.findViewById(R.id.sysinfo_wifi5g_lay).isShown());
    }
}
