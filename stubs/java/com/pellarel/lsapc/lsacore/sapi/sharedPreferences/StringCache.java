/*
 * Stand-in for the vendor SDK's (lsacore) preference cache. The SDK is not available; its cache
 * is the app's own StringCache, so what the menu writes here is what the app reads.
 */
package com.pellarel.lsapc.lsacore.sapi.sharedPreferences;

public class StringCache {
    public static com.xc.hdscreen.utils.StringCache getInstance() {
        return com.xc.hdscreen.utils.StringCache.getInstance();
    }
}
