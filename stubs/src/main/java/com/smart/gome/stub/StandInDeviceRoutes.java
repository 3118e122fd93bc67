/* Part of the stand-in for the app server (not available): device catalogue, binding, device users, device
 * lists and logs, commands (plain, voice, scene batch), gateway sub-devices, unbound local devices, data
 * pass-through. */
package com.smart.gome.stub;

import static com.smart.gome.stub.AppServerStandIn.ALREADY_USER;
import static com.smart.gome.stub.AppServerStandIn.BAD_REQUEST;
import static com.smart.gome.stub.AppServerStandIn.BOUND_BY_OTHER;
import static com.smart.gome.stub.AppServerStandIn.DEVICE_OFFLINE;
import static com.smart.gome.stub.AppServerStandIn.NO_ACCOUNT;
import static com.smart.gome.stub.AppServerStandIn.NO_DEVICE;
import static com.smart.gome.stub.AppServerStandIn.NOT_ADMIN;
import static com.smart.gome.stub.AppServerStandIn.fail;
import static com.smart.gome.stub.StandInJson.arr;
import static com.smart.gome.stub.StandInJson.obj;
import static com.smart.gome.stub.StandInJson.parse;
import static com.smart.gome.stub.StandInJson.s;
import static com.smart.gome.stub.StandInJson.write;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.smart.gome.stub.AppServerStandIn.Device;
import com.smart.gome.stub.AppServerStandIn.Fail;
import com.smart.gome.stub.AppServerStandIn.LogEntry;
import com.smart.gome.stub.AppServerStandIn.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers each route on the AppServerStandIn with s.on(path, handler). Every handler first
 * resolves the caller with s.session(c), reads its fields from the request JSON c.in through
 * s(...), and either returns the reply object or throws a Fail carrying an error code. All state
 * is the server's own: devices keyed "gid/did", users, logs, models, tokens, seeds, nobind lists
 * and datapoints. A device's users map each user id to a role: device/bind gives "01" (admin) and
 * is refused once the device has any user, device/user/add gives "02", and adminDevice guards the
 * routes that only the admin may call. Voice commands take "0" or "1" from words meaning off or
 * on, then match devices by title, falling back to model name. Several matches are returned for
 * the user to pick from, and only online devices are sent dvid "0". A refuseDatapoints flag turns
 * away a single gomeDatapoints request and is then cleared.
 */
final class StandInDeviceRoutes {
    private StandInDeviceRoutes() {
    }

    static void register(AppServerStandIn s) {
        s.on("device/md5", c -> {
            s.session(c);
            return obj("md5", s.catalogueMd5);
        });

        s.on("device/download", c -> {
            s.session(c);
            return obj("data", s.catalogue.deepCopy());
        });

        s.on("device/list", c -> {
            User u = s.session(c);
            ArrayNode list = arr();
            for (Device d : s.devicesOf(u)) {
                ArrayNode data = arr();
                d.data.forEach((k, v) -> data.add(obj("dvid", k, "value", v)));
                ObjectNode a = obj("applianceSort", String.valueOf(d.sort), "title", d.title, "did", d.did, "gid", d.gid,
                        "place", d.place, "roleCode", d.users.get(u.userId), "online", d.online ? 1 : 0,
                        "gatewayId", d.gatewayId, "data", data);
                list.add(a); // no recentlyTask: that is a device's timer (cmd 1 on / 2 off), and no timers are kept
            }
            return obj("appliances", list);
        });

        s.on("device/bind", c -> {
            User u = s.session(c);
            String gid = s(c.in, "gid");
            String did = s(c.in, "did");
            if (did.isEmpty() || !s.models.containsKey(gid)) {
                throw fail(NO_DEVICE);
            }
            Device d = s.devices.computeIfAbsent(gid + "/" + did, k -> new Device(gid, did));
            if (!d.users.isEmpty()) {
                User owner = d.users.containsKey(u.userId) ? u : s.users.get(d.adminId());
                throw new Fail(BOUND_BY_OTHER, obj("mobile", owner.mobile, "email", owner.email,
                        "userDisplayName", owner.displayName()));
            }
            d.sort = ++s.seq;
            d.extra = s(c.in, "extra");
            d.dpin = s(c.in, "dpin");
            d.gatewayId = s(c.in, "gatewayId");
            d.isGateway = s(c.in, "isGateway");
            for (JsonNode p : c.in.path("applianceState")) {
                if (p.has("dvid")) {
                    d.data.put(s(p, "dvid"), s(p, "value"));
                }
            }
            d.users.put(u.userId, "01");
            s.log(d, u, "绑定设备");
            return obj();
        });

        s.on("device/info/edit", c -> {
            User u = s.session(c);
            Device d = s.deviceOf(u, c.in);
            d.title = s(c.in, "title");
            d.place = s(c.in, "place");
            s.changed(d);
            return obj();
        });

        s.on("device/user/roleDelete", c -> {
            User u = s.session(c);
            Device d = s.deviceOf(u, c.in);
            if ("01".equals(d.users.get(u.userId))) { // the admin unbinds the device for everyone
                d.users.clear();
                s.log(d, u, "解除绑定");
            } else {
                d.users.remove(u.userId);
            }
            return obj();
        });

        s.on("device/user/apply", c -> {
            User u = s.session(c);
            Device d = s.devices.get(s(c.in, "gid") + "/" + s(c.in, "did"));
            if (d == null || d.adminId() == null) {
                throw fail(NO_DEVICE);
            }
            if (d.users.containsKey(u.userId)) {
                throw fail(ALREADY_USER);
            }
            s.push(s.users.get(d.adminId()), "applyUser", "applyAuthority", u, d,
                    u.displayName() + "申请使用您的" + s.nameOf(d));
            return obj();
        });

        s.on("device/user/list", c -> {
            User u = s.session(c);
            Device d = s.deviceOf(u, c.in);
            ArrayNode list = arr();
            d.users.forEach((id, role) -> {
                User x = s.users.get(id);
                list.add(obj("mobile", x.mobile, "email", x.email, "username", x.username, "roleCode", role,
                        "userPhoto", x.photoName));
            });
            return obj("users", list);
        });

        s.on("device/user/add", c -> {
            User u = s.session(c);
            Device d = adminDevice(s, u, c.in);
            String account = s(c.in, "mobile").isEmpty() ? s(c.in, "email") : s(c.in, "mobile");
            User x = s.account(account);
            if (x == null) {
                throw fail(NO_ACCOUNT);
            }
            if (d.users.containsKey(x.userId)) {
                throw fail(ALREADY_USER);
            }
            d.users.put(x.userId, "02");
            s.push(x, "addUser", "getAuthority", u, d, u.displayName() + "把" + s.nameOf(d) + "分享给了您");
            return obj("mobile", x.mobile, "email", x.email, "roleCode", "02", "userPhoto", x.photoName);
        });

        s.on("device/user/roleTo", c -> {
            User u = s.session(c);
            Device d = adminDevice(s, u, c.in);
            User x = s.account(s(c.in, "toUser"));
            if (x == null || !d.users.containsKey(x.userId)) {
                throw fail(NO_ACCOUNT);
            }
            d.users.put(u.userId, "02");
            d.users.put(x.userId, "01");
            return obj();
        });

        s.on("device/user/roleRemove", c -> {
            User u = s.session(c);
            Device d = adminDevice(s, u, c.in);
            for (JsonNode a : c.in.path("users")) {
                User x = s.account(s(a, "account"));
                if (x != null && x != u) {
                    d.users.remove(x.userId);
                }
            }
            return obj();
        });

        s.on("device/log", c -> {
            User u = s.session(c);
            int size = Math.max(1, parseInt(s(c.in, "size"), 10));
            int skip = Math.max(0, parseInt(s(c.in, "page"), 0)) * size;
            ArrayNode logs = arr();
            for (int i = s.logs.size() - 1; i >= 0 && logs.size() < size; i--) { // newest first
                LogEntry l = s.logs.get(i);
                Device d = s.devices.get(l.gid + "/" + l.did);
                if ((u.userId.equals(l.userId) || d != null && d.users.containsKey(u.userId)) && skip-- <= 0) {
                    logs.add(obj("did", l.did, "time", l.time, "function", l.function));
                }
            }
            return obj("logs", logs);
        });

        s.on("device/cfgText", c -> {
            s.session(c);
            return obj("text", s(s.cfgTexts, s(c.in, "gid")));
        });

        s.on("device/operate", c -> {
            User u = s.session(c);
            s.operate(s.deviceOf(u, c.in), u, c.in.path("data"), "");
            return obj();
        });

        s.on("device/scene/run", c -> {
            User u = s.session(c);
            for (JsonNode one : c.in.path("devices")) {
                s.operate(s.deviceOf(u, one), u, one.path("data"), "场景：");
            }
            return obj();
        });

        s.on("device/voice/operate", c -> {
            User u = s.session(c);
            String voice = s(c.in, "voice");
            String said = voice.toLowerCase();
            String value = voice.contains("关") || said.contains("turn off") ? "0"
                    : voice.contains("开") || said.contains("turn on") ? "1" : null;
            if (value == null) {
                throw new Fail(BAD_REQUEST, obj("resultMsg", "没有听懂要做什么，请说“打开”或“关闭”加设备名称"));
            }
            List<Device> targets = new ArrayList<>();
            JsonNode chosen = c.in.path("deviceList");
            if (chosen.size() > 0) { // the devices the user picked from the candidates
                for (JsonNode one : chosen) {
                    targets.add(s.deviceOf(u, one));
                }
            } else {
                for (Device d : s.devicesOf(u)) { // by title first, else by type name
                    if (!d.title.isEmpty() && voice.contains(d.title)) {
                        targets.add(d);
                    }
                }
                if (targets.isEmpty()) {
                    for (Device d : s.devicesOf(u)) {
                        ObjectNode m = s.models.get(d.gid);
                        if (m != null && (voice.contains(s(m, "secondType")) || voice.contains(s(m, "name")))) {
                            targets.add(d);
                        }
                    }
                }
                if (targets.isEmpty()) {
                    throw new Fail(NO_DEVICE, obj("resultMsg", "没有找到要控制的设备"));
                }
                if (targets.size() > 1) {
                    ArrayNode list = arr();
                    for (Device d : targets) {
                        list.add(obj("gid", d.gid, "did", d.did, "title", s.nameOf(d)));
                    }
                    return obj("deviceList", list);
                }
            }
            List<String> done = new ArrayList<>();
            for (Device d : targets) {
                if (d.online) {
                    s.operate(d, u, arr().add(obj("dvid", "0", "value", value)), "语音：");
                    done.add(s.nameOf(d));
                }
            }
            if (done.isEmpty()) {
                throw new Fail(DEVICE_OFFLINE, obj("resultMsg", "设备离线，无法控制"));
            }
            return obj("resultMsg", "已" + ("1".equals(value) ? "打开" : "关闭") + String.join("、", done));
        });

        s.on("device/gateway/sublist", c -> {
            User u = s.session(c);
            Device gateway = s.deviceOf(u, c.in);
            ArrayNode list = arr();
            for (String[] sub : s.subDevices.getOrDefault(gateway.did, new ArrayList<>())) {
                Device d = s.devices.get(sub[0] + "/" + sub[1]);
                list.add(obj("gid", sub[0], "did", sub[1], "isbind", d != null && !d.users.isEmpty() ? "1" : "0"));
            }
            return obj("sublist", list);
        });

        s.on("device/special/nobind", c -> {
            User u = s.session(c);
            List<ObjectNode> list = s.nobind.computeIfAbsent(u.userId, k -> new ArrayList<>());
            String gid = s(c.in, "gid");
            String did = s(c.in, "did");
            String order = s(c.in, "order");
            if (!order.equals("query")) {
                if (!order.matches("add|del|update") || did.isEmpty()) {
                    throw fail(BAD_REQUEST);
                }
                boolean had = list.removeIf(o -> s(o, "gid").equals(gid) && s(o, "did").equals(did));
                if (order.equals("add") || order.equals("update") && had) {
                    list.add(obj("gid", gid, "did", did, "data", s(c.in, "data")));
                }
            }
            ArrayNode out = arr();
            list.forEach(out::add);
            return obj("list", out);
        });

        s.on("data/penetrate", c -> {
            User u = s.session(c);
            JsonNode json = c.in.path("json");
            if (json.isTextual()) {
                json = parse(json.asText());
            }
            ObjectNode answer;
            if ("gomeUserTokenGet".equals(s(c.in, "name"))) {
                String gid = s(json, "gid");
                answer = obj("data", obj("accessToken", s.tokens.computeIfAbsent(u.userId + "/" + gid, k -> s.hex(16))));
            } else if ("gomeDatapoints".equals(s(c.in, "name")) && json != null && !s(json, "did").isEmpty()) {
                answer = obj("success", s.refuseDatapoints ? 0 : 1);
                if (!s.refuseDatapoints) {
                    s.datapoints.computeIfAbsent(s(json, "did"), k -> new ArrayList<>()).add(json.path("data"));
                }
                s.refuseDatapoints = false;
            } else {
                throw fail(BAD_REQUEST);
            }
            return "1".equals(s(c.in, "convert")) ? obj("json", answer) : obj("json", write(answer));
        });

        s.on("device/chakonger/deviceList", c -> {
            User u = s.session(c);
            ArrayNode list = arr();
            for (Device d : s.devicesOf(u)) {
                ObjectNode m = s.models.get(d.gid);
                if (m != null && "chakonger".equals(s(m, "sdkName"))) {
                    list.add(obj("token", s.tokens.computeIfAbsent("plug/" + d.did, k -> s.hex(16)), "did", d.did,
                            "seed", s.seeds.getOrDefault(u.userId, "")));
                }
            }
            return obj("deviceList", list);
        });

        s.on("device/chakonger/seed", c -> {
            User u = s.session(c);
            s.seeds.put(u.userId, s(c.in, "seed"));
            return obj("host", s.url().replaceFirst("^http://", ""));
        });
    }

    /** The device of the request when u is its admin ("01"), else "1008" / "1009". */
    private static Device adminDevice(AppServerStandIn s, User u, JsonNode in) {
        Device d = s.deviceOf(u, in);
        if (!"01".equals(d.users.get(u.userId))) {
            throw fail(NOT_ADMIN);
        }
        return d;
    }

    private static int parseInt(String t, int dflt) {
        try {
            return Integer.parseInt(t.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
