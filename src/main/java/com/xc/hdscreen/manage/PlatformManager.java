/*
 * Its static setContext accepts a Context and does nothing with it. The class keeps no state.
 */
package com.xc.hdscreen.manage;

import android.content.Context;

public class PlatformManager {
    public static void setContext(Context ctx) {
    }
}
