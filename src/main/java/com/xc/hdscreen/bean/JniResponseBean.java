/*
 * The constructor parses one JSON reply into typed fields and also saves the raw text in the
 * shared static jsonData. Missing scalar keys fall back to the defaults of the org.json opt
 * methods, and the lists come from the DeviceNativeInfo helpers. If parsing fails, responseCode
 * ends as -1, so a caller that tests for 0 treats the reply as failed. Fields that were set before
 * the failure keep their values.
 */
package com.xc.hdscreen.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One JSON reply of the native player library: "type" ("get_param", "set_param",
 * "session_status"), "responseCode" (0 = ok), "cmd_type" ("channel_info" for a channel), and for
 * a channel reply its settings. jsonData holds the text of the latest reply.
 */
public class JniResponseBean implements Serializable {

    /**
     * This field is static, so every instance shares it. Each constructor call overwrites it
     * before parsing, so it ends up holding even text that then fails to parse.
     */
    public static String jsonData;

    private String type;
    private int responseCode;
    private String cmdType;
    private boolean reStart;
    private int channelLinkStatus;
    private int channelType;
    private int codeType;
    private List<String> existCodeType;
    private int nowCodeType;
    private List<StreamBean> streamBeans;
    private List<DeviceNativeInfo.WeekBean> weekMoList;
    private List<DeviceNativeInfo.WeekBean> weekSmarList;
    private boolean isopen;
    private boolean issupport;
    private boolean motswitch;
    private boolean smartswitch;

    public JniResponseBean(String json) {
        jsonData = json;
        try {
            JSONObject o = new JSONObject(json);
            // has() decides here, so a missing key gives null rather than the empty string that
            // optString would give.
            type = o.has("type") ? o.getString("type") : null;
            // The -1 default means that a reply without the key never reads as ok (0).
            responseCode = o.optInt("responseCode", -1);
            cmdType = o.has("cmd_type") ? o.getString("cmd_type") : null;
            // When a key is missing or has the wrong kind of value, optBoolean gives false and
            // optInt gives 0. A missing flag therefore looks the same as false, and a missing
            // number looks the same as 0.
            reStart = o.optBoolean("restart");
            channelLinkStatus = o.optInt("channel_link_status");
            channelType = o.optInt("channel_type");
            codeType = o.optInt("code_type");
            nowCodeType = o.optInt("now_code_type");
            isopen = o.optBoolean("isopen");
            issupport = o.optBoolean("issupport");
            motswitch = o.optBoolean("motswitch");
            smartswitch = o.optBoolean("smartswitch");
            // Each list stays null when its key is absent but is built, possibly empty, when the
            // key is present, so callers must check for null.
            if (o.has("exist_code_type")) {
                existCodeType = DeviceNativeInfo.strings(o.getJSONArray("exist_code_type"));
            }
            if (o.has("streams")) {
                streamBeans = DeviceNativeInfo.streams(o.getJSONArray("streams"));
            }
            if (o.has("mot_week")) {
                // The two week lists use different start and end key names, passed here as the
                // last two arguments; swapping them would read the wrong keys.
                weekMoList = DeviceNativeInfo.weeks(o.getJSONArray("mot_week"), "motst", "motet");
            }
            if (o.has("smart_week")) {
                weekSmarList = DeviceNativeInfo.weeks(o.getJSONArray("smart_week"), "smartst", "smartet");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responseCode = -1;
        }
    }

    public String getType() {
        return type;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getCmdType() {
        return cmdType;
    }

    public boolean isReStart() {
        return reStart;
    }

    public int getChannelLinkStatus() {
        return channelLinkStatus;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getCodeType() {
        return codeType;
    }

    public List<String> getExistCodeType() {
        return existCodeType;
    }

    public int getNowCodeType() {
        return nowCodeType;
    }

    public List<StreamBean> getStreamBeans() {
        return streamBeans;
    }

    public List<DeviceNativeInfo.WeekBean> getWeekMoList() {
        return weekMoList;
    }

    public List<DeviceNativeInfo.WeekBean> getWeekSmarList() {
        return weekSmarList;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public boolean isIssupport() {
        return issupport;
    }

    public boolean isMotswitch() {
        return motswitch;
    }

    public boolean isSmartswitch() {
        return smartswitch;
    }

    @Override
    public String toString() {
        // Only four fields are printed. The lists and the channel settings are left out.
        return "JniResponseBean{type=" + type + ", responseCode=" + responseCode + ", cmdType=" + cmdType
                + ", reStart=" + reStart + "}";
    }
}
