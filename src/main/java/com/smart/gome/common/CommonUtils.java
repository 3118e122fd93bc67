package com.smart.gome.common;

import java.util.Map;

public class CommonUtils {

    /**
     * A null map gives null.
     */
    public static Object getMapValue(Map<String, Object> map, String key) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * The value as text; a missing value gives null.
     */
    public static String getMapStringValue(Map<String, Object> map, String key) {
        Object value = getMapValue(map, key);
        return value == null ? null : value.toString();
    }
}
