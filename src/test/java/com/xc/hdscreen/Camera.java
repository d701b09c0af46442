/*
 * Lets a test play the camera app: install registers MediaScanner under the media store authority,
 * whose call hands out content URIs and records in FILES the file path each one stands for.
 * takePicture then takes the last started capture intent, turns its output URI into a path through
 * FILES or reads the file path directly, writes a JPEG there and delivers RESULT_OK. install must
 * run before the activity asks for a URI, and calling it again clears earlier mappings.
 */
package com.xc.hdscreen;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's camera in tests: answers the picture request an activity started last. Also puts
 * in place the media store the platform asks to scan a file:// picture target before it leaves
 * the app (targetSdk < 30); the camera then writes to the file behind the content URI it gave.
 */
public final class Camera {
    private Camera() {
    }

    /**
     * Static, so the mappings outlive any one provider instance and install can reset them.
     */
    private static final Map<Uri, String> FILES = new HashMap<>();

    public static void install() {
        FILES.clear();
        // Registering under MediaStore.AUTHORITY sends the app's media store calls to
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // URIs are numbered by map size: the first call gets .../file/1 and the second
            // .../file/2; clearing FILES starts the count again.
            Uri uri = Uri.parse("content://media/external/file/" + (FILES.size() + 1));
            FILES.put(uri, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * Only call is needed; the other provider operations answer null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes the picture where the activity asked for it and returns RESULT_OK. */
    public static void takePicture(Activity ac, Bitmap picture) throws Exception {
        // Fails with NullPointerException if no activity was started; the assert then checks that
        // it was a capture request.
        Intent camera = shadowOf(ac).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content URI that MediaScanner did not hand out gives a null path, and opening the
        // stream then fails.
        String path = "content".equals(out.getScheme()) ? FILES.get(out) : out.getPath();
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // JPEG at quality 95.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        }
        // The result carries no data intent, as when a camera has written its picture to
        // EXTRA_OUTPUT.
        shadowOf(ac).receiveResult(camera, Activity.RESULT_OK, null);
    }
}
