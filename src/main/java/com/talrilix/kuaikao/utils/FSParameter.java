/*
 * Collects key-value pairs in insertion order and serializes them with Gson into a JSON object
 * string, paired with a JSON media type for use as a posted request body.
 */
package com.talrilix.kuaikao.utils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * The parameters of one request, sent as a JSON object body.
 */
public class FSParameter {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Putting a key a second time keeps its first position in the output but replaces its value.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public void putParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public MediaType getMediaType() {
        return JSON;
    }

    public String getParametersJsonString() {
        return new Gson().toJson(parameters);
    }
}
