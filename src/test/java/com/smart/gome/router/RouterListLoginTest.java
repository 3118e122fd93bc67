package com.smart.gome.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.MyRouterListActivity;
import com.smart.gome.activity.lybgome.router.RouterActivity;
import com.smart.gome.activity.lybgome.router.RouterLoginActivity;
import com.smart.gome.youku.manager.DeviceListManager;
import com.youku.lybmgr.net.RouterStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The router list from the router cloud's bind info, and the router login. */
@RunWith(RobolectricTestRunner.class)
public class RouterListLoginTest {

    /**
     * Once per class, binds the shared router PID to Lee's account under token-46.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.server();
        AppRun.routerCloud().signIn("token-46", "Lee");
        AppRun.routerCloud().bind("token-46", RouterRun.PID, "Living room router", "AA-BB-CC-01-02-03");
    }

    @Test
    public void afterCloudSignInTheListShowsTheBoundRouter() throws Exception {
        RouterRun.router();
        RouterRun.youkuSignedIn("token-46");
        MyRouterListActivity list = RouterRun.list();
        assertTrue(AppRun.texts(list).containsAll(java.util.Arrays.asList("Living room router", list.getString(R.string.remot_online_text))));
        // Awaited rather than read, since the list rows alone do not show that the first device's
        // host has been set to the local address.
        assertTrue(AppRun.await(() -> "127.0.0.1".equals(DeviceListManager.getInstance().getMyDevicelist().get(0).getHost())));
    }

    @Test
    public void anAccountWithNoRoutersSeesTheBuyView() throws Exception {
        // A token signed in with no bind gives an account without routers; the list is started
        // directly because RouterRun.list() waits for router rows that would never come.
        AppRun.routerCloud().signIn("token-46-none", "Kim");
        RouterRun.youkuSignedIn("token-46-none");
        MyRouterListActivity list = AppRun.start(MyRouterListActivity.class, new Intent());
        assertTrue(AppRun.await(() -> AppRun.texts(list).containsAll(java.util.Arrays.asList(
                list.getString(R.string.router_list_empty), list.getString(R.string.router_list_buy)))));
    }

    @Test
    public void anOfflineRouterIsListedButNotOpened() throws Exception {
        // With the router cleared, the cloud still lists the bound router but shows it as offline.
        RouterStandIn.setRouter(null);
        RouterRun.youkuSignedIn("token-46");
        MyRouterListActivity list = RouterRun.list();
        assertTrue(AppRun.texts(list).contains(list.getString(R.string.off_line_text)));
        ((android.widget.ListView) list.findViewById(R.id.my_router_listview)).performItemClick(null, 1, 1);
        // Tapping an offline router shows only a toast and starts no activity, which the next line
        // checks.
        assertEquals(list.getString(R.string.router_offline_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void shortPasswordIsRefusedByTheScreenAndTheRightOneOpensTheDashboard() throws Exception {
        RouterRun.router();
        RouterRun.youkuSignedIn("token-46");
        MyRouterListActivity list = RouterRun.list();

        // "short" fails the screen's own length check, so the toast appears without a request and
        // the login screen stays open.
        Activity login = RouterRun.login(list, "short");
        assertEquals(RouterLoginActivity.class, login.getClass());
        assertEquals(login.getString(R.string.router_password_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        ((android.widget.EditText) login.findViewById(R.id.router_login_edit_pwd)).setText("wrongpass99");
        login.findViewById(R.id.router_login_lay_btn).performClick();
        // A well-formed but wrong password goes to the router, so its reply is awaited rather than
        // read at once.
        assertTrue(AppRun.await(() -> "wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        ((android.widget.EditText) login.findViewById(R.id.router_login_edit_pwd)).setText(RouterRun.ADMIN_PWD);
        login.findViewById(R.id.router_login_lay_btn).performClick();
        // A successful login finishes the login screen, and RouterActivity is the activity it
        // started.
        assertTrue(AppRun.await(login::isFinishing));
        assertEquals(RouterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
