/* Part of the stand-in for the app server (not available): scene templates, the user's scenes, their devices,
 * trigger devices and scene runs. */
package com.smart.gome.stub;

import static com.smart.gome.stub.AppServerStandIn.BAD_REQUEST;
import static com.smart.gome.stub.AppServerStandIn.NO_SCENE;
import static com.smart.gome.stub.AppServerStandIn.fail;
import static com.smart.gome.stub.StandInJson.arr;
import static com.smart.gome.stub.StandInJson.obj;
import static com.smart.gome.stub.StandInJson.s;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.smart.gome.stub.AppServerStandIn.Device;
import com.smart.gome.stub.AppServerStandIn.Scene;
import com.smart.gome.stub.AppServerStandIn.User;

/**
 * Registers the scene handlers on AppServerStandIn; all but the template list resolve the session
 * user first, and sceneOf answers NO_SCENE for an id that is unknown or another user's. Scenes sit
 * in the shared scenes map under ids from seq, and saving a body without an id creates one from
 * the template whose id matches templatId. stamp keeps a per-user version that writes raise to the
 * larger of old + 1 and the current time. A run sets each enabled body entry's value on the user's
 * online devices and fails with NO_SCENE when none was set.
 */
final class StandInSceneRoutes {
    private StandInSceneRoutes() {
    }

    static void register(AppServerStandIn s) {
        s.on("scene/template/list", c -> obj("list", s.templates.deepCopy(), "timestamp", s.templatesStamp));

        s.on("scene/list", c -> {
            User u = s.session(c);
            ArrayNode list = arr();
            s.scenes.values().stream().filter(sc -> sc.userId.equals(u.userId)).forEach(sc -> list.add(sc.info.deepCopy()));
            return obj("list", list, "timestamp", stamp(s, u, false));
        });

        s.on("scene/body/get", c -> {
            Scene sc = sceneOf(s, s.session(c), s(c.in, "id"));
            return obj("list", sc.body.deepCopy(), "timestamp", sc.bodyTimestamp);
        });

        s.on("scene/body/set", c -> {
            User u = s.session(c);
            Scene sc;
            if (s(c.in, "id").isEmpty()) { // first save of a template's scene creates it
                JsonNode t = null;
                for (JsonNode x : s.templates) {
                    if (s(x, "id").equals(s(c.in, "templatId"))) {
                        t = x;
                    }
                }
                if (t == null) {
                    throw fail(BAD_REQUEST);
                }
                sc = newScene(s, u);
                sc.info.put("name", s(t, "name")).put("type", "1").put("remark", "").put("templatId", s(t, "id"))
                        .put("bgUrl", s(t, "bgUrl")).set("nameBgRgb", t.get("nameBgRgb"));
            } else {
                sc = sceneOf(s, u, s(c.in, "id"));
            }
            sc.body = c.in.path("list").isArray() ? (ArrayNode) c.in.get("list").deepCopy() : arr();
            sc.bodyTimestamp = System.currentTimeMillis();
            stamp(s, u, true);
            return obj("id", s(sc.info, "id"), "timestamp", sc.bodyTimestamp);
        });

        s.on("scene/set", c -> {
            User u = s.session(c);
            Scene sc = s(c.in, "id").isEmpty() ? newScene(s, u) : sceneOf(s, u, s(c.in, "id"));
            String id = s(sc.info, "id");
            ObjectNode info = c.in.deepCopy();
            info.remove("sessionId");
            info.remove("ts");
            info.put("id", id);
            String rgb = s(info, "nameBgRgb");
            if (rgb.matches("-?\\d+")) {
                info.put("nameBgRgb", Integer.parseInt(rgb));
            } else {
                info.remove("nameBgRgb");
            }
            if (!info.path("timing").isObject()) {
                info.set("timing", obj());
            }
            if (!info.path("trigger").isObject()) {
                info.set("trigger", obj("device", arr()));
            }
            sc.info = info;
            stamp(s, u, true);
            return obj("id", id, "timestamp", stamp(s, u, false));
        });

        s.on("scene/del", c -> {
            User u = s.session(c);
            s.scenes.remove(s(sceneOf(s, u, s(c.in, "id")).info, "id"));
            stamp(s, u, true);
            return obj();
        });

        s.on("scene/run", c -> {
            User u = s.session(c);
            Scene sc = sceneOf(s, u, s(c.in, "id"));
            int ran = 0;
            for (JsonNode b : sc.body) {
                Device d = s.devices.get(s(b, "gid") + "/" + s(b, "did"));
                if (!"1".equals(s(b, "disable")) && d != null && d.users.containsKey(u.userId) && d.online) {
                    d.data.put(s(b, "dvid"), s(b, "value"));
                    s.log(d, u, "场景" + s(sc.info, "name") + "：" + s(b, "dvid") + "=" + s(b, "value"));
                    s.changed(d);
                    ran++;
                }
            }
            if (ran == 0) { // no enabled, online device of the user in the scene
                throw fail(NO_SCENE);
            }
            sc.runs++;
            sc.lastRun = AppServerStandIn.now();
            return obj();
        });

        s.on("scene/trigger", c -> {
            User u = s.session(c);
            ArrayNode list = arr();
            for (Device d : s.devicesOf(u)) {
                if (s.triggers.has(d.gid)) {
                    list.add(obj("gid", d.gid, "did", d.did, "data", s.triggers.get(d.gid).deepCopy()));
                }
            }
            return obj("list", list, "timestamp", stamp(s, u, false));
        });

        s.on("scene/upload", c -> {
            User u = s.session(c);
            byte[] photo = c.files.get("photoFile");
            if (photo == null || photo.length == 0) {
                throw fail(BAD_REQUEST);
            }
            String name = "scene_" + u.userId + "_" + (++s.seq) + ".jpg";
            s.photos.put(name, photo);
            return obj("userPhotoName", name);
        });
    }

    private static Scene newScene(AppServerStandIn s, User u) {
        Scene sc = new Scene(u.userId);
        String id = String.valueOf(++s.seq);
        sc.info = obj("id", id, "disablePlace", arr(), "timing", obj(), "trigger", obj("device", arr()));
        s.scenes.put(id, sc);
        return sc;
    }

    private static Scene sceneOf(AppServerStandIn s, User u, String id) {
        Scene sc = s.scenes.get(id);
        if (sc == null || !sc.userId.equals(u.userId)) {
            throw fail(NO_SCENE);
        }
        return sc;
    }

    /** The user's scene data version; touch = it changed. */
    private static long stamp(AppServerStandIn s, User u, boolean touch) {
        long old = s.sceneStamps.getOrDefault(u.userId, 0L);
        if (touch || old == 0) {
            s.sceneStamps.put(u.userId, Math.max(old + 1, System.currentTimeMillis()));
        }
        return s.sceneStamps.get(u.userId);
    }
}
