package com.smart.gome;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.base.EAApplication;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A user as a new user makes one: registered on the stand-in through its own paths (code, then
 * user/reg, signed in there), devices bound with device/bind, and signed in to the app through the login screen.
 */
final class StandInAccount {
    private static final AtomicInteger NEXT = new AtomicInteger(100);
    static final String PASSWORD = "secret12";

    final String mobile;
    String sessionId;

    private StandInAccount(String mobile) {
        this.mobile = mobile;
    }

    /** A new account on the stand-in (a fresh mobile number each time). */
    static StandInAccount register() throws Exception {
        StandInAccount a = new StandInAccount("1381234" + String.format("%04d", NEXT.incrementAndGet()));
        a.sessionId = AppRun.signUp(a.mobile, PASSWORD);
        return a;
    }

    /** Binds a device of model gid to this account and names it. */
    StandInAccount bind(String gid, String did, String title, String place) throws Exception {
        call("device/bind", "{\"sessionId\":\"" + sessionId + "\",\"gid\":\"" + gid + "\",\"did\":\"" + did + "\"}");
        call("device/info/edit", "{\"sessionId\":\"" + sessionId + "\",\"gid\":\"" + gid + "\",\"did\":\"" + did
                + "\",\"title\":\"" + title + "\",\"place\":\"" + place + "\"}");
        return this;
    }

    /** Uploads a w x h photo as this account's own, with user/head/upload as the app sends it (multipart). */
    StandInAccount photo(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String line = "\r\n", boundary = "photo-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + line + "Content-Disposition: form-data; name=\"sessionId\"" + line + line + sessionId + line
                + "--" + boundary + line + "Content-Disposition: form-data; name=\"photoFile\"; filename=\"head.jpg\"" + line
                + "Content-Type: image/jpeg" + line + line).getBytes("UTF-8"));
        jpeg.writeTo(body);
        body.write((line + "--" + boundary + "--" + line).getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().url() + "/user/head/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8"), c.getResponseCode() == 200);
        return this;
    }

    /** Signs the app in through its login screen; the app's session becomes this account's. */
    StandInAccount signInApp() throws Exception {
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_tele)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("signed in", AppRun.await(login::isFinishing));
        sessionId = EAApplication.getApplication().getCurUser().getSessionId();
        return this;
    }

    private static JsonNode call(String path, String json) throws Exception {
        JsonNode answer = AppRun.call(path, json);
        if (!"0000".equals(answer.path("msg").asText())) {
            throw new IllegalStateException(path + " answered " + answer);
        }
        return answer;
    }
}
