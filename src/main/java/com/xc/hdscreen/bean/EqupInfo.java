/*
 * Holds one device record. It is built from a server list entry by parse and then completed
 * through setters with local values that the list does not carry: direct mode, port, stream count,
 * private server and play flags. The channel list decides how many channels the app treats the
 * device as having. The object is Serializable so it can be passed whole between screens.
 */
package com.xc.hdscreen.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One device of the account (or a direct device), as the server's device list describes it.
 * The model is a numeric code: below 2000 an IPC, 2xxx a DVR, 4xxx an NVR, 5xxx an XVR.
 */
public class EqupInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String equpId;
    private String deviceName;
    private String equoModle;
    private String deviceType;
    private String deviceDetatilType;
    private String ifOnLine;
    private String ifBind;
    private String version;
    private String sysVersion;
    private String checkStr;
    private String localUser;
    private String localPwd;
    private String deviceConnectServer;
    private String useCloudStorage;
    private String canUseCloudStorage;
    private String cateId;
    private String cateName;
    private String privateServer;
    /**
     * direct, remotePlay, mode, deviceStreams, port and privateServer are never set by parse. They
     * are only set through their setters.
     */
    private boolean direct;
    private boolean remotePlay;
    /**
     * Nothing in this class assigns localePlayer, so it reads false unless it is set elsewhere.
     */
    private boolean localePlayer;
    private int mode;
    private int deviceStreams;
    private int port;
    /**
     * The list starts empty and has no setter, and parse only appends to it, so it is never null.
     */
    private List<ChannelInfoEntity> infoEntitys = new ArrayList<>();

    /**
     * Reads one entry of the server's device list; null for null.
     */
    public static EqupInfo parse(JSONObject json) {
        // A null entry gives null, not an empty device, so callers must skip it.
        if (json == null) {
            return null;
        }
        EqupInfo e = new EqupInfo();
        // optString turns every missing key into "", so no string field set here is null after
        // parse.
        e.equpId = json.optString("device_id");
        e.deviceName = json.optString("device_name");
        e.equoModle = json.optString("device_model");
        e.deviceType = json.optString("device_type");
        e.deviceDetatilType = json.optString("device_detail_type");
        e.ifOnLine = json.optString("if_online");
        e.ifBind = json.optString("if_bind");
        e.version = json.optString("version");
        e.sysVersion = json.optString("sys_version");
        e.checkStr = json.optString("check_str");
        e.localUser = json.optString("local_user");
        e.localPwd = json.optString("local_pwd");
        e.deviceConnectServer = json.optString("device_connect_server");
        e.useCloudStorage = json.optString("use_cloud_storage");
        e.canUseCloudStorage = json.optString("can_use_cloud_storage");
        e.cateId = json.optString("cate_id");
        e.cateName = json.optString("cate_name");
        JSONArray channels = json.optJSONArray("channels");
        if (channels != null) {
            for (int i = 0; i < channels.length(); i++) {
                JSONObject c = channels.optJSONObject(i);
                // Entries that are not objects are skipped. A missing channel number becomes 0 and
                // a missing name becomes "".
                if (c != null) {
                    e.infoEntitys.add(new ChannelInfoEntity(c.optInt("channel"), c.optString("channel_name")));
                }
            }
        }
        return e;
    }

    public int getChannelSum() {
        // A device with no channel entries still counts as one channel: no entries gives 1, and
        // three entries give 3.
        return Math.max(1, infoEntitys.size());
    }

    /**
     * The type shown to the user: the device type, or the model code when there is none.
     */
    public String getEquoModleStr() {
        // With an empty or null device type the model code is shown; for example, deviceType ""
        // with model "X1" shows "X1".
        return deviceType == null || deviceType.isEmpty() ? equoModle : deviceType;
    }

    public String getEqupId() {
        return equpId;
    }

    public void setEqupId(String equpId) {
        this.equpId = equpId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEquoModle() {
        return equoModle;
    }

    public void setEquoModle(String equoModle) {
        this.equoModle = equoModle;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceDetatilType() {
        return deviceDetatilType;
    }

    public void setDeviceDetatilType(String deviceDetatilType) {
        this.deviceDetatilType = deviceDetatilType;
    }

    public String getIfOnLine() {
        return ifOnLine;
    }

    public void setIfOnLine(String ifOnLine) {
        this.ifOnLine = ifOnLine;
    }

    public void setIfBind(String ifBind) {
        this.ifBind = ifBind;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getLocalUser() {
        return localUser;
    }

    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    public String getLocalPwd() {
        return localPwd;
    }

    public void setLocalPwd(String localPwd) {
        this.localPwd = localPwd;
    }

    public void setDeviceConnectServer(String deviceConnectServer) {
        this.deviceConnectServer = deviceConnectServer;
    }

    public String getUseCloudStorage() {
        return useCloudStorage;
    }

    public void setUseCloudStorage(String useCloudStorage) {
        this.useCloudStorage = useCloudStorage;
    }

    public String getCanUseCloudStorage() {
        return canUseCloudStorage;
    }

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setRemotePlay(boolean remotePlay) {
        this.remotePlay = remotePlay;
    }

    public boolean isLocalePlayer() {
        return localePlayer;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDeviceStreams() {
        return deviceStreams;
    }

    public void setDeviceStreams(int deviceStreams) {
        this.deviceStreams = deviceStreams;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public List<ChannelInfoEntity> getInfoEntitys() {
        // Returns the list held by the device, so changes the caller makes to it change the
        // device.
        return infoEntitys;
    }

    @Override
    public String toString() {
        // Prints only the channel count. The local user, password and check string are left out of
        // the text.
        return "EqupInfo{" + "equpId='" + equpId + '\'' + ", deviceName='" + deviceName + '\''
                + ", equoModle='" + equoModle + '\'' + ", deviceType='" + deviceType + '\''
                + ", ifOnLine='" + ifOnLine + '\'' + ", cateId='" + cateId + '\''
                + ", channels=" + infoEntitys.size() + '}';
    }
}
