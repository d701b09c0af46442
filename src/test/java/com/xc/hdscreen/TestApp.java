/*
 * Resets two private static fields of Glide's ViewTarget by reflection, then runs the normal
 * application startup.
 */
package com.xc.hdscreen;

import com.bumptech.glide.request.target.ViewTarget;
import com.xc.hdscreen.base.MyApplication;

import java.lang.reflect.Field;

/**
 * MyApplication as each test's fresh process: Robolectric builds a new application per test but
 * keeps library statics, so Glide's one-time view tag is cleared before MyApplication sets it.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        try {
            // Both fields are looked up by name on ViewTarget itself.
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field f = ViewTarget.class.getDeclaredField(name);
                f.setAccessible(true);
                // tagId goes back to null and isTagUsedAtLeastOnce to false, the state of a class
                // that has never been used.
                f.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            // If either field cannot be found or set, startup fails rather than going on with the
            // old values.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
