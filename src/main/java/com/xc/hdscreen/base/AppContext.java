package com.xc.hdscreen.base;

/**
 * Process-wide values the managers share.
 */
public class AppContext {
    /** The user's region server, from common/account/getUserServerIP. */
    public static String reginPlatform;
    /** Whether the last device-level settings read succeeded. */
    public static boolean getDeviceInfo;
}
