/*
 * Lazily created singleton: init must run with a Context before any preference method, since
 * preferences stays null until then, while the in-memory map works without it. Preference writes
 * use apply, so reads in this process see them at once while the disk write happens later.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's key/value cache. addCache/queryCache and the boolean preferences are kept in
 * SharedPreferences and survive a restart; the business data is kept in memory for the process.
 */
public class StringCache {
    private static final String PREFS = "string_cache";
    private static StringCache instance;
    private SharedPreferences preferences;
    private final Map<String, Object> businessData = new HashMap<>();

    public static synchronized StringCache getInstance() {
        if (instance == null) {
            instance = new StringCache();
        }
        return instance;
    }

    /**
     * Uses the application context so the singleton holds no reference to an activity; calling
     * init again just opens the same file again.
     */
    public void init(Context ctx) {
        preferences = ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addCache(String key, String value) {
        // A null value removes the key, and a later queryCache then returns def.
        preferences.edit().putString(key, value).apply();
    }

    public String queryCache(String key, String def) {
        return preferences.getString(key, def);
    }

    public void saveBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        // A key that was never saved reads as false.
        return preferences.getBoolean(key, false);
    }

    /**
     * Synchronized on the instance so all threads see one map; values are kept by reference, and a
     * repeated key replaces the old value.
     */
    public synchronized void saveBusinessDate(String key, Object value) {
        businessData.put(key, value);
    }

    public synchronized Object getBusinessDate(String key) {
        return businessData.get(key);
    }
}
