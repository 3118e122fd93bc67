/*
 * Drives the app's start screens under Robolectric against the server from AppRun.server(), which
 * the class setup brings up before any test. Each test starts WelcomeActivity or calls the crash
 * handler. It then checks which activity the app asked to start, through the shadow's queue of
 * started intents, and what was stored in preferences or in EAApplication. The update test changes
 * the server's latest-version record and restores it in a finally block.
 */
package com.smart.gome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.cyroza.vo.user.UserLoginPreferencesInfo;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.init.ErrorMainActivity;
import com.smart.gome.activity.init.WelcomeActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.CrashException;
import com.smart.gome.common.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** The guide, the splash (clock, version check, auto-login, catalogue) and the crash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Called only so the server is up before any test runs; the returned object is not kept.
        AppRun.server();
    }

    @Test
    public void firstRunShowsFourGuidePagesThenMain() throws Exception {
        WelcomeActivity welcome = AppRun.start(WelcomeActivity.class, new Intent());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        // The guide has exactly four pages, and setCurrentItem(3, false) jumps straight to the
        // last one without a scroll animation.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        welcome.findViewById(R.id.btn_start).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not see MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new PreferenceUtil(welcome).isWelcome());
    }

    @Test
    public void laterRunSignsInWithTheSavedSessionAndLoadsTheCatalogue() throws Exception {
        String session = AppRun.signUp("13800000001", "abc123");
        PreferenceUtil prefs = new PreferenceUtil(AppRun.app());
        // Setting this makes this start take the later-run path instead of the guide pages that
        // the first test walks through; the mobile and session saved below are what the splash
        // signs in with.
        prefs.setFirstLogin();
        UserLoginPreferencesInfo login = new UserLoginPreferencesInfo();
        login.setMobile("13800000001");
        login.setSessionId(session);
        prefs.save(login);

        WelcomeActivity welcome = AppRun.start(WelcomeActivity.class, new Intent());
        // peekNextStartedActivity leaves the intent queued, so the get on the next line still
        // finds it once the splash has moved on.
        assertTrue(AppRun.await(() -> shadowOf(welcome).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        EAApplication app = EAApplication.getApplication();
        assertTrue(app.isLoginState());
        assertEquals("13800000001", app.getCurUser().getMobile());
        // A non-empty device type list shows the catalogue was loaded after the automatic sign-in.
        assertFalse(app.getDeviceTypeList().isEmpty());
    }

    @Test
    public void forcedNewerVersionShowsTheUpdatePopup() throws Exception {
        // A forced version newer than the app makes the splash show the update popup; the finally
        // block clears the record so later tests in the same JVM see no update.
        AppRun.server().setLatestApp("9.9", new byte[16], "new things", true);
        try {
            new PreferenceUtil(AppRun.app()).setFirstLogin();
            WelcomeActivity welcome = AppRun.start(WelcomeActivity.class, new Intent());
            ShadowApplication shadowApp = shadowOf(EAApplication.getApplication());
            assertTrue(AppRun.await(() -> shadowApp.getLatestPopupWindow() != null && shadowApp.getLatestPopupWindow().isShowing()));
            assertTrue(AppRun.texts(shadowApp.getLatestPopupWindow().getContentView()).contains("A new version is available"));
            // While the forced-update popup is up, the splash must not have started any activity.
            assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
        } finally {
            AppRun.server().setLatestApp(null, null, null, false);
        }
    }

    @Test
    public void crashWritesTheLogAndOpensTheErrorScreen() throws Exception {
        EAApplication app = EAApplication.getApplication();
        // checkExit throws, so any System.exit made while the handler runs on this thread is
        // refused; checkPermission is empty so every other check passes, including the one for
        // removing the manager in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            CrashException.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            System.setSecurityManager(null);
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorMainActivity.class.getName(), next.getComponent().getClassName());
        // The msg extra carries the path of the crash log, and its contents must include the
        // exception message.
        File log = new File(next.getStringExtra("msg"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("boom"));
        // The error screen is started with the very intent the handler sent, to check that it
        // builds its layout with the error button.
        Activity error = AppRun.start(ErrorMainActivity.class, next);
        assertNotNull(error.findViewById(R.id.error_btn));
    }
}
