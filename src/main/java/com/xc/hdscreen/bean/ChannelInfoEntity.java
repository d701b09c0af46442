/*
 * Pairs a channel number that cannot change with a name that can be changed later. EqupInfo.parse
 * builds one of these for each object in a device's "channels" array.
 */
package com.xc.hdscreen.bean;

import java.io.Serializable;

/**
 * One channel of a device: its 1-based number and its name.
 */
public class ChannelInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int channel;
    private String channel_name;

    public ChannelInfoEntity(int channel, String channel_name) {
        // The number is stored exactly as given. Its 1-based range is not checked here.
        this.channel = channel;
        this.channel_name = channel_name;
    }

    public int getChannel() {
        return channel;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }
}
