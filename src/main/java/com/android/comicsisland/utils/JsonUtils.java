/*
 * Reads single fields of JSON text with org.json, and maps whole objects through one shared Gson
 * instance.
 */
package com.android.comicsisland.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    /** One field of a JSON object as text (objects and arrays as JSON text); null when absent or unreadable. */
    public static String getField(String json, String key) {
        try {
            Object value = new JSONObject(json).opt(key);
            // Nested objects and arrays come back as their JSON text, and numbers as text.
            // Example: {"n":5} with key "n" gives "5".
            return value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (Exception e) {
            // Null or malformed input gives null rather than an exception.
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
