package com.xc.p2pVideo;

import android.os.Handler;

/** Placeholder until the native stand-in lands. */
public class NativeMediaPlayer {
    private final Handler handler;

    public NativeMediaPlayer(Handler handler) {
        this.handler = handler;
    }

    public static void JniInitClassToJni() {
    }

    public void JniSendJsonReqToPlatformV2(String deviceId, String json) {
    }
}
