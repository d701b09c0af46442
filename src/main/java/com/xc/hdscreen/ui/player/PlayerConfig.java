/*
 * Holds what one pane plays: the constructor fixes the device's identity and how it is reached,
 * and setters fill in the channel, stream, direct flag and login. createJSONStr turns it into a
 * flat JSON object with the slot as "mapKey", and parse reads one back. The playback flag and the
 * hd, bd and fluency marks are not written, so a parsed config starts with playback false and all
 * three marks at 1.
 */
package com.xc.hdscreen.ui.player;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one pane plays: the device, its channel and stream, its login and how it is reached
 * (P2P through the platform, or direct). Saved per user as JSON (createJSONStr).
 */
public class PlayerConfig {
    /**
     * The view's type (1, 2 or 5) at the time the config was built.
     */
    private final int tMode;
    private final int mode;
    private final String deviceId;
    private final int maxChannel;
    private final String userName;
    private final String privateName;
    private final String privatePWD;
    private final String privateServer;
    private final int privatePort;
    private final String deviceName;
    /**
     * The local login can change later through setLocalAccount, unlike the other connection
     * fields.
     */
    private String local_user;
    private String local_pwd;
    private final String sys_version;
    private boolean isDirect;
    private String typeString;
    private String url;
    /**
     * 0 HD, 1 SD, 2 smooth, as the view passes it on to chooseScreenChanged.
     */
    private int stream;
    /**
     * The device channel number, counted from 1.
     */
    private int channel;
    private String channelName;
    /**
     * Set by the view on every open and never saved.
     */
    private boolean playback;
    /** 1 when the stream (HD, SD, smooth) is available on the device. */
    private int hd = 1;
    /**
     * Same meaning as hd, for SD and smooth; a refused stream change sets the matching mark to 0.
     */
    private int bd = 1;
    private int fluency = 1;

    public PlayerConfig(int tMode, int mode, String deviceId, int maxChannel, String userName,
                        String privateName, String privatePWD, String privateServer, int privatePort,
                        String deviceName, String local_user, String local_pwd, String sys_version) {
        this.tMode = tMode;
        this.mode = mode;
        this.deviceId = deviceId;
        this.maxChannel = maxChannel;
        this.userName = userName;
        this.privateName = privateName;
        this.privatePWD = privatePWD;
        this.privateServer = privateServer;
        this.privatePort = privatePort;
        this.deviceName = deviceName;
        this.local_user = local_user;
        this.local_pwd = local_pwd;
        this.sys_version = sys_version;
    }

    /**
     * mapKey is the slot, so restore puts the entry back in the same place. A null string, such as
     * an unset url, removes the key, and parse then reads it back as "".
     */
    public String createJSONStr(int mapKey) {
        JSONObject js = new JSONObject();
        try {
            js.put("mapKey", mapKey);
            js.put("tMode", tMode);
            js.put("mode", mode);
            js.put("deviceId", deviceId);
            js.put("maxChannel", maxChannel);
            js.put("userName", userName);
            js.put("privateName", privateName);
            js.put("privatePWD", privatePWD);
            js.put("privateServer", privateServer);
            js.put("privatePort", privatePort);
            js.put("deviceName", deviceName);
            js.put("local_user", local_user);
            js.put("local_pwd", local_pwd);
            js.put("sys_version", sys_version);
            js.put("isdirect", isDirect);
            js.put("typestring", typeString);
            js.put("url", url);
            js.put("stream", stream);
            js.put("channel", channel);
            js.put("channelName", channelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    /**
     * Reads back one entry that createJSONStr wrote (its "mapKey" is the caller's).
     */
    public static PlayerConfig parse(JSONObject js) {
        // The opt calls give 0, false or "" for missing keys, so a partial entry still parses
        // instead of throwing.
        PlayerConfig pc = new PlayerConfig(js.optInt("tMode"), js.optInt("mode"), js.optString("deviceId"),
                js.optInt("maxChannel"), js.optString("userName"), js.optString("privateName"),
                js.optString("privatePWD"), js.optString("privateServer"), js.optInt("privatePort"),
                js.optString("deviceName"), js.optString("local_user"), js.optString("local_pwd"),
                js.optString("sys_version"));
        pc.setDirect(js.optBoolean("isdirect"));
        pc.setTypeString(js.optString("typestring"));
        pc.setUrl(js.optString("url"));
        pc.setStream(js.optInt("stream"));
        pc.setChannel(js.optInt("channel"));
        pc.setChannelName(js.optString("channelName"));
        return pc;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getMaxChannel() {
        return maxChannel;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLocal_user() {
        return local_user;
    }

    public String getLocal_pwd() {
        return local_pwd;
    }

    /**
     * Both parts are replaced together; the view then reopens the panes on screen and saves.
     */
    public void setLocalAccount(String local_user, String local_pwd) {
        this.local_user = local_user;
        this.local_pwd = local_pwd;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Only true after the view opens this config in the playback view, since parse never sets it.
     */
    public boolean isPlayback() {
        return playback;
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    public int getHd() {
        return hd;
    }

    /**
     * The view writes only 0 here, after the device refuses HD.
     */
    public void setHd(int hd) {
        this.hd = hd;
    }

    public int getBd() {
        return bd;
    }

    public void setBd(int bd) {
        this.bd = bd;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }
}
