/*
 * Stateless helpers that turn epoch-second strings into local date text and that list or check the
 * plain files in a folder, ignoring subfolders.
 */
package com.xc.hdscreen.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers for the cloud screens: time stamps in epoch seconds as text, and the files of a folder.
 */
public class FileUtil {

    /**
     * @param time epoch seconds, e.g. "1500000000"
     * @return the local date and time, "yyyy-MM-dd HH:mm:ss"
     */
    public static String timedate(String time) {
        // Seconds times 1000 gives the milliseconds Date expects. The device's time zone applies,
        // and non-numeric text throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time) * 1000));
    }

    /**
     * @return the plain files in dir; an empty list when it holds none or does not exist
     */
    public static List<File> getLinkedFiles(String dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, hence the check; the list
        // keeps whatever order the file system gives.
        File[] all = new File(dir).listFiles();
        if (all != null) {
            for (File f : all) {
                if (f.isFile()) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /**
     * @return whether dir holds a file called name
     */
    public static boolean checkLinkedFiles(String dir, String name) {
        // False for a folder with that name, as well as when there is no entry at all.
        return new File(dir, name).isFile();
    }
}
