/*
 * Serializable holder for a direct device connection: type, address, port, credentials, channel,
 * name and channel count. toChooseItem turns it into a ChooseItem wrapping a newly built EqupInfo.
 * The conversion marks the device online, bound and direct, and uses pIpString as both the device
 * id and the private server. It picks a model code from a fixed table keyed by the type string
 * ("DVR", "NVR" or "XVR") and the channel count. The uuid, RTSP URL and device id fields take no
 * part in the conversion.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

public class ConnctInfo   implements Serializable {

    private static final long serialVersionUID = 1L;

    private  String typeString;
    private String urlString;
    private String pIpString;
    private  int port;
    private  String user;
    private  String password;
    private  int  playChann;
    private  String deviceName;
    private  String uuidString;
    private String rtspUrl;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String deviceId;

    public int getDeviceChannels() {
        return deviceChannels;
    }

    public void setDeviceChannels(int deviceChannels) {
        this.deviceChannels = deviceChannels;
    }

    private int deviceChannels;

    public String getRtspUrl() {
        return rtspUrl;
    }

    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    public String getUuidString() {
        return uuidString;
    }

    public void setUuidString(String uuidString) {
        this.uuidString = uuidString;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getpIpString() {
        return pIpString;
    }

    public void setpIpString(String pIpString) {
        this.pIpString = pIpString;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPlayChann() {
        return playChann;
    }

    public void setPlayChann(int playChann) {
        this.playChann = playChann;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Builds fresh objects on each call. playChann becomes the mode of both the EqupInfo and the
     * item, the stream is fixed at 0, and the item's playerId keeps its -1 default.
     */
    public ChooseItem toChooseItem() {
        EqupInfo equpInfo=new EqupInfo();

        equpInfo.setEqupId(pIpString);
        equpInfo.setIfOnLine("1");
        equpInfo.setIfBind("1");
        equpInfo.setVersion("");
        equpInfo.setCheckStr("");
        equpInfo.setDeviceName(deviceName);
        equpInfo.setDeviceType(typeString);
        equpInfo.setSysVersion("");
        equpInfo.setDeviceDetatilType("");
        equpInfo.setDeviceConnectServer(urlString);
        equpInfo.setLocalUser(user);
        equpInfo.setLocalPwd(password);
        equpInfo.setDirect(true);
        equpInfo.setPrivateServer(pIpString);
        equpInfo.setMode(playChann);
        equpInfo.setDeviceStreams(0);
        equpInfo.setPort(port);



        // Bands are checked in order, so a count of 0 or below falls into the first band.
        // Examples: DVR with 10 channels gets "2201"; NVR with 9 gets "4610" and XVR with 9 gets
        // "5610". A count above the last band (32 for DVR, 64 for NVR and XVR) leaves the model
        // unset, while the device type still becomes, for example, "DVR_40".
        if ("DVR".equals(typeString)){
            //dvr
            if (deviceChannels<=4){
                equpInfo.setEquoModle("2001");
            }else if (deviceChannels>4&&deviceChannels<=8){
                equpInfo.setEquoModle("2101");
            }else if (deviceChannels>8&&deviceChannels<=16){
                equpInfo.setEquoModle("2201");
            }else if (deviceChannels>16&&deviceChannels<=25){

                equpInfo.setEquoModle("2301");
            }else if (deviceChannels>25&&deviceChannels<=32){
                equpInfo.setEquoModle("2401");
            }

            equpInfo.setDeviceType(typeString+"_"+deviceChannels);
        }else if ("NVR".equals(typeString)){


            if (deviceChannels<=4){
                equpInfo.setEquoModle("4001");
            }else if (deviceChannels>4&&deviceChannels<=8){
                equpInfo.setEquoModle("4101");
            }else if (deviceChannels==9){
                equpInfo.setEquoModle("4610");

            }else if (deviceChannels>9&&deviceChannels<=16){
                equpInfo.setEquoModle("4201");
            }else if (deviceChannels>16&&deviceChannels<=25){

                equpInfo.setEquoModle("4301");
            }else if (deviceChannels>25&&deviceChannels<=32){
                equpInfo.setEquoModle("4401");
            }else if (deviceChannels>32&&deviceChannels<=36){
                equpInfo.setEquoModle("4701");
            } else if (deviceChannels>36&&deviceChannels<=64){
                equpInfo.setEquoModle("4801");
            }

            equpInfo.setDeviceType(typeString+"_"+deviceChannels);

            //nvr
        }else if ("XVR".equals(typeString)){
            //xvr
            if (deviceChannels<=4){
                equpInfo.setEquoModle("5010");
            }else if (deviceChannels>4&&deviceChannels<=8){
                equpInfo.setEquoModle("5110");
            }else if (deviceChannels==9){
                equpInfo.setEquoModle("5610");

            }else if (deviceChannels>9&&deviceChannels<=16){
                equpInfo.setEquoModle("5210");
            }else if (deviceChannels>16&&deviceChannels<=25){
                equpInfo.setEquoModle("5310");
            }else if (deviceChannels>25&&deviceChannels<=32){
                equpInfo.setEquoModle("5410");
            }else if (deviceChannels>32&&deviceChannels<=36){
                equpInfo.setEquoModle("5710");
            } else if (deviceChannels>36&&deviceChannels<=64){
                equpInfo.setEquoModle("5810");
            }
            equpInfo.setDeviceType(typeString+"_"+deviceChannels);
        }else {
            // Any other type, including null, gets "2000" and keeps typeString as its device type
            // with no channel suffix.
            equpInfo.setEquoModle("2000");

        }
        // Replaces the empty detail type set earlier with the final device type, such as "NVR_9".
        equpInfo.setDeviceDetatilType(equpInfo.getDeviceType());



        ChooseItem item=new ChooseItem();
        item.setPrivateServer(pIpString);
        item.setDirect(true);
        item.setInfo(equpInfo);
        item.setMode(playChann);
        item.setDeviceStreams(0);
        item.setPort(port);
        System.out.println("direct 111 channels is " + deviceChannels + " port is " + port);
        return item;
    }
    /**
     * deviceId and deviceChannels are left out of this text.
     */
    @Override
    public String toString() {
        return "ConnctInfo{" +
                "typeString='" + typeString + '\'' +
                ", urlString='" + urlString + '\'' +
                ", pIpString='" + pIpString + '\'' +
                ", port=" + port +
                ", user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", playChann=" + playChann +
                ", deviceName='" + deviceName + '\'' +
                ", uuidString='" + uuidString + '\'' +
                ", rtspUrl='" + rtspUrl + '\'' +
                '}';
    }

}
