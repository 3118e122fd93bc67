package com.smart.gome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.user.LoginManager;
import com.smart.gome.db.AppDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The Home-tab tests' user: a new account registered on the stand-in through its own paths (valCode, reg),
 * devices bound by him (device/bind, device/info/edit), then signed in in the app through LoginManager.
 */
final class HomeSession {
    static final String PASSWORD = "secret12";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

    final String mobile;
    final String seedSession;

    private HomeSession(String mobile, String seedSession) {
        this.mobile = mobile;
        this.seedSession = seedSession;
    }

    /** A new registered user (mobile 139xxxxxxxx), with a session of his own for seeding. */
    static HomeSession newUser() throws Exception {
        String mobile = "139" + String.format("%08d", SEQ.incrementAndGet() % 100000000);
        return new HomeSession(mobile, AppRun.signUp(mobile, PASSWORD));
    }

    /** Binds gid/did to this user as admin, with a title and place. */
    HomeSession bind(String gid, String did, String title, String place) throws Exception {
        ok(post("device/bind", "sessionId", seedSession, "gid", gid, "did", did));
        ok(post("device/info/edit", "sessionId", seedSession, "gid", gid, "did", did, "title", title, "place", place));
        return this;
    }

    /** MainActivity with this user signed in through LoginManager, resumed as after the sign-in screen. */
    ActivityController<MainActivity> signedInMain() throws Exception {
        AppDBHelper.getInstance().setConfigValue("APP_PID", android.os.Process.myPid()); // as WelcomeActivity does
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final boolean[] done = new boolean[1];
        new LoginManager(c.get(), new LoginManager.LoginResultListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail() {
                throw new AssertionError("sign-in failed");
            }
        }).login(mobile, PASSWORD, null, false);
        if (!settle(() -> done[0])) {
            throw new AssertionError("no sign-in");
        }
        c.pause().resume();
        return c;
    }

    /** Lets the main looper's clock run (100 ms steps) until cond holds, at most 10 s of real time. */
    static boolean settle(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The shown row of the list whose name text starts with name, or null. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.txt_name);
            if (t != null && t.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The second line (online state) of the shown row, or null. */
    static String state(ListView list, String name) {
        View row = row(list, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.txt_time)).getText().toString();
    }

    static View child(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (AppRun.texts(g.getChildAt(i)).contains(text)) {
                return g.getChildAt(i);
            }
        }
        return null;
    }

    static JsonNode post(String path, String... kv) throws Exception {
        ObjectNode in = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            in.put(kv[i], kv[i + 1]);
        }
        return AppRun.call(path, JSON.writeValueAsString(in));
    }

    private static JsonNode ok(JsonNode answer) {
        if (!"0000".equals(answer.path("msg").asText())) {
            throw new AssertionError("stand-in refused: " + answer);
        }
        return answer;
    }
}
