package com.smart.gome.activity.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.gome.AppRun;
import com.smart.gome.R;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.init.WelcomeActivity;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.base.EAApplication;

import org.robolectric.shadows.ShadowToast;


/** What the Mine tab tests share: a registered, signed-in user and the Mine tab on the main screen. */
final class MineRun {
    private static int next = 1000;

    private MineRun() {
    }

    /** A mobile number no account on the stand-in has yet (13900001000, 13900001001, ...). */
    static synchronized String newMobile() throws Exception {
        String mobile;
        do {
            mobile = "1390000" + (next++);
        } while (AppRun.server().user(mobile) != null);
        return mobile;
    }

    /** The app started as a user starts it: the welcome screen (its guide on a first run), then the main screen. */
    static MainActivity startApp() throws Exception {
        WelcomeActivity welcome = AppRun.start(WelcomeActivity.class, new Intent());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        if (pager != null && pager.getAdapter() != null && pager.isShown()) { // first run: the guide, to its start button
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            welcome.findViewById(R.id.btn_start).performClick();
        }
        Activity[] main = new Activity[1];
        if (!AppRun.await(() -> (main[0] = next(welcome)) != null)) {
            throw new AssertionError("the welcome screen did not open the main screen");
        }
        return (MainActivity) main[0];
    }

    /** A new user, registered on the stand-in, signed in from the Mine tab's own sign-in link; the Mine tab shown. */
    static MainActivity signedInMineTab(String mobile) throws Exception {
        AppRun.register(mobile, "secret1");
        MainActivity main = startApp();
        click(main.findViewById(R.id.top_indicator), "Mine");
        mineView(main).findViewById(R.id.txt_tologin).performClick();
        Intent toLogin = shadowOf(main).peekNextStartedActivityForResult().intent;
        LoginActivity login = (LoginActivity) AppRun.startNext(main);
        ((EditText) login.findViewById(R.id.edit_tele)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        if (!AppRun.await(login::isFinishing)) {
            throw new AssertionError("sign-in did not finish: " + ShadowToast.getTextOfLatestToast());
        }
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // the Mine tab refreshes the profile from user/info
        AppRun.await(() -> EAApplication.getApplication().getCurUser().getUserScore() != null);
        return main;
    }

    static MineFragment mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        return null;
    }

    private static Activity next(Activity from) {
        try {
            return AppRun.startNext(from);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the shown view with the text (or its nearest clickable parent) under root. */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null || !v.isShown()) {
            throw new AssertionError("no view shows \"" + text + "\" in " + AppRun.texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Mine tab's own views (other tabs use some of the same ids). */
    static View mineView(MainActivity main) {
        return mine(main).getView();
    }

    /** Pulls the view down past its header and lets go, as a finger would. */
    static void pullDown(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}};
        for (int i = 0; i < moves.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, moves[i][0], 100, moves[i][1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
