package com.smart.gome;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.smart.gome.activity.init.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the app under Robolectric with its stand-ins on 127.0.0.1. Prints what each
 * screen shows: the first run's guide pages, the main screen, then a later run's splash and main screen.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void standIns() throws Exception {
        System.out.println("app server stand-in: " + AppRun.server().url());
    }

    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = AppRun.start(WelcomeActivity.class, new Intent());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            AppRun.await(() -> true); // the page is laid out on the screen
            show("first run, guide page " + (i + 1), welcome);
        }
        welcome.findViewById(R.id.btn_start).performClick();
        System.out.println("   (Start clicked)");
        Activity main = AppRun.startNext(welcome);
        show("main screen", main);

        WelcomeActivity later = AppRun.start(WelcomeActivity.class, new Intent());
        show("later run, splash", later);
        final Activity[] next = new Activity[1];
        AppRun.await(() -> {
            try {
                next[0] = AppRun.startNext(later);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return next[0] != null;
        });
        show("later run, then", next[0]);
    }

    private static void show(String what, Activity a) {
        System.out.println("== " + what + ": " + (a == null ? "(nothing)" : AppRun.name(a)));
        if (a != null) {
            for (String t : AppRun.texts(a)) {
                System.out.println("   " + t);
            }
        }
    }
}
