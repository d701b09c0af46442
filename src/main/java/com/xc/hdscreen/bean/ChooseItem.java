/*
 * Serializable selection record that bundles a device's EqupInfo with a play mode, a channel and a
 * default stream, plus direct-connection settings such as private server, port and credentials.
 * toJson writes mode, channel and stream together with three values read from info. parse rebuilds
 * only mode, channel and stream, so info stays null on a parsed item. getBackUp copies the same
 * core fields into a fresh item.
 */
package com.xc.hdscreen.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChooseItem  implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public EqupInfo info;

    public int mode;//播放模式
    /**
     * -1 marks no channel chosen on items built by the constructor; parse sets 0 instead when the
     * key is absent.
     */
    public int playerId=-1;//通道
    public int deviceStreams;//默认码流


    private boolean isNULLChoose;
    private Calendar calendar;
    private boolean isDirect=false;
    /**
     * The three private strings start as literal placeholders equal to their field names until
     * they are set.
     */
    private String privateName="privateName";
    private String privatePwd="privatePwd";
    private String privateServer="privateServer";
    private boolean isLocalePlayer=false;

    public boolean isLocalePlayer() {
        return isLocalePlayer;
    }

    public void setLocalePlayer(boolean localePlayer) {
        isLocalePlayer = localePlayer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    private int position;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    private  int port;

    public ChooseItem() {
        isNULLChoose=false;
    }

    public String getPrivateName() {
        return privateName;
    }

    public void setPrivateName(String privateName) {
        this.privateName = privateName;
    }

    public String getPrivatePwd() {
        return privatePwd;
    }

    public void setPrivatePwd(String privatePwd) {
        this.privatePwd = privatePwd;
    }

    public String getPrivateServer() {
        return privateServer;
    }

    public void setPrivateServer(String privateServer) {
        this.privateServer = privateServer;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
    public boolean isNULLChoose() {
        return isNULLChoose;
    }

    public void setNULLChoose(boolean isNULLChoose) {
        this.isNULLChoose = isNULLChoose;
    }


    public EqupInfo getInfo() {
        return info;
    }

    public void setInfo(EqupInfo info) {
        this.info = info;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getDeviceStreams() {
        return deviceStreams;
    }

    public void setDeviceStreams(int deviceStreams) {
        this.deviceStreams = deviceStreams;
    }

    /**
     * A null info makes the device lines throw; the catch swallows that, so the string then holds
     * only mode, playerId and deviceStreams.
     */
    public String toJson() {
        JSONObject jsobject = new JSONObject();
        try {
            jsobject.put("mode", mode);
            jsobject.put("playerId", playerId);
            jsobject.put("deviceStreams", deviceStreams);

            jsobject.put("deviceId",info.getEqupId());
            jsobject.put("deviceModle",info.getEquoModle());
            jsobject.put("deviceName",info.getDeviceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsobject.toString();
    }


    /**
     * Returns null for a null or empty string, and also, after logging, for text that is not a
     * JSON object.
     */
    public static ChooseItem parse(String str) {
        ChooseItem items = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                if (json != null)
                    items = parse(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * optInt yields 0 for missing or non-numeric keys, so {"mode":1} gives mode 1, playerId 0 and
     * deviceStreams 0; a null object gives null.
     */
    public static ChooseItem parse(JSONObject jsonObject) {
        ChooseItem items = null;
        if (jsonObject == null) {
            items = null;
        } else {
            items = new ChooseItem();

            items.mode = jsonObject.optInt("mode");
            items.playerId = jsonObject.optInt("playerId");
            items.deviceStreams = jsonObject.optInt("deviceStreams");



        }
        return items;
    }

    /**
     * The copy shares the same EqupInfo reference. The direct flag, private settings, port,
     * position and calendar fall back to constructor defaults.
     */
    public ChooseItem getBackUp() {
        ChooseItem item = new ChooseItem();
        item.setPlayerId(playerId);
        item.setDeviceStreams(deviceStreams);
        item.setInfo(info);
        item.setMode(mode);
        return item;
    }

    @Override
    public String toString() {
        return "ChooseItem{" +
                "id=" + id +
                ", info=" + info +
                ", mode=" + mode +
                ", playerId=" + playerId +
                ", deviceStreams=" + deviceStreams +
                ", isNULLChoose=" + isNULLChoose +
                ", calendar=" + calendar +
                ", isDirect=" + isDirect +
                ", privateName='" + privateName + '\'' +
                ", privatePwd='" + privatePwd + '\'' +
                ", privateServer='" + privateServer + '\'' +
                ", isLocalePlayer=" + isLocalePlayer +
                ", port=" + port +
                '}';
    }
}
