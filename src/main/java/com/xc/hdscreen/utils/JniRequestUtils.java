/*
 * Copies a parameter map into one JSON object, key by key, and returns its text; both named entry
 * points share that one conversion.
 */
package com.xc.hdscreen.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Turns the request maps of DeviceNativeManager into the JSON text the native library takes.
 * Lists become JSON arrays; JSON values are kept as they are.
 */
public class JniRequestUtils {

    public static String getRequestToJni(Map<String, Object> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object v = e.getValue();
                // Any Collection, not only a List, is wrapped; other values go to JSONObject.put
                // as they are, where a null value leaves the key out and a NaN or infinite number
                // throws JSONException.
                json.put(e.getKey(), v instanceof Collection ? new JSONArray((Collection) v) : v);
            }
        } catch (JSONException e) {
            // A failing put ends the loop, so the returned text holds only the entries put before
            // it; the error is printed and not passed on.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Device-level request of an NVR; its per-channel "motDetOn" list goes as an array.
     */
    public static String getPostNVRNameParma(Map<String, Object> params) {
        return getRequestToJni(params);
    }

    /**
     * Channel request (cmd_type "channel_info").
     */
    public static String getPostNameParma(Map<String, Object> params) {
        return getRequestToJni(params);
    }
}
