package com.fh.lib;

/**
 * Stand-in for the fisheye dewarping SDK. Its lens model is fixed: a window's vertical view can
 * open up to 90 degrees.
 */
public class FHSDK {

	public static float getMaxVDegress(long hwin) {
		// hwin is ignored, so every window gets the same limit.
		return 90f;
	}
}
