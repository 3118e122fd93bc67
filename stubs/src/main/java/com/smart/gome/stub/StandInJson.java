/* Part of the stand-in for the app server (not available): the small JSON helper its handlers share. */
package com.smart.gome.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class StandInJson {
    static final ObjectMapper M = new ObjectMapper();

    private StandInJson() {
    }

    /** An object of key/value pairs; null values are left out. */
    static ObjectNode obj(Object... kv) {
        ObjectNode o = M.createObjectNode();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.set((String) kv[i], M.valueToTree(kv[i + 1]));
            }
        }
        return o;
    }

    static ArrayNode arr() {
        return M.createArrayNode();
    }

    /** Text of a field ("" when missing or null); numbers and booleans as their text. */
    static String s(JsonNode n, String key) {
        JsonNode v = n == null ? null : n.get(key);
        return v == null || v.isNull() ? "" : v.isValueNode() ? v.asText() : v.toString();
    }

    static ObjectNode parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return M.createObjectNode();
        }
        try {
            JsonNode n = M.readTree(text);
            return n instanceof ObjectNode ? (ObjectNode) n : M.createObjectNode();
        } catch (IOException e) {
            return null;
        }
    }

    static String write(JsonNode n) {
        try {
            return M.writeValueAsString(n);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
