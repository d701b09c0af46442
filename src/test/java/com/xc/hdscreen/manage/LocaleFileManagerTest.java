/*
 * Exercises the local file manager on the Robolectric file system, with native graphics so bitmaps
 * really encode and decode. The first test checks that every numbered folder exists and that a
 * colon-separated name maps to a picList subfolder. It then covers pixel and quality compression,
 * a camera shot saved as the user icon and shrunk, and the device picture cache through save,
 * lookup and delSDCache. The second test covers the application object's key-value store and how
 * exitOtherActivity and exit finish the activities that are open.
 */
package com.xc.hdscreen.manage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xc.hdscreen.Camera;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SummerTimeSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocaleFileManagerTest {

    @Test
    public void foldersPicturesCameraAndCaches() throws Exception {
        LocaleFileManager lfm = LocaleFileManager.getInstance();
        // Folder indexes are taken as consecutive from 0 through SD_CARD_POST_DIR; the path
        // doubles as the assert message, so a failure names the missing folder.
        for (int i = 0; i <= LocaleFileManager.SD_CARD_POST_DIR; i++) {
            assertTrue(lfm.getPath(i), new File(lfm.getPath(i)).isDirectory());
        }
        assertTrue(new File(lfm.getPath("AA:BB:CC")).isDirectory());
        // The colons are dropped from the name, so "AA:BB:CC" becomes the folder AABBCC.
        assertTrue(lfm.getPath("AA:BB:CC").endsWith("picList/AABBCC"));

        // A solid 800x600 source is large enough that the shrink to a width of at most 100 is a
        // real reduction.
        Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        File big = new File(lfm.getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH), "big.jpg");
        try (FileOutputStream fos = new FileOutputStream(big)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        File small = new File(lfm.getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH), "small.jpg");
        LocaleFileManager.compressImageByPixel(big.getPath(), 100, small.getPath());
        assertTrue(BitmapFactory.decodeFile(small.getPath()).getWidth() <= 100);
        final List<Integer> done = new ArrayList<>();
        // Quality compression reports through the handler on the main looper, and msg.what is
        // recorded so the test can compare it with CompressImgOK.
        LocaleFileManager.compressImageByQuality(bmp, new File(lfm.getPath(LocaleFileManager.SD_CARD_POST_DIR), "q.jpg").getPath(),
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        done.add(msg.what);
                    }
                });
        TestServer.idleUntil(() -> !done.isEmpty());
        assertEquals(LocaleFileManager.CompressImgOK, (int) done.get(0));

        // Camera.install runs before the capture is started, so that Camera.takePicture can answer
        // it with bmp.
        Camera.install();
        Activity ac = Robolectric.buildActivity(SummerTimeSetActivity.class).setup().get();
        lfm.openSystemCamearTake(ac, 9, LocaleFileManager.SD_CARD_USER_ICON_PATH);
        Camera.takePicture(ac, bmp);
        lfm.compressIcon();
        // compressIcon must have shrunk the captured 800-pixel-wide picture to a width of at most
        // 120.
        assertTrue(BitmapFactory.decodeFile(lfm.getIcon().getPath()).getWidth() <= 120);

        // The picture is saved as "1000100001.jpg" but looked up by the bare id; delSDCache then
        // removes it and the user icon along with it.
        lfm.savePic2DeviceCache(bmp, "1000100001.jpg");
        assertTrue(lfm.isHas("1000100001") != null);
        lfm.delSDCache();
        assertNull(lfm.isHas("1000100001"));
        assertFalse(lfm.getIcon().exists());
        // This call only has to finish without throwing when the icon file is gone.
        lfm.compressIcon(); // with no icon to shrink
        // The device picture folder must still exist after delSDCache, which emptied the cache.
        assertTrue(new File(lfm.getDevicePicCacheDir()).isDirectory());
    }

    @Test
    public void theApplicationKeepsDataAndItsOpenScreens() {
        MyApplication app = MyApplication.application;
        app.saveData("last", "1000100001");
        assertEquals("1000100001", app.getData("last"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SummerTimeSetActivity summer = Robolectric.buildActivity(SummerTimeSetActivity.class).setup().get();
        // exitOtherActivity finishes every open activity except the one passed in; exit then
        // finishes that one as well.
        app.exitOtherActivity(summer);
        assertTrue(main.isFinishing());
        assertFalse(summer.isFinishing());
        app.exit();
        assertTrue(summer.isFinishing());
    }
}
