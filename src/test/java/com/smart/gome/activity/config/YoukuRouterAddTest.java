/*
 * Taps the router model, whose sign-in screen is started through the application rather than the
 * model screen, so its intent is read from the application's shadow. With a token set,
 * LoginYoukuActivity completes and the model screen goes on to HomeActivity. The router is then
 * listed with did "-1" in the server's unbound list for the account, and DeviceController's local
 * device for that account and did has gid "yhly01".
 */
package com.smart.gome.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.lybgome.HomeActivity;
import com.smart.gome.controller.device.DeviceController;
import com.youku.lybmgr.api.LoginYoukuActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router tile (bindType 4): after the Youku sign-in it is kept as a local device and reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class YoukuRouterAddTest {

    @BeforeClass
    public static void standIn() throws Exception {
        AppRun.server();
        AddDeviceRun.register("13800002601", "pw2601");
    }

    @Test
    public void routerIsSavedAfterYoukuSignIn() throws Exception {
        AddDeviceRun.signIn("13800002601", "pw2601");
        ThirdDeviceActivity third = AddDeviceRun.tapModel("t11", "路由器", 0);

        Intent login = shadowOf((Application) AppRun.app()).getNextStartedActivity();
        assertEquals(LoginYoukuActivity.class.getName(), login.getComponent().getClassName());
        // The token is set before the screen starts so the sign-in can complete with it.
        LoginYoukuActivity.setToken("yk-token-26");
        AppRun.start(LoginYoukuActivity.class, login);

        // The next screen opens only after sign-in completes, so it is waited for.
        assertTrue(AppRun.await(() -> shadowOf(third).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        assertEquals("-1", AppRun.server().nobindOf("13800002601").get(0).get("did").asText());
        assertEquals("yhly01", new DeviceController(third).getDeviceInfo("13800002601", "-1").getGid());
    }
}
