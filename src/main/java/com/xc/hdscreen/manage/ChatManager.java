/*
 * A lazy singleton, reached through getInstace, that implements IManager. Its init does nothing.
 */
package com.xc.hdscreen.manage;

import android.content.Context;

public class ChatManager implements IManager {
    private static ChatManager instance;

    public static synchronized ChatManager getInstace() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    @Override
    public void init(Context ctx) {
    }
}
