/*
 * Stand-in for the router cloud's open API (not available). A plain HTTP server (JDK
 * com.sun.net.httpserver) bound to 127.0.0.1 whose base URL is <url>/app_openapi/. It answers
 * GET user/get_bindinfo?token=&client_id=&client_secret= with the routers bound to the account
 * of that token, as a run or test gives them through signIn(...) and bind(...): data[{pid, online,
 * name, dc, dc_desc, wifi_mac}] (empty for an account with no routers), a router being online while
 * the router stand-in (RouterStandIn) has a router of that peer id on line. A token no account signed
 * in with, or a missing client id, gets an error and no data. The account sign-in page itself is
 * LoginYoukuActivity's stand-in.
 * It also serves the router app's online configuration (<config url>), whose cloud addresses all
 * point at this stand-in, so the app's router-cloud calls stay on this machine. Of those it answers
 * the log upload (api_log_data: the reports are kept, logs()), the cloud host lookup
 * (api_p_get_server_host: this stand-in's own host and port) and the bind check
 * (api_yun_user_checkbindinfo?pid=: data{name} of the account the router is bound to).
 */
package com.smart.gome.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.youku.lybmgr.net.RouterStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouterCloudStandIn {
    private final Map<String, List<String[]>> bound = new LinkedHashMap<>(); // token -> {pid, name, wifi mac}
    private final Map<String, String> accounts = new HashMap<>(); // token -> account name
    private final List<byte[]> logs = new ArrayList<>();
    private HttpServer http;

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public static RouterCloudStandIn start(int port) throws IOException {
        RouterCloudStandIn s = new RouterCloudStandIn();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/app_openapi/", s::serve);
        s.http.createContext("/api_log_data", s::serve);
        s.http.createContext("/api_p_get_server_host", s::serve);
        s.http.createContext("/api_yun_user_checkbindinfo", s::serve);
        s.http.createContext("/assistant/config_android.php", s::config);
        s.http.start();
        return s;
    }

    /** The open API base the app's setting takes. */
    public String url() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/app_openapi/";
    }

    /** The online configuration address the app's setting takes. */
    public String configUrl() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/assistant/config_android.php?";
    }

    /**
     * The configuration: each cloud address is a path of this stand-in (where nothing else answers), in the
     * shape the app appends to: "?" before parameters, none where the app adds "?token=" or takes it as it is,
     * "?token=" where the app appends the token itself.
     */
    private void config(HttpExchange ex) throws IOException {
        String base = configUrl().replace("/assistant/config_android.php?", "/");
        JSONObject out = new JSONObject();
        try {
            out.put("result", 1).put("config_version", 14).put("api_desktop_android_config", configUrl());
            for (String key : CONFIG_ADDRESSES) {
                out.put(key, base + key + "?");
            }
            for (String key : CONFIG_PLAIN_ADDRESSES) {
                out.put(key, base + key);
            }
            out.put("h5_home_get_yjb_by_token", base + "h5_home_get_yjb_by_token?token=");
            for (String key : CONFIG_TEXTS) {
                out.put(key, key);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        byte[] body = out.toString().getBytes(UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static final String[] CONFIG_ADDRESSES = {"api_desktop_test", "api_log_feedback_query",
            "api_log_feedback_upload", "api_p_get_server_host", "api_p_test", "api_pcdn_acc_data", "api_pcdn_check_upgrade",
            "api_pcdn_feedback", "api_pcndapi_test", "api_pcndstat_test", "api_yjb_get_contract",
            "api_yun_lyb_gettimemakemode", "api_yun_lyb_getupspeed", "api_yun_lyb_settimemakemode", "api_yun_lyb_setupspeed",
            "api_yun_user_captcha", "api_yun_user_checkbindinfo", "api_yun_user_getbindinfo", "api_yun_user_login",
            "app_help_url", "app_user_register_url", "lyb_bind_url", "lyb_buy_url",
            "lyb_set_nicename", "lyb_user_agreement_url", "yjb_exchange_url",
            "yjb_plan_add_url", "yjb_plan_check_url", "yjb_plan_quit_url", "yjb_share_url", "youku_yj_website_url"};
    private static final String[] CONFIG_PLAIN_ADDRESSES = {"api_log_data", "yjb_buy_lyb_url", "yjb_home_url"};
    private static final String[] CONFIG_TEXTS = {"app_share_text", "crash_tips", "router_mac", "sns_share_text"};

    public void stop() {
        http.stop(0);
    }

    /** The log reports the app has uploaded, oldest first. */
    public synchronized List<byte[]> logs() {
        return new ArrayList<>(logs);
    }

    /** An account signs in: its name and the token its sign-in issued (which LoginYoukuActivity hands the app). */
    public synchronized void signIn(String token, String account) {
        accounts.put(token, account);
    }

    /** The name of the account the router with this peer id is bound to, or null. */
    private synchronized String accountOf(String pid) {
        for (Map.Entry<String, List<String[]>> e : bound.entrySet()) {
            for (String[] r : e.getValue()) {
                if (r[0].equals(pid)) {
                    return accounts.get(e.getKey());
                }
            }
        }
        return null;
    }

    /** Binds a router (peer id, name, Wi-Fi MAC) to the account signed in with the token. */
    public synchronized void bind(String token, String pid, String name, String wifiMac) {
        bound.computeIfAbsent(token, k -> new ArrayList<>()).add(new String[]{pid, name, wifiMac});
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        JSONObject out = new JSONObject();
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api_log_data")) {
                byte[] log = ex.getRequestBody().readAllBytes();
                synchronized (this) {
                    logs.add(log);
                }
            } else if (path.equals("/api_p_get_server_host")) {
                InetSocketAddress a = http.getAddress();
                out.put("code", 200).put("addr", new JSONObject().put("ys", new JSONObject()
                        .put("host", a.getAddress().getHostAddress()).put("port", String.valueOf(a.getPort()))));
            } else if (path.equals("/api_yun_user_checkbindinfo")) {
                String account = accountOf(q.get("pid"));
                if (account == null) {
                    out.put("code", -1).put("desc", "not bound");
                } else {
                    out.put("code", 0).put("data", new JSONObject().put("name", account));
                }
            } else if (!path.endsWith("/user/get_bindinfo")) {
                status = 404;
            } else {
                List<String[]> routers;
                synchronized (this) {
                    String token = q.get("token");
                    routers = accounts.containsKey(token) ? bound.getOrDefault(token, new ArrayList<>()) : null;
                }
                if (routers == null || q.getOrDefault("client_id", "").isEmpty()) {
                    out.put("code", -1).put("desc", "invalid token");
                } else {
                    RouterStandIn on = RouterStandIn.getRouter();
                    JSONArray data = new JSONArray();
                    for (String[] r : routers) {
                        boolean online = on != null && r[0].equals(on.getPeerid());
                        data.put(new JSONObject().put("pid", r[0]).put("online", online ? 1 : 0).put("name", r[1])
                                .put("dc", 0).put("dc_desc", "").put("wifi_mac", r[2]));
                    }
                    out.put("code", 0).put("data", data);
                }
            }
        } catch (org.json.JSONException e) {
            status = 500;
        }
        byte[] body = out.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
