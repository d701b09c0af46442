/*
 * Deletes a file tree depth-first, and passes dp-to-pixel conversion on to DensityUtils.
 */
package com.xc.hdscreen.utils;

import android.content.Context;

import java.io.File;

public class MyUtils {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delFileOrDirectory(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFileOrDirectory(child);
            }
        }
        // A child that could not be deleted leaves the directory non-empty, so that failure shows
        // up as false here.
        return file.delete();
    }

    public static int dp2px(Context ctx, int dp) {
        return DensityUtils.dp2px(ctx, dp);
    }
}
