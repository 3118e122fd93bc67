/*
 * Stand-in for the router cloud's open API (not available). A plain HTTP server (JDK
 * com.sun.net.httpserver) bound to 127.0.0.1 whose base URL is <url>/app_openapi/. It answers
 * GET user/get_bindinfo?token=&client_id=&client_secret= with the routers bound to the account
 * of that token, as a run or test gives them through bind(...): data[{pid, online, name, dc,
 * dc_desc, wifi_mac}], a router being online while the router stand-in (RouterStandIn) has a
 * router of that peer id on line. A token no one has bound routers to, or a missing client id,
 * gets an error and no data. The account sign-in page itself is LoginYoukuActivity's stand-in.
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
    private HttpServer http;

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public static RouterCloudStandIn start(int port) throws IOException {
        RouterCloudStandIn s = new RouterCloudStandIn();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/app_openapi/", s::serve);
        s.http.start();
        return s;
    }

    /** The open API base the app's setting takes. */
    public String url() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/app_openapi/";
    }

    public void stop() {
        http.stop(0);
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
            if (!ex.getRequestURI().getPath().endsWith("/user/get_bindinfo")) {
                status = 404;
            } else {
                List<String[]> routers;
                synchronized (this) {
                    routers = bound.get(q.get("token"));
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
