/*
 * A lazy singleton that removes a device's cached picture once the device is unbound. init does
 * nothing. deleteDeviceCacheUnbind asks LocaleFileManager for the file and deletes it if one comes
 * back.
 */
package com.xc.hdscreen.db;

import android.content.Context;

import com.xc.hdscreen.manage.LocaleFileManager;

import java.io.File;

/**
 * Drops what the app has cached of a device once it is unbound.
 */
public class DBUtils {
    private static DBUtils instance;

    /**
     * The method is synchronized, so two threads cannot each create their own instance.
     */
    public static synchronized DBUtils getInstance() {
        if (instance == null) {
            instance = new DBUtils();
        }
        return instance;
    }

    public void init(Context ctx) {
    }

    /**
     * Deletes the device's cached picture (devicePicCache/&lt;id&gt;.jpg).
     */
    public void deleteDeviceCacheUnbind(String deviceId) {
        File pic = LocaleFileManager.getInstance().isHas(deviceId);
        // null means there is no cached file. The result of delete is not checked, so a failed
        // delete goes unnoticed.
        if (pic != null) {
            pic.delete();
        }
    }
}
