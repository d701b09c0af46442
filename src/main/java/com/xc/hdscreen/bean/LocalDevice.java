/*
 * Describes one device found on the network. An instance is made only through parse, and there are
 * no setters, so it stays as parsed.
 */
package com.xc.hdscreen.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A device found on the local network by the native library's search.
 */
public class LocalDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deviceId;
    private String deviceName;
    private String ip;

    /**
     * @return the device, or null for an entry without an id
     */
    public static LocalDevice parse(JSONObject json) {
        // optString gives "" for a missing key, so a missing device_id and an empty one both give
        // null, and callers must skip null results.
        if (json == null || json.optString("device_id").isEmpty()) {
            return null;
        }
        LocalDevice d = new LocalDevice();
        d.deviceId = json.optString("device_id");
        // A missing name or ip becomes "" rather than null.
        d.deviceName = json.optString("device_name");
        d.ip = json.optString("ip");
        return d;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }
}
