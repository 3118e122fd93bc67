/*
 * Exercises Home-tab entry points with nobody signed in: tab switching across recreation, the
 * single-product and scene demos, the "+" menu and the no-network banner. Most tests start
 * MainActivity through AppRun.start, click a view, and read the next started intent from the
 * activity's shadow, checking its class name or extras rather than running the target screen. Only
 * the single-product demo is followed into its control page, where the WebView's loaded URL is
 * checked.
 */
package com.smart.gome;

import static com.smart.gome.HomeSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.home.DeviceOperateActivity;
import com.smart.gome.activity.home.experience.SingleExperienceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home tab's links without a signed-in user: single-product demo, scene demo, "+" menu, network banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Called for its set-up only; the returned server is not kept, since no test here reads
        // its records.
        AppRun.server();
    }

    /**
     * Strips everything up to the last dot, so a class name ending in ".LoginActivity" becomes
     * "LoginActivity"; each call consumes one started intent.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Turned while the Mine tab shows, the main screen comes back with one tab on screen, not two on top of each other. */
    @Test
    public void turnedMainScreenShowsOneTab() throws Exception {
        // The pid config is written first, as HomeSession.signedInMain does before building
        // MainActivity.
        com.smart.gome.db.AppDBHelper.getInstance().setConfigValue("APP_PID", android.os.Process.myPid());
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        screen.get().onIndicatorSelected(MainActivity.TAB_MINE);
        // recreate rebuilds the activity as on a rotation; restored fragments plus newly added
        // ones could otherwise both be visible.
        MainActivity turned = screen.recreate().get();
        // Idling lets pending fragment transactions finish before the visible ones are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
                .filter(android.support.v4.app.Fragment::isVisible).count());
    }

    /** The "try a device" link lists the demo devices; one opens its demo control page. */
    @Test
    public void singleExperienceOpensADemoControlPage() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.txt_single).performClick();
        SingleExperienceActivity demo = (SingleExperienceActivity) AppRun.startNext(main);
        assertTrue(AppRun.texts(demo).containsAll(java.util.List.of("Air conditioner", "Washing machine", "Air purifier")));
        GridView grid = (GridView) demo.findViewById(R.id.gridView);
        // Position 1 is the second tile, "Washing machine", which the next page must show.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        DeviceOperateActivity page = (DeviceOperateActivity) AppRun.startNext(demo);
        assertTrue(AppRun.texts(page).contains("Washing machine"));
        String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The message argument prints the actual URL if the suffix check fails.
        assertTrue(loaded, loaded.endsWith("/controller.html?env=prod#pc/u01/demo02"));
    }

    /** The "try a scene" link opens the scene demo page in the browser screen, without its title bar. */
    @Test
    public void sceneExperienceOpensTheDemoPage() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.txt_model).performClick();
        // The browser screen is never started; only its intent's url and hideTitle extras are
        // read.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").endsWith("/scene_experience.html?env=prod#android"));
        assertTrue(page.getBooleanExtra("hideTitle", false));
    }

    /** Signed out, the "+" menu offers add / help / feedback (no share); add asks for sign-in. */
    @Test
    public void plusMenuLeadsToItsScreens() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        String[] expected = {"LoginActivity", "WebBrowseActivity", "FeedbackActivity"};
        // The menu is opened anew on each pass because picking an item closes it; item i must
        // start expected[i].
        for (int i = 0; i < expected.length; i++) {
            main.findViewById(R.id.img_common_top_rightImg).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView items = (ListView) menu.getContentView().findViewById(R.id.listview_plus);
            // Exactly three items while signed out, with no share entry.
            assertEquals(3, items.getAdapter().getCount());
            items.getAdapter().getView(i, null, items).performClick();
            // With an always-true condition settle runs the looper one 100 ms step, so the click's
            // posted work runs before the started intent is read.
            settle(() -> true);
            assertEquals(expected[i], next(main));
            assertTrue(!menu.isShowing());
        }
    }

    /** Without a network the banner says so; a tap hides it. */
    @Test
    public void networkBannerTellsNoNetworkAndHidesOnTap() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        // With no active network, the broadcast's receiver sees the device offline and shows the
        // banner.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(() -> true);
        View banner = main.findViewById(R.id.linear_network);
        assertTrue(banner.isShown());
        assertEquals("No network connection", ((TextView) banner.findViewById(R.id.txt_tip)).getText().toString());
        banner.performClick();
        assertTrue(!banner.isShown());
    }
}
