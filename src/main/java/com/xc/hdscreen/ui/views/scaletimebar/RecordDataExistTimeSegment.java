/*
 * Holds one span with a recording, in the same millisecond units as the timebar cursor;
 * ScalableTimebarView reads these package-private fields directly when drawing.
 */
package com.xc.hdscreen.ui.views.scaletimebar;

/**
 * A span of the timebar where a recording exists, with the recording's type (1 alarm, 0 plain).
 */
public class RecordDataExistTimeSegment {
    final long start;
    final long end;
    final int fileType;

    public RecordDataExistTimeSegment(long start, long end, int fileType) {
        this.start = start;
        this.end = end;
        this.fileType = fileType;
    }
}
