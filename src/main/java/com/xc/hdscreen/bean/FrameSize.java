/*
 * Holds a width and a height in pixels that cannot change: both are final and set once in the
 * constructor.
 */
package com.xc.hdscreen.bean;

/**
 * Size of the decoded video frames, sent by the player with message 7826 once a VR stream starts.
 */
public class FrameSize {

    private final int frameWidth;
    private final int frameHeight;

    /**
     * Neither value is checked, so a zero or negative size is stored as given.
     */
    public FrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
