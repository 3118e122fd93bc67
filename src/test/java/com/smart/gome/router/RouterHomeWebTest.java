package com.smart.gome.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.HomeActivity;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.activity.lybgome.youcoin.YouCoinWebActivity;
import com.smart.gome.stub.RouterCloudStandIn;
import com.smart.gome.youku.manager.ConfigManager;
import com.smart.gome.youku.service.LybBackgroudService;
import com.smart.gome.youku.youcoin.JSNativeInterfaces;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The router-cloud home page and the account (coin) web pages. */
@RunWith(RobolectricTestRunner.class)
public class RouterHomeWebTest {

    /**
     * Binds the shared router PID to Dana's account once for every test in the class.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        AppRun.routerCloud().signIn("token-45", "Dana");
        AppRun.routerCloud().bind("token-45", RouterRun.PID, "Den router", "AA-BB-CC-01-02-07");
    }

    @Test
    public void homeLoadsTheCoinPageWithTheTokenAndItsRouterIconOpensTheList() throws Exception {
        RouterRun.youkuSignedIn("token-45");
        HomeActivity home = AppRun.start(HomeActivity.class, new Intent());
        WebView web = (WebView) home.findViewById(R.id.home_ucoin_webview);
        // The token travels as a query parameter of the loaded URL; parsing it out checks the
        // exact value rather than a substring of the address.
        assertEquals("token-45", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("token"));
        Intent log = shadowOf(home).getNextStartedService();
        assertEquals(LybBackgroudService.class.getName(), log.getComponent().getClassName());
        Robolectric.buildService(LybBackgroudService.class, log).create().startCommand(0, 1);
        RouterCloudStandIn cloud = AppRun.routerCloud();
        assertTrue(AppRun.await(() -> cloud.logs().stream().anyMatch(l -> Arrays.equals(l, log.getByteArrayExtra("reportlog")))));

        // only the coin page's own title shows the page; any other shows the error layer
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Not found");
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_ucoin_error_lay).getVisibility());
        // Only this exact title counts as the coin page: after it, the web view is visible and the
        // error layer shown a step earlier is gone.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "APPHomeUcoin");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_ucoin_error_lay).getVisibility());

        home.findViewById(R.id.iv_manage_luyoubao_icon).performClick();
        assertEquals(MyRouterListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountPageLoadsWithTheTokenAndClosesOnTheFinishBroadcast() throws Exception {
        RouterRun.router();
        Activity dash = RouterRun.dashboard("token-45");
        // The account button shows only once the dashboard has loaded; the wait's result is not
        // asserted.
        AppRun.await(() -> dash.findViewById(R.id.youku_account_btn).isShown());
        dash.findViewById(R.id.youku_account_btn).performClick();
        YouCoinWebActivity web = (YouCoinWebActivity) AppRun.startNext(dash);
        WebView view = (WebView) web.findViewById(R.id.youcoin_web);
        assertEquals("token-45", Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("token"));
        // The title reported through the chrome client must appear among the activity's texts.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "My coins");
        assertTrue(AppRun.texts(web).contains("My coins"));

        // The activity closes on a broadcast with action "finish", sent here from its own context.
        web.sendBroadcast(new Intent("finish"));
        assertTrue(AppRun.await(web::isFinishing));
    }

    @Test
    public void routerLoginFromTheCoinPageOpensTheIncomePlanWithTheRoutersWifi() throws Exception {
        RouterRun.router();
        RouterRun.youkuSignedIn("token-45");
        // The page address is passed in the "url" extra.
        YouCoinWebActivity web = AppRun.start(YouCoinWebActivity.class, new Intent().putExtra("url", "https://yjb.youku.com/pcdn/main.html"));
        // Calls the bridge method directly, the same call the page's "my routers" link makes.
        new JSNativeInterfaces(web.findViewById(R.id.youcoin_web), web).openMyDeviceList(); // the page's "my routers" link
        MyRouterListActivity list = (MyRouterListActivity) AppRun.startNext(web);
        // A count above one means router rows have arrived beyond the first row, which clicks skip
        // by starting at position 1.
        AppRun.await(() -> ((android.widget.ListView) list.findViewById(R.id.my_router_listview)).getAdapter().getCount() > 1);
        Activity login = RouterRun.login(list, RouterRun.ADMIN_PWD);
        assertTrue(AppRun.await(login::isFinishing));
        Intent plan = shadowOf(login).getNextStartedActivity();
        assertEquals(YouCoinWebActivity.class.getName(), plan.getComponent().getClassName());
        // The expected URL is the configured plan address, then the router's PID, the Wi-Fi name
        // that RouterRun.router() sets (HomeWiFi), and pppoe=0.
        assertEquals(config(ConfigManager.CFG_YJB_PLAN_ADD_URL) + "pid=" + RouterRun.PID + "&wifiname=HomeWiFi&pppoe=0",
                plan.getStringExtra("url"));

    }

    /** An address of the router app's online configuration (the router cloud's stand-in serves it). */
    private static String config(String key) {
        // Reads ConfigManager with a null default, so a key missing from the fetched configuration
        // yields null, and the expected URL would then begin with "null".
        return ConfigManager.getInstance().getString(key, null);
    }
}
