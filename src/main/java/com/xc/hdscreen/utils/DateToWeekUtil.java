/*
 * Small date and size helpers: today's weekday as a zero-based index, and byte counts as text with
 * binary units.
 */
package com.xc.hdscreen.utils;

import java.util.Calendar;
import java.util.Locale;

public class DateToWeekUtil {

    /**
     * Today as an index into week_array and the device's weekly lists: 0 = Sunday ... 6 = Saturday.
     */
    public static int DataToWeek() {
        // Calendar numbers the days from Sunday 1 to Saturday 7, so subtracting SUNDAY gives 0 to
        // 6.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * A size in bytes as text, e.g. 665719930880 gives "620.00GB".
     */
    public static String getPrintSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal sign.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
