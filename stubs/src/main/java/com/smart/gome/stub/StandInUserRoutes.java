/* Part of the stand-in for the app server (not available): accounts, sessions, profile, points, feedback and
 * the system paths (time, app update check, H5 patch, events). */
package com.smart.gome.stub;

import static com.smart.gome.stub.AppServerStandIn.ACCOUNT_EXISTS;
import static com.smart.gome.stub.AppServerStandIn.BAD_RECOMMEND;
import static com.smart.gome.stub.AppServerStandIn.BAD_REQUEST;
import static com.smart.gome.stub.AppServerStandIn.BOX_CLOSED;
import static com.smart.gome.stub.AppServerStandIn.NO_ACCOUNT;
import static com.smart.gome.stub.AppServerStandIn.WRONG_CODE;
import static com.smart.gome.stub.AppServerStandIn.WRONG_PASSWORD;
import static com.smart.gome.stub.AppServerStandIn.fail;
import static com.smart.gome.stub.StandInJson.arr;
import static com.smart.gome.stub.StandInJson.obj;
import static com.smart.gome.stub.StandInJson.s;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.smart.gome.stub.AppServerStandIn.User;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers account, session, profile, points and system handlers on the shared AppServerStandIn
 * state. A verification code is six digits kept per account with its type, "01" for registration,
 * and checkCode removes it once accepted, so it works once. Password or from/openid login opens a
 * new session, while a sessionId without credentials resumes one; signIn then adds 5 points on the
 * day's first sign-in. memLV is 1 + integral/100 (250 points give 3) and medalLV is 1 +
 * integral/200 capped at 4; box n opens once a month after BOX_DAYS[n-1] sign-in days that month
 * and adds 10·n points.
 */
final class StandInUserRoutes {
    /** Sign-in days in the month a prize box needs (boxes 1, 2, 3). */
    private static final int[] BOX_DAYS = {3, 7, 15};

    private StandInUserRoutes() {
    }

    static void register(AppServerStandIn s) {
        s.on("time", c -> obj("ts", String.valueOf(System.currentTimeMillis())));

        s.on("user/valCode", c -> {
            String account = first(c.in, "mobile", "email", "username");
            String type = s(c.in, "type");
            if (account.isEmpty()) {
                throw fail(BAD_REQUEST);
            }
            boolean known = s.account(account) != null;
            if ("01".equals(type) && known) {
                throw fail(ACCOUNT_EXISTS);
            }
            if (!"01".equals(type) && !known) {
                throw fail(NO_ACCOUNT);
            }
            String code = String.format("%06d", s.random.nextInt(1000000));
            s.codes.put(account, new String[]{code, type});
            // the code goes out as an SMS / e-mail gateway would send it
            System.out.println("[app-server stand-in] message to " + account + ": verification code " + code);
            return obj("send", "1");
        });

        s.on("user/reg", c -> {
            String mobile = s(c.in, "mobile");
            String email = s(c.in, "email");
            String account = mobile.isEmpty() ? email : mobile;
            if (account.isEmpty() || s(c.in, "password").isEmpty()) {
                throw fail(BAD_REQUEST);
            }
            if (s.account(account) != null) {
                throw fail(ACCOUNT_EXISTS);
            }
            checkCode(s, account, "01", s(c.in, "verCode"));
            User u = s.newUser();
            u.mobile = mobile;
            u.email = email;
            u.username = s(c.in, "username");
            u.password = s(c.in, "password");
            return obj("userId", u.userId);
        });

        s.on("user/login", c -> {
            String sessionId = s(c.in, "sessionId");
            String account = first(c.in, "mobile", "email", "username");
            String password = s(c.in, "password");
            User u;
            if (account.isEmpty() && password.isEmpty() && !sessionId.isEmpty()) {
                u = s.session(c); // resumes the saved session
            } else {
                u = s.account(account);
                if (u == null) {
                    throw fail(NO_ACCOUNT);
                }
                if (!password.equals(u.password)) {
                    throw fail(WRONG_PASSWORD);
                }
                sessionId = s.newSession(u);
            }
            signIn(u);
            return obj("userId", u.userId, "username", u.username, "gender", u.gender, "sessionId", sessionId,
                    "mobile", u.mobile, "email", u.email, "scn", u.scn, "userPhotoUrl", s.photoUrl(),
                    "userPhotoName", u.photoName, "applianceExist", s.devicesOf(u).isEmpty() ? "0" : "1",
                    "gomeUid", u.userId);
        });

        s.on("user/snsLogin", c -> {
            String from = s(c.in, "from");
            String openid = s(c.in, "openid");
            String sessionId = s(c.in, "sessionId");
            User u = null;
            if (openid.isEmpty() && !sessionId.isEmpty()) {
                u = s.session(c);
            } else {
                if (from.isEmpty() || openid.isEmpty()) {
                    throw fail(BAD_REQUEST);
                }
                for (User x : s.users.values()) {
                    if (from.equals(x.from) && openid.equals(x.openid)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = s.newUser();
                    u.from = from;
                    u.openid = openid;
                    u.username = s(c.in, "name");
                }
                sessionId = s.newSession(u);
            }
            signIn(u);
            return obj("userId", u.userId, "mobile", u.mobile, "email", u.email, "userPhotoUrl", s.photoUrl(),
                    "userPhotoName", u.photoName, "deviceExist", s.devicesOf(u).isEmpty() ? "0" : "1",
                    "scn", u.scn, "gomeUid", u.userId, "sessionId", sessionId);
        });

        s.on("user/logout", c -> {
            s.sessions.remove(s(c.in, "sessionId"));
            return obj();
        });

        s.on("user/pass/edit", c -> {
            String account = first(c.in, "mobile", "email", "username");
            User u = s.account(account);
            if (u == null) {
                throw fail(NO_ACCOUNT);
            }
            if (s(c.in, "password").isEmpty()) {
                throw fail(BAD_REQUEST);
            }
            checkCode(s, account, "02", s(c.in, "verCode"));
            u.password = s(c.in, "password");
            return obj();
        });

        s.on("user/info", c -> {
            User u = s.session(c);
            return obj("username", u.username, "gender", u.gender, "mobile", u.mobile, "email", u.email,
                    "userPhotoName", u.photoName, "recommend", String.valueOf(u.recommendCount),
                    "recommendCode", u.recommendCode, "memLV", memLV(u), "medalLV", medalLV(u), "address", u.address,
                    "integral", String.valueOf(u.integral));
        });

        s.on("user/modify", c -> {
            User u = s.session(c);
            if (c.in.hasNonNull("username")) {
                u.username = s(c.in, "username");
            }
            if (c.in.hasNonNull("address")) {
                u.address = s(c.in, "address");
            }
            return obj("username", u.username, "address", u.address);
        });

        s.on("user/head/upload", c -> {
            User u = s.session(c);
            byte[] photo = c.files.get("photoFile");
            if (photo == null || photo.length == 0) {
                throw fail(BAD_REQUEST);
            }
            u.photoName = u.userId + "_" + (++s.seq) + ".jpg";
            s.photos.put(u.photoName, photo);
            return obj("userPhotoName", u.photoName);
        });

        s.on("user/head", c -> {
            User u = s.session(c);
            return obj("userPhotoName", u.photoName, "url", s.photoUrl());
        });

        s.on("user/isRecommend", c -> obj("isRecommend", s.session(c).referrerId == null ? 0 : 1));

        s.on("user/recommend", c -> {
            User u = s.session(c);
            String code = s(c.in, "account");
            User referrer = s.account(code);
            for (User x : s.users.values()) {
                if (code.equalsIgnoreCase(x.recommendCode)) {
                    referrer = x;
                }
            }
            if (referrer == null || referrer == u || u.referrerId != null) {
                throw fail(BAD_RECOMMEND);
            }
            u.referrerId = referrer.userId;
            referrer.recommendCount++;
            return obj();
        });

        s.on("user/integral/info", c -> {
            User u = s.session(c);
            ArrayNode boxes = arr();
            for (int id = 1; id <= BOX_DAYS.length; id++) {
                boxes.add(obj("id", id, "state", boxState(u, id)));
            }
            return obj("signDays", u.signDays, "prizeBox", boxes);
        });

        s.on("user/integral/activity", c -> {
            User u = s.session(c);
            int id = c.in.path("prizeBoxId").asInt();
            if (id < 1 || id > BOX_DAYS.length || boxState(u, id) != 3) {
                throw fail(BOX_CLOSED);
            }
            u.boxesOpened.add(month() + "-" + id);
            u.integral += 10 * id;
            return obj("memLV", memLV(u), "medalLV", medalLV(u), "integral", String.valueOf(u.integral));
        });

        s.on("event/info", c -> {
            s.session(c);
            return obj("data", s.event != null ? s.event.deepCopy() : obj("hasEvent", 0, "eventShow", 0));
        });

        s.on("sys/feedback", c -> {
            String message = s(c.in, "message");
            if (message.trim().isEmpty()) {
                throw fail(BAD_REQUEST);
            }
            User u = s.users.get(s.sessions.get(s(c.in, "sessionId")));
            s.feedback.add(new AppServerStandIn.Feedback(u == null ? null : u.account(), s(c.in, "mobile"), message,
                    AppServerStandIn.now()));
            return obj();
        });

        s.on("sys/app/checkUpdate", c -> {
            if (s.appVersion != null && compareVersions(s(c.in, "version"), s.appVersion) < 0) {
                return obj("version", s.appVersion, "filesize", String.valueOf(s.apk.length),
                        "context", s.appContext, "force", s.appForce ? "01" : "02");
            }
            return obj("force", "03");
        });

        s.on("sys/html/increment", c -> {
            int v = s.h5Version();
            if (v > c.in.path("version").asInt()) {
                return obj("url", s.url() + "/h5/patch-" + v + ".zip", "version", String.valueOf(v));
            }
            return obj();
        });
    }

    private static String first(JsonNode in, String... keys) {
        for (String k : keys) {
            if (!s(in, k).isEmpty()) {
                return s(in, k);
            }
        }
        return "";
    }

    private static void checkCode(AppServerStandIn s, String account, String type, String code) {
        String[] sent = s.codes.get(account);
        if (sent == null || !sent[1].equals(type) || !sent[0].equals(code)) {
            throw fail(WRONG_CODE);
        }
        s.codes.remove(account);
    }

    /** A sign-in a day (the first login of the day) earns 5 points. */
    private static void signIn(User u) {
        if (u.signDays.add(new SimpleDateFormat("yyyyMMdd").format(new Date()))) {
            u.integral += 5;
        }
    }

    private static String month() {
        return new SimpleDateFormat("yyyyMM").format(new Date());
    }

    /** 2 = opened this month, 3 = can be opened, 1 = not enough sign-in days this month. */
    private static int boxState(User u, int id) {
        if (u.boxesOpened.contains(month() + "-" + id)) {
            return 2;
        }
        long days = u.signDays.stream().filter(d -> d.startsWith(month())).count();
        return days >= BOX_DAYS[id - 1] ? 3 : 1;
    }

    private static int memLV(User u) {
        return 1 + u.integral / 100;
    }

    private static int medalLV(User u) {
        return Math.min(4, 1 + u.integral / 200);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String t) {
        try {
            return Integer.parseInt(t.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
