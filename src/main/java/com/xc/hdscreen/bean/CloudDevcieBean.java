/*
 * Turns one JSON object from a cloud-storage reply into a device bean. The bean holds the device's
 * fields plus one entry for each channel that has its own cloud end time. parse is the only code
 * that fills the fields. Missing keys become empty strings through optString, and a reply without
 * a "channels" array leaves the list empty, never null.
 */
package com.xc.hdscreen.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device with cloud storage, and for a multi-channel device the channels that have it.
 */
public class CloudDevcieBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String device_id;
    private String device_model;
    private String device_name;
    private String end_time;
    /**
     * The list is final and created empty, so callers can iterate it without a null check. parse
     * only appends to it.
     */
    private final List<CloudChannelBean> cloudChannelList = new ArrayList<>();

    /**
     * Has no setters, so its fields are filled only by the enclosing parse.
     */
    public static class CloudChannelBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String channel;
        private String channelName;
        private String endTime;

        public String getChannel() {
            return channel;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getEndTime() {
            return endTime;
        }
    }

    public static CloudDevcieBean parse(JSONObject json) {
        CloudDevcieBean b = new CloudDevcieBean();
        b.device_id = json.optString("device_id");
        b.device_model = json.optString("device_model");
        b.device_name = json.optString("device_name");
        b.end_time = json.optString("end_time");
        JSONArray channels = json.optJSONArray("channels");
        // The null test is part of the loop condition, so a missing or non-array "channels" value
        // just skips the loop.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            CloudChannelBean cb = new CloudChannelBean();
            cb.channel = c.optString("channel");
            cb.channelName = c.optString("channel_name");
            // Each channel keeps its own end time, separate from the device-level end_time.
            cb.endTime = c.optString("end_time");
            b.cloudChannelList.add(cb);
        }
        return b;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public List<CloudChannelBean> getCloudChannelList() {
        return cloudChannelList;
    }

    @Override
    public String toString() {
        // Prints the id, model and number of channels. The name and end times are left out.
        return "CloudDevcieBean{" + device_id + ", " + device_model + ", channels=" + cloudChannelList.size() + '}';
    }
}
