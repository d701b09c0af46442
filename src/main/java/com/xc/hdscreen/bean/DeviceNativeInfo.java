/*
 * Holds the device settings read from a reply and can merge later replies into the same instance.
 * parse starts from an empty object, and parseParam then overwrites only the keys present in the
 * new text, so repeated calls build up a combined view. The static helpers strings, streams and
 * weeks read the nested arrays. Because they throw JSONException on malformed entries, a single
 * bad entry makes the whole call return null. The getters return the held lists themselves.
 */
package com.xc.hdscreen.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Device settings read from the device's JSON reply (cmd_get_param without cmd_type, or the
 * reply to a device-level cmd_set_param). An IPC reply also holds its channel's encoding and
 * motion schedule; an NVR or DVR reply holds one motion flag per channel and its disks.
 */
public class DeviceNativeInfo implements Serializable {

    private boolean motDetOn;
    private List<Boolean> motNVRDetOn;
    private List<WeekBean> weekMoList;
    private int tfCardAvlCap;
    private int tfCardTotalCap;
    private List<String> existCodeType;
    private int nowCodeType;
    private boolean isopen;
    private boolean issupport;
    private List<StreamBean> streamBeans;
    private String devUserName;
    private String devPassWord;
    private String serialNum;
    private boolean restart;
    private boolean smart;
    private List<DiskInfoBean> diskInfoList;

    /**
     * Returns null when the text is not JSON.
     */
    public static DeviceNativeInfo parse(String json) {
        // Starts from a fresh instance, so keys absent from the reply keep the Java defaults:
        // false, 0 or null.
        return new DeviceNativeInfo().parseParam(json);
    }

    /**
     * Takes over the keys present in json and keeps the other values; returns this, or null when
     * the text is not JSON.
     */
    public DeviceNativeInfo parseParam(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // opt returns the raw value, so the code can check whether it is an array of
            // per-channel flags or a single flag before reading it.
            Object mot = o.opt("motDetOn");
            if (mot instanceof JSONArray) {
                // The old list is replaced, not appended to, so the array length sets the channel
                // count; for example, [true,false,true] gives three flags.
                motNVRDetOn = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) mot).length(); i++) {
                    motNVRDetOn.add(((JSONArray) mot).getBoolean(i));
                }
            } else if (mot != null) {
                // getBoolean also accepts the strings "true" and "false". Any other value throws,
                // and the whole parse then returns null.
                motDetOn = o.getBoolean("motDetOn");
            }
            if (o.has("mot_week")) {
                // The motion schedule uses "motst" and "motet" as its slot keys.
                weekMoList = weeks(o.getJSONArray("mot_week"), "motst", "motet");
            }
            // Each optInt falls back to the current value, so a missing key keeps the earlier
            // value. This is what lets parseParam merge a partial reply.
            tfCardAvlCap = o.optInt("tfCardAvlCap", tfCardAvlCap);
            tfCardTotalCap = o.optInt("tfCardTotalCap", tfCardTotalCap);
            if (o.has("exist_code_type")) {
                existCodeType = strings(o.getJSONArray("exist_code_type"));
            }
            nowCodeType = o.optInt("now_code_type", nowCodeType);
            isopen = o.optBoolean("isopen", isopen);
            issupport = o.optBoolean("issupport", issupport);
            if (o.has("streams")) {
                streamBeans = streams(o.getJSONArray("streams"));
            }
            devUserName = o.optString("dev_username", devUserName);
            devPassWord = o.optString("dev_passwd", devPassWord);
            serialNum = o.optString("serial_num", serialNum);
            // restart has no fallback, so a reply without it resets the flag to false instead of
            // keeping the earlier value.
            restart = o.optBoolean("restart");
            smart = o.optBoolean("issmart", smart);
            // When "DiskInfo" is present, its disk list replaces the old one. Numeric fields
            // missing from a disk entry become 0.
            JSONArray disks = o.optJSONArray("DiskInfo");
            if (disks != null) {
                diskInfoList = new ArrayList<>();
                for (int i = 0; i < disks.length(); i++) {
                    JSONObject d = disks.getJSONObject(i);
                    DiskInfoBean bean = new DiskInfoBean();
                    bean.setDiskPort(d.optLong("DiskPort"));
                    bean.setDiskStat(d.optLong("DiskStat"));
                    bean.setDiskTotalCap(d.optLong("DiskTotalCap"));
                    bean.setDiskAvlCap(d.optLong("DiskAvlCap"));
                    diskInfoList.add(bean);
                }
            }
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
            // Fields assigned before the failing key keep their new values on this instance even
            // though null is returned.
            return null;
        }
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // getString also turns non-string entries, such as numbers, into text.
            list.add(a.getString(i));
        }
        return list;
    }

    /**
     * [{"resolution_list":[...],"now_resolution":i,"quality":q,"total_rate":n,"now_rate":m}]
     */
    static List<StreamBean> streams(JSONArray a) throws JSONException {
        List<StreamBean> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            StreamBean bean = new StreamBean();
            // Every stream entry needs a "resolution_list" array, or the whole read fails.
            bean.setResolutionList(strings(s.getJSONArray("resolution_list")));
            // -1 marks a missing current resolution or quality, so callers can tell it apart from
            // index 0. Missing rates default to 0.
            bean.setNowResolution(s.optInt("now_resolution", -1));
            bean.setQuality(s.optInt("quality", -1));
            bean.setTotleRate(s.optInt("total_rate"));
            bean.setNowRate(s.optInt("now_rate"));
            list.add(bean);
        }
        return list;
    }

    /**
     * Seven days [{"week_day":d,"time":[{start:"H:mm",end:"H:mm"}]}] with the given slot keys.
     */
    static List<WeekBean> weeks(JSONArray a, String start, String end) throws JSONException {
        List<WeekBean> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // Each day needs a "time" array. week_day is never read, so a day's position in the
            // list is what identifies it.
            JSONArray slots = a.getJSONObject(i).getJSONArray("time");
            WeekBean day = new WeekBean();
            for (int j = 0; j < slots.length(); j++) {
                TimeBean t = new TimeBean();
                // The slot key names are parameters, and each start and end time is kept as the
                // text sent, for example "8:30".
                t.setStartT(slots.getJSONObject(j).getString(start));
                t.setEndT(slots.getJSONObject(j).getString(end));
                day.timeList.add(t);
            }
            list.add(day);
        }
        return list;
    }

    /**
     * The schedule slots of one day of the week.
     */
    public static class WeekBean implements Serializable {
        /**
         * The list is final and created empty, so a day without slots has an empty list, not null.
         */
        private final List<TimeBean> timeList = new ArrayList<>();

        public List<TimeBean> getTimeList() {
            return timeList;
        }
    }

    public boolean isMotDetOn() {
        return motDetOn;
    }

    public List<Boolean> getMotNVRDetOn() {
        return motNVRDetOn;
    }

    public List<WeekBean> getWeekMoList() {
        return weekMoList;
    }

    public int getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public int getTfCardTotalCap() {
        return tfCardTotalCap;
    }

    public List<String> getExistCodeType() {
        return existCodeType;
    }

    public int getNowCodeType() {
        return nowCodeType;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public boolean isIssupport() {
        return issupport;
    }

    public List<StreamBean> getStreamBeans() {
        return streamBeans;
    }

    public String getDevUserName() {
        return devUserName;
    }

    public String getDevPassWord() {
        return devPassWord;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public boolean isRestart() {
        return restart;
    }

    public boolean issmart() {
        return smart;
    }

    public List<DiskInfoBean> getDiskInfoList() {
        return diskInfoList;
    }
}
