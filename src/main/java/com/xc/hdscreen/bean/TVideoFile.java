/*
 * Turns two epoch-millisecond times into Calendars at construction. The Calendar fields are public
 * and can be changed, while fileType is final.
 */
package com.xc.hdscreen.bean;

import java.util.Calendar;

/**
 * One recording kept on a device: its start and end and its type (1 alarm, 0 plain).
 */
public class TVideoFile {
    public Calendar startTime;
    public Calendar endTime;
    private final int fileType;

    public TVideoFile(long start, long end, int fileType) {
        // Calendar.getInstance uses the default time zone and locale, so the hour and day fields
        // depend on the device's settings.
        startTime = Calendar.getInstance();
        startTime.setTimeInMillis(start);
        endTime = Calendar.getInstance();
        endTime.setTimeInMillis(end);
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }
}
