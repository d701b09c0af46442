/*
 * A singleton that caches the account's device list. init registers a receiver for the all-devices
 * broadcast, which replaces the cached list when a reply succeeds. getGroupDevice only starts a
 * request, and its result reaches the cache later through that broadcast. init must therefore run
 * before any reply is sent, or that reply is missed. Until the first successful reply, getDevices
 * returns an empty list.
 */
package com.xc.hdscreen.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.xc.hdscreen.bean.EqupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the account's device list. getGroupDevice reloads it from the server; the reply
 * (com.pellarel.freeip.getalldeviceaction) is kept here and reaches the pages that listen to it.
 */
public class GroupManager implements IManager {
    private static final String ALL_DEVICES = "com.pellarel.freeip.getalldeviceaction";
    private static GroupManager instance;
    /**
     * The list starts empty and is replaced as a whole, never merged. getDevices hands out this
     * same object.
     */
    private List<EqupInfo> devices = new ArrayList<>();

    public static synchronized GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    @Override
    public void init(Context ctx) {
        // The receiver is anonymous and is never unregistered, so it stays active as long as the
        // context passed to init.
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                // Only a result of 200 that carries a bundle replaces the list. Any other reply
                // keeps the previous list.
                if (intent.getIntExtra("com.pellarel.freeipresultKey", -1) == 200 && bundle != null) {
                    devices = (List<EqupInfo>) bundle.getSerializable("responseDatakey");
                }
            }
        }, new IntentFilter(ALL_DEVICES));
    }

    /**
     * Reloads the device list (the only call form is (0, 0, 1): all types, all groups, refresh).
     */
    public void getGroupDevice(int type, int cateId, int refresh) {
        // This starts the request and returns at once. The new list arrives later through the
        // broadcast.
        DeviceControllerManager.getInstance().getAllDevicesAction();
    }

    public List<EqupInfo> getDevices() {
        return devices;
    }
}
