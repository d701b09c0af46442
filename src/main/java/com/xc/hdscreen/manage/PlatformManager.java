package com.xc.hdscreen.manage;

import android.content.Context;

public class PlatformManager {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
