/*
 * A lazy singleton that implements IManager. Its init accepts the context and does nothing with
 * it.
 */
package com.xc.hdscreen.manage;

import android.content.Context;

public class AppCacheManager implements IManager {
    private static AppCacheManager instance;

    public static synchronized AppCacheManager getInstance() {
        if (instance == null) {
            instance = new AppCacheManager();
        }
        return instance;
    }

    @Override
    public void init(Context ctx) {
    }
}
