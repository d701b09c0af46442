/*
 * Keeps one shared instance that remembers the activity it put on sensor orientation, so that stop
 * can give orientation back to the system default.
 */
package com.xc.hdscreen.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Lets a screen follow the sensor's orientation between start and stop.
 */
public class ScreenOrientationUtil {
    private static ScreenOrientationUtil instance;
    /**
     * Set by start and cleared by stop; a second start replaces it, so stop resets only the last
     * activity.
     */
    private Activity activity;

    public static synchronized ScreenOrientationUtil getInstance() {
        if (instance == null) {
            instance = new ScreenOrientationUtil();
        }
        return instance;
    }

    public void start(Activity activity) {
        this.activity = activity;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void stop() {
        if (activity != null) {
            // stop without an earlier start, or called twice, does nothing.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            activity = null;
        }
    }
}
