package com.smart.gome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.gome.base.EAApplication;
import com.smart.gome.db.AppDBHelper;
import com.smart.gome.stub.AppServerStandIn;
import com.smart.gome.stub.MqttBroker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests and the start share: the stand-in server, running activities, reading the screen. */
public final class AppRun {
    private static AppServerStandIn server;
    private static com.smart.gome.stub.RouterCloudStandIn routerCloud;
    private static MqttBroker broker;

    private AppRun() {
    }

    /**
     * The app-server stand-in on 127.0.0.1, with the router-cloud stand-in and the MQTT broker the server
     * publishes device status on; the app's settings point at them, and its TV discovery messages go to this machine.
     */
    public static synchronized AppServerStandIn server() throws Exception {
        if (server == null) {
            server = AppServerStandIn.start(0);
            System.setProperty(EAApplication.SERVER_URL_SETTING, server.url());
            System.setProperty(EAApplication.WEIBO_API_SETTING, server.url());
            routerCloud();
            broker = MqttBroker.start(0);
            server.attachBroker(broker);
            System.setProperty(EAApplication.MQTT_URL_SETTING, broker.url());
            System.setProperty(EAApplication.TV_HOST_SETTING, java.net.InetAddress.getLoopbackAddress().getHostAddress());
        }
        return server;
    }

    /** The router-cloud stand-in on 127.0.0.1; the app's router-cloud setting points at it. */
    public static synchronized com.smart.gome.stub.RouterCloudStandIn routerCloud() throws Exception {
        if (routerCloud == null) {
            routerCloud = com.smart.gome.stub.RouterCloudStandIn.start(0);
            System.setProperty(EAApplication.ROUTER_CLOUD_URL_SETTING, routerCloud.url());
            System.setProperty(EAApplication.ROUTER_CONFIG_URL_SETTING, routerCloud.configUrl());
        }
        return routerCloud;
    }

    /** The MQTT broker started with server(). */
    public static MqttBroker broker() {
        return broker;
    }

    /** Starts an activity as the launcher's process does (WelcomeActivity records the process id). */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        AppDBHelper.getInstance().setConfigValue("APP_PID", android.os.Process.myPid());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** One call to the stand-in as another client would make it: encrypted JSON both ways. */
    public static com.fasterxml.jackson.databind.JsonNode call(String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().url() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(com.cyroza.service.Encryption.encrypt(json).getBytes("UTF-8"));
        String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
        String plain = com.cyroza.service.Encryption.desencrypt(answer);
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(plain == null ? answer : plain);
    }

    /** Registers the mobile number with the code the stand-in sends, as another phone would. */
    public static void register(String mobile, String password) throws Exception {
        call("user/valCode", "{\"mobile\":\"" + mobile + "\",\"type\":\"01\"}");
        call("user/reg", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\",\"verCode\":\""
                + server().lastCode(mobile) + "\"}");
    }

    /** Registers the mobile number and signs in; the session id. */
    public static String signUp(String mobile, String password) throws Exception {
        register(mobile, password);
        return call("user/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}")
                .path("sessionId").asText();
    }

    /** Starts the activity the given one asked for last. */
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Runs the main looper until cond holds (answers of the async HTTP calls arrive there), at most 30 s. */
    public static boolean await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the visible views, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || v.getParent() instanceof android.support.v4.view.ViewPager
                && !v.getGlobalVisibleRect(new android.graphics.Rect())) { // a page off the screen
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : t.getHint();
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static String name(Activity a) {
        return a.getClass().getSimpleName();
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new account on the stand-in with the given devices bound, each {gid, did, title}; returns a session. */
    public static String newAccount(String mobile, String password, String[]... devices) throws Exception {
        String session = signUp(mobile, password);
        for (String[] d : devices) {
            String ids = "\"sessionId\":\"" + session + "\",\"gid\":\"" + d[0] + "\",\"did\":\"" + d[1] + "\"";
            call("device/bind", "{" + ids + "}");
            call("device/info/edit", "{" + ids + ",\"title\":\"" + d[2] + "\",\"place\":\"\"}");
        }
        return session;
    }

    /** Signs in through the app's LoginManager from the given screen (session, then the device types). */
    public static void signIn(com.smart.gome.base.BaseActivity on, String mobile, String password) throws Exception {
        final boolean[] done = new boolean[1];
        new com.smart.gome.activity.user.LoginManager(on, new com.smart.gome.activity.user.LoginManager.LoginResultListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail() {
                throw new AssertionError("sign-in failed");
            }
        }).login(mobile, password, "", false);
        if (!await(() -> done[0])) {
            throw new AssertionError("sign-in did not finish");
        }
    }
}
