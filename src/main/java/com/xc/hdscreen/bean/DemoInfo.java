/*
 * Turns the text of a demo-list reply into a list of DemoInfo beans. The viewer count stays a
 * string, and the VR flag is read from an "is_vr" text value. Fields are filled only by parse, as
 * there are no setters.
 */
package com.xc.hdscreen.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A demo device: its name, how often it was watched, its type and whether it is a VR camera.
 */
public class DemoInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String device_name;
    private String num;
    private String deviceType;
    private boolean vr;

    /**
     * Reads the whole reply of as/testDevice/getDeviceList; an empty list when it holds none.
     */
    public static List<DemoInfo> parse(String body) {
        List<DemoInfo> list = new ArrayList<>();
        try {
            // A body without a "data" array gives an empty list. Text that is not JSON throws
            // JSONException, which is caught, and an empty list is returned.
            JSONArray data = new JSONObject(body).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                // getJSONObject throws on an entry that is not an object. The catch then returns
                // the entries parsed before it.
                JSONObject o = data.getJSONObject(i);
                DemoInfo d = new DemoInfo();
                d.device_name = o.optString("device_name");
                d.num = o.optString("num");
                d.deviceType = o.optString("device_type");
                // is_vr is compared as text: "1", or the number 1, which optString turns into "1",
                // means VR, and anything else means not VR.
                d.vr = "1".equals(o.optString("is_vr"));
                list.add(d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getNum() {
        return num;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isVr() {
        return vr;
    }
}
