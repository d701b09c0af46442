package com.xc.hdscreen.utils;

import org.json.JSONObject;

import java.util.Map;

/** Placeholder until the native protocol lands. */
public class JniRequestUtils {
    public static String getRequestToJni(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    public static String getPostNVRNameParma(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    public static String getPostNameParma(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
