/*
 * Robolectric test of DownloadHelp against TestServer: the update URL comes from a version query,
 * then one download runs to completion and a second is cancelled mid-way. Each outcome is read
 * from broadcasts that TestServer.listen collects under the APK action, whose int result extra is
 * 0 on success and 601 after a cancel. Success must also toast, start the package installer on the
 * saved file and leave it non-empty.
 */
package com.xc.hdscreen.utils;

import android.app.Application;
import android.content.Intent;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.bean.VersionBean;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.manage.TestDeviceControllerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.VendorServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelpTest {
    /**
     * Action under which DownloadHelp broadcasts each download's result; passed to downloadFile as
     * its fourth argument.
     */
    private static final String APK = "com.pellarel.freeip.getapkurlAction";

    private static int code(Intent i) {
        // Gives -1 when a broadcast lacks the result extra.
        return i.getIntExtra("com.pellarel.freeipresultKey", -1);
    }

    @Test
    public void theNewVersionDownloadsWithProgressAndInstallsOrIsCancelled() throws Exception {
        VendorServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> version = TestServer.listen("com.pellarel.freeip.version");
        final List<Intent> apk = TestServer.listen(APK);
        TestDeviceControllerManager.getInstance().actionUpdateVersion("com.pellarel.freeip.version");
        TestServer.idleUntil(() -> version.size() == 1);
        // The version reply carries a VersionBean whose URL serves the apk from the test server.
        String url = ((VersionBean) version.get(0).getBundleExtra("responseDatakey").getSerializable("responseDatakey")).getUrl();
        String dir = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_APP_UPGRADE_DIR);

        new DownloadHelp(app).downloadFile(url, dir, "carcam.apk", APK, 1);
        TestServer.idleUntil(() -> apk.size() == 1);
        assertEquals(0, code(apk.get(0)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.downloading)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.down_ok)));
        // After a successful download the app starts an ACTION_VIEW intent with the
        // package-archive type on the saved file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(dir, "carcam.apk").getPath(), install.getData().getPath());
        assertTrue(new File(dir, "carcam.apk").length() > 0);

        // The server answers nothing while its lock is held: the tap on the notification comes mid-download.
        Field api = VendorServer.class.getDeclaredField("api");
        api.setAccessible(true);
        // The wait must stay inside the synchronized block; outside it the server could answer
        // before the cancel takes effect.
        synchronized (api.get(server)) {
            new DownloadHelp(app).downloadFile(url, dir, "again.apk", APK, 2);
            app.sendBroadcast(new Intent("downloadhelp.cancledownload"));
            TestServer.idleUntil(() -> apk.size() == 2);
        }
        // A cancel reports 601, toasts down_fail and removes the partial file.
        assertEquals(601, code(apk.get(1)));
        assertEquals(app.getString(R.string.down_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "again.apk").exists());
    }
}
