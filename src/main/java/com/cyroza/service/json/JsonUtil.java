/*
 * Converts between Java objects and JSON text through one shared Jackson ObjectMapper, set up once
 * in the static block. Dates use the pattern yyyy-MM-dd HH:mm:ss, null fields are left out of the
 * output, and unknown input properties are ignored. Both methods catch every failure and return
 * null instead of throwing.
 */
package com.cyroza.service.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

/**
 * Json转换工具类
 *
 */
public class JsonUtil {
    public static final String NETWORK_TIME = "net_time";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static ObjectMapper objectMapper = new ObjectMapper();
    
    // json转换核心类初始化
    static {
        objectMapper.setDateFormat(format);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Unknown properties in the JSON are ignored instead of failing deserialization
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    }

    public static String writeObjectToJson(Object src) {
        String jsonString = null;
        try {
            // A String is returned as is rather than serialized, so it is not wrapped in quotes or
            // escaped.
            if (src instanceof String) {
                jsonString = src.toString();
            } else {
                jsonString = objectMapper.writeValueAsString(src);
            }
        } catch (Exception e) {
        }
        return jsonString;
    }

    public static <T> T readObjectFromJson(String src, Class<T> valueType) {
        T result = null;
        try {
            result = objectMapper.readValue(src, valueType);
        } catch (Exception e) {
            // On malformed JSON or a type mismatch, the trace is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }
}
