/*
 * Parses one recording entry from JSON and returns null for entries without an id, so callers can
 * drop bad entries by testing for null.
 */
package com.xc.hdscreen.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One cloud recording of a device channel; create_time is in epoch seconds.
 */
public class CloudVideoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String vl_id;
    private String device_id;
    private String create_time;
    private String video_url;
    private String channel;

    /**
     * @return the recording, or null when the entry has no id
     */
    public static CloudVideoBean parse(JSONObject json) {
        // A missing vl_id and an empty one both give "" from optString, so both are rejected, as
        // is a null object.
        if (json == null || json.optString("vl_id").isEmpty()) {
            return null;
        }
        CloudVideoBean b = new CloudVideoBean();
        b.vl_id = json.optString("vl_id");
        b.device_id = json.optString("device_id");
        // The timestamp stays a string as received, and callers convert it to a number.
        b.create_time = json.optString("create_time");
        b.video_url = json.optString("video_url");
        b.channel = json.optString("channel");
        return b;
    }

    public String getVl_id() {
        return vl_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getChannel() {
        return channel;
    }
}
