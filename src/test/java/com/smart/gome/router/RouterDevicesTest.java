package com.smart.gome.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.router.RouterInfoActivity;
import com.smart.gome.activity.lybgome.router.RouterManageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router's connected devices and its internet blacklist. */
@RunWith(RobolectricTestRunner.class)
public class RouterDevicesTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        AppRun.routerCloud().signIn("token-49", "Hal");
        AppRun.routerCloud().bind("token-49", RouterRun.PID, "Hall router", "AA-BB-CC-01-02-05");
    }

    /**
     * Reads the label of the i-th child of the tab indicator; each label carries its list's device
     * count, so comparing it with an exact label checks both the tab and how many devices it
     * holds.
     */
    private static String tab(Activity manage, int i) {
        return ((android.widget.TextView) ((ViewGroup) manage.findViewById(R.id.indicator)).getChildAt(i)).getText().toString();
    }

    /** Opens the info screen of the connected Laptop (lan.12) from the dashboard's device management. */
    private static RouterInfoActivity laptopInfo() throws Exception {
        // Installs a fresh router so that blocks, renames or an offline router left by another
        // test do not carry over.
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-49");
        dash.findViewById(R.id.router_manger_btn).performClick();
        RouterManageActivity manage = (RouterManageActivity) AppRun.startNext(dash);
        // Waiting for the Laptop row as well as the count makes sure the adapter holds its rows
        // before the click by position below.
        assertTrue(AppRun.await(() -> tab(manage, 0).equals("已连接（2）") && AppRun.texts(manage).contains("Laptop")));
        ((ListView) manage.findViewById(R.id.dev_list)).performItemClick(null, 2, 2); // Laptop
        return (RouterInfoActivity) AppRun.startNext(manage);
    }

    @Test
    public void blockingAConnectedDeviceMovesItToTheBlacklistTab() throws Exception {
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-49");
        dash.findViewById(R.id.router_manger_btn).performClick();
        RouterManageActivity manage = (RouterManageActivity) AppRun.startNext(dash);
        assertTrue(AppRun.await(() -> tab(manage, 0).equals("已连接（2）")));
        assertTrue(AppRun.texts(manage).containsAll(java.util.Arrays.asList("Phone", "Laptop")));

        ListView connected = (ListView) manage.findViewById(R.id.dev_list);
        connected.performItemClick(null, 1, 1); // Phone (row 0 is the pull header)
        RouterInfoActivity info = (RouterInfoActivity) AppRun.startNext(manage);
        assertTrue(AppRun.texts(info).containsAll(java.util.Arrays.asList("Phone", "aa:00:00:00:00:01", "WiFi连接")));
        // Tapping the status switch blocks Phone; the info screen then finishes itself, and
        // waiting for that comes before reading the manage screen.
        info.findViewById(R.id.switch_device_statue).performClick();
        assertTrue(AppRun.await(info::isFinishing));

        // the refresh broadcast reloads both tabs
        assertTrue(AppRun.await(() -> tab(manage, 0).equals("已连接（1）") && tab(manage, 1).equals("禁止联网（1）")));
        ((android.support.v4.view.ViewPager) manage.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Switching pages without animation and waiting lets the second page's list fill; the
        // wait's result is not asserted because the next line asserts the same text, and the one
        // after checks that Laptop did not move.
        AppRun.await(() -> AppRun.texts(manage).contains("Phone"));
        assertTrue(AppRun.texts(manage).contains("Phone"));
        assertFalse(AppRun.texts(manage).contains("Laptop"));
    }

    @Test
    public void renamingToAnEmptyNameIsRefused() throws Exception {
        RouterInfoActivity info = laptopInfo();
        info.showEditAlert("设置备注名", "", "Laptop"); // what the title menu's "rename" opens
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) d.findViewById(R.id.dialog_edit)).setText("");
        // The neutral button confirms the rename; the empty name is refused before any request, so
        // idling the main looper once is enough for the toast to post.
        d.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("名称不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The old name still shown means the refused name was not applied.
        assertTrue(AppRun.texts(info).contains("Laptop"));
    }

    @Test
    public void aDeviceSpeedAbove1024KbPerSecondIsShownInMbPerSecond() throws Exception {
        // Rates are strings in KB/s, and the first one feeds the up-speed field: 2048 is over 1024
        // and shows as 2048/1024 = 2.0MB/s, while 512 stays at 512.0KB/s, each with one decimal.
        RouterRun.router().setClientRates("aa:00:00:00:00:01", "2048", "512");
        Activity dash = RouterRun.dashboard("token-49");
        dash.findViewById(R.id.router_manger_btn).performClick();
        RouterManageActivity manage = (RouterManageActivity) AppRun.startNext(dash);
        assertTrue(AppRun.await(() -> tab(manage, 0).equals("已连接（2）")));
        ((ListView) manage.findViewById(R.id.dev_list)).performItemClick(null, 1, 1); // Phone
        RouterInfoActivity info = (RouterInfoActivity) AppRun.startNext(manage);
        assertEquals("2.0MB/s", ((android.widget.TextView) info.findViewById(R.id.dev_up_speed)).getText().toString());
        assertEquals("512.0KB/s", ((android.widget.TextView) info.findViewById(R.id.dev_down_speed)).getText().toString());
    }

    @Test
    public void aRenameTheRouterRefusesKeepsTheOldName() throws Exception {
        RouterInfoActivity info = laptopInfo();
        // Clearing the router after the info screen is already open makes only the rename request
        // fail, not the navigation that came before it.
        com.youku.lybmgr.net.RouterStandIn.setRouter(null); // the router goes off line
        info.showEditAlert("设置备注名", "", "Laptop");
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) d.findViewById(R.id.dialog_edit)).setText("Desk");
        d.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // Unlike the empty name, this failure comes back from a request, so the toast is awaited
        // instead of read after one idle.
        assertTrue(AppRun.await(() -> "设置失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(AppRun.texts(info).contains("Laptop"));
        assertFalse(AppRun.texts(info).contains("Desk"));
    }

    @Test
    public void bindingAnIpTakesOnlyALastPartFrom1To254AndTheRouterKeepsIt() throws Exception {
        RouterInfoActivity info = laptopInfo();
        info.findViewById(R.id.mac_bind).performClick();
        // The bind screen is started for a result, so the test builds it from the recorded intent
        // and later passes its result code and intent back to the info screen by hand.
        android.content.Intent forBind = org.robolectric.Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        Activity bind = AppRun.start(com.smart.gome.activity.lybgome.router.BindMacActivity.class, forBind);
        // "lan." is a fixed prefix on the screen; only the last part of the address is typed into
        // input_ip.
        assertTrue(AppRun.texts(bind).contains("lan."));
        android.widget.EditText last = (android.widget.EditText) bind.findViewById(R.id.input_ip);

        // 300 lies outside 1 to 254, so the screen refuses it locally with a toast.
        last.setText("300");
        ((com.smart.gome.activity.lybgome.router.BindMacActivity) bind).loginBtnClickHandle(null);
        assertEquals("请输入1~254的数字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        last.setText("20");
        ((com.smart.gome.activity.lybgome.router.BindMacActivity) bind).loginBtnClickHandle(null);
        // Waits for the success dialog and presses its positive button before the bind screen's
        // result is read.
        RouterRun.confirm("绑定成功");
        org.robolectric.Shadows.shadowOf(info).receiveResult(forBind, org.robolectric.Shadows.shadowOf(bind).getResultCode(),
                org.robolectric.Shadows.shadowOf(bind).getResultIntent());
        assertTrue(AppRun.texts(info).containsAll(java.util.Arrays.asList("lan.20", "解绑")));

        // the router lists the device bound at its new address
        RouterManageActivity again = AppRun.start(RouterManageActivity.class, new android.content.Intent());
        assertTrue(AppRun.await(() -> tab(again, 0).equals("已连接（2）")));
        ((ListView) again.findViewById(R.id.dev_list)).performItemClick(null, 2, 2);
        RouterInfoActivity info2 = (RouterInfoActivity) AppRun.startNext(again);
        assertTrue(AppRun.texts(info2).containsAll(java.util.Arrays.asList("lan.20", "已绑定")));
    }
}
