package com.cynezo.yuekan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynezo.yuekan.common.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** JsonUtil's reads give "", 0 or null for missing keys, wrong types, bad text and null objects. */
public class JsonUtilTest {

    @Test
    public void nullSafeReads() throws Exception {
        JSONObject json = JsonUtil.parse("{\"a\":1,\"s\":\"x\",\"n\":null,\"o\":{\"b\":2},\"l\":[3]}");
        assertEquals(1, JsonUtil.getInt(json, "a"));
        assertEquals(2, JsonUtil.getInt(JsonUtil.getJSONObject(json, "o"), "b"));
        assertEquals(3, JsonUtil.getInt(JsonUtil.getJSONArray(json, "l"), 0));

        assertEquals("", JsonUtil.getString(json, "n"));
        assertEquals("", JsonUtil.getString(json, "missing"));
        assertEquals(0, JsonUtil.getInt(json, "s"));
        assertEquals(0, JsonUtil.getInt((JSONArray) null, 0));
        assertEquals(0, JsonUtil.getInt(JsonUtil.getJSONArray(json, "l"), 5));
        assertNull(JsonUtil.getJSONObject(json, "a"));
        assertNull(JsonUtil.getJSONArray(null, "l"));
        assertNull(JsonUtil.getJSONObject((JSONArray) null, 0));
        assertEquals("", JsonUtil.getString(JsonUtil.getJSONObject(null, "o"), "s"));
        assertNull(JsonUtil.parse("not json"));
        assertNull(JsonUtil.parse(null));
    }
}
