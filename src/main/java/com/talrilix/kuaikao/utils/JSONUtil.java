package com.talrilix.kuaikao.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * The value under key in a JSON object text, as text: nested objects and arrays come back as
     * JSON text, numbers and booleans as their literal. A missing key, a null value or text that is
     * not a JSON object gives defaultValue.
     */
    public static String getString(String json, String key, String defaultValue) {
        if (StringUtils.isBlank(json)) {
            return defaultValue;
        }
        try {
            // opt gives null for a missing key and JSONObject.NULL for a JSON null, and both fall
            // back. Text holding an array instead of an object throws and falls back too.
            Object value = new JSONObject(json).opt(key);
            if (value == null || value == JSONObject.NULL) {
                return defaultValue;
            }
            return value.toString();
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
