/*
 * Each manager singleton receives a Context through init and does its setup there.
 */
package com.xc.hdscreen.manage;

import android.content.Context;

/**
 * A manager singleton, handed the application once at start (MyApplication.setManager).
 */
public interface IManager {
    void init(Context ctx);
}
