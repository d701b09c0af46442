/*
 * Shows toasts of a chosen or short duration and quietly skips them when there is no context.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void ToastMessage(Context ctx, String msg) {
        showToast(ctx, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context ctx, String msg, int duration) {
        // A null context returns without showing anything instead of throwing.
        if (ctx != null) {
            Toast.makeText(ctx, msg, duration).show();
        }
    }
}
