/*
 * Wraps one EqupInfo so that a whole device record can be passed between screens as a single
 * Serializable extra. The wrapped device is set when the Node is built and cannot be swapped
 * afterwards.
 */
package com.xc.hdscreen.annotation;

import com.xc.hdscreen.bean.EqupInfo;

import java.io.Serializable;

/**
 * A device entry of the device list, handed to the settings screens as the "node" extra.
 */
public class Node implements Serializable {
    private static final long serialVersionUID = 1L;
    private final EqupInfo deviceInfo;

    public Node(EqupInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public EqupInfo getDeviceInfo() {
        return deviceInfo;
    }
}
