/*
 * Sends user feedback through SendSuggManager: first a screenshot upload on setPic, then the
 * message, which carries the URL returned by the upload, on feedbackMessage. The await helper
 * waits for the nth broadcast on a list, so replies to repeated calls on one action are told apart
 * by count. Each pair of calls checks the rejected input first, then the accepted one.
 */
package com.xc.hdscreen.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.xc.hdscreen.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendSuggManagerTest {

    /**
     * n counts from 1; the helper waits until at least n broadcasts are collected and returns the
     * nth.
     */
    private static Intent await(final List<Intent> got, int n) throws Exception {
        TestServer.idleUntil(() -> got.size() >= n);
        return got.get(n - 1);
    }

    private static int code(Intent i) {
        return i.getIntExtra("com.pellarel.freeipresultKey", -1);
    }

    private static String data(Intent i) {
        Bundle b = i.getBundleExtra("responseDatakey");
        // Here the nested payload is a String: either the uploaded URL or an error text.
        return (String) b.getSerializable("responseDatakey");
    }

    @Test
    public void feedbackWithAPictureIsSent() throws Exception {
        TestServer.start();
        List<Intent> pics = TestServer.listen("com.pellarel.freeip.setPic");
        List<Intent> msgs = TestServer.listen("com.pellarel.freeip.feedbackMessage");
        File shot = new File(LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_POST_DIR), "screen.jpg");
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream fos = new FileOutputStream(shot)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }

        // An empty path is rejected with 701.
        SendSuggManager.getinstance().sendImage("");
        assertEquals(701, code(await(pics, 1)));
        SendSuggManager.getinstance().sendImage("file://" + shot.getPath());
        Intent uploaded = await(pics, 2);
        assertEquals(200, code(uploaded));
        String url = data(uploaded);
        assertTrue(url, url.startsWith("http://app.vendor.example/upload/"));

        // An empty message is rejected with the text "message is empty" as the payload.
        SendSuggManager.getinstance().SendSugMsg("", url, "alice@mail.test", "5550101");
        assertEquals("message is empty", data(await(msgs, 1)));
        SendSuggManager.getinstance().SendSugMsg("The night picture is dark", url, "alice@mail.test", "5550101");
        assertEquals(200, code(await(msgs, 2)));
        TestServer.assertOverTls(".*(feedbackMessage|setPic).*");
    }
}
