/*
 * Wraps org.json so callers never handle JSONException. parse turns bad or null text into null,
 * put logs failures and drops them, and each getter checks its container and key for null before
 * an opt* read with a fallback. Object and array getters can return null, which callers must
 * check, but a null result can be passed straight into another getter here, which then gives "" or
 * 0.
 */
package com.cynezo.yuekan.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads and writes on org.json: a missing key, a wrong type or a null object gives
 * "", 0 or null instead of an exception.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static JSONObject parse(String json) {
        // Text that is not valid JSON, or whose top level is an array rather than an object, also
        // gives null, because the JSONObject constructor throws for both.
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject newObject() {
        return new JSONObject();
    }

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        // A failure is logged with the key and not rethrown, so the caller carries on as if the
        // put had happened.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            AppLog.log("JsonUtil", "put " + key + ": " + e.getMessage());
        }
    }

    public static String getString(JSONObject json, String key) {
        // isNull is checked first because optString on a JSON null returns the text "null". This
        // way a missing key and an explicit null both give "".
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        // optInt also converts numeric text, so "12" gives 12, while non-numeric text gives 0.
        return json == null || key == null ? 0 : json.optInt(key, 0);
    }

    public static int getInt(JSONArray array, int index) {
        return array == null ? 0 : array.optInt(index, 0);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }
}
