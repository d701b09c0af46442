/*
 * A mutable bean whose fields map one to one onto the DAO table columns (uuid, type, name,
 * channels, user, pwd, ip, port), written by DAO.values and read back by getAllDevices. The int
 * fields default to 0 when never set, and that 0 is what gets stored.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * A directly connected device (IPC, DVR or NVR reached by address and port) as kept in the local
 * database by DAO.
 */
public class RtspDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * uuid is the primary key of the table. updateDevice and deleteDevice match rows on it, so
     * changing it on a stored device makes a later update miss the row.
     */
    private String uuid;
    private String deviceType;
    private String deviceName;
    private int deviceChannels;
    private String userName;
    private String userPwd;
    /**
     * ifDeviceExist finds a device by this value together with devicePort.
     */
    private String deviceIp;
    private int devicePort;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceChannels() {
        return deviceChannels;
    }

    public void setDeviceChannels(int deviceChannels) {
        this.deviceChannels = deviceChannels;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }
}
