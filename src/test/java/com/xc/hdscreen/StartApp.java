/*
 * Records one app state as text and picture: it starts TestServer, logs in and waits for the login
 * and user info broadcasts if asked, builds MainActivity, then opens a page and the menu, idling
 * the looper after each step so background work lands before the next. printTexts walks the decor
 * view depth-first for visible text, and the same view is drawn into a bitmap saved as PNG. NATIVE
 * graphics mode makes the drawing produce real pixels, and the qualifiers fix a 360x640 dp screen
 * at xxhdpi.
 */
package com.xc.hdscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the vendor server stand-in as
 * the app's proxy, MyApplication and MainActivity under Robolectric, logs in when -Duser and
 * -Dpassword are given, opens the page given by -Dpage (a menu tag) and the menu when
 * -Dmenu=true, prints the visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starting the server first means every request the app makes below goes through it.
        TestServer.start();
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            // Receivers are registered before loginAction, so a broadcast sent during that call is
            // not missed.
            List<Intent> info = TestServer.listen("com.pellarel.freeip.getuserinfoaction");
            List<Intent> login = TestServer.listen("com.pellarel.freeip.loginaction");
            AccountManager.getInstance().loginAction(user, System.getProperty("password", ""));
            // Waits for any login broadcast, success or not; its result code is never checked.
            TestServer.idleUntil(() -> !login.isEmpty());
            // User info is requested only after login has answered.
            UserControllerManager.getInstance().getUserInfoaction();
            TestServer.idleUntil(() -> !info.isEmpty());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives MainActivity's startup work time to finish before the page is changed or read.
        idle(main);
        String page = System.getProperty("page", "");
        if (!page.isEmpty()) {
            main.showFragment(page);
            idle(main);
        }
        if (Boolean.getBoolean("menu")) {
            main.openMenu();
            idle(main);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("=== visible texts ===");
        printTexts(root);
        // xxhdpi is three pixels per dp, so the 360x640 dp screen gives a bitmap of about
        // 1080x1920.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File out = new File("target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("=== screenshot: " + out.getAbsolutePath());
    }

    private static void idle(Activity ac) throws InterruptedException {
        // Twenty rounds of 100 ms looper time plus 50 ms of real sleep give background threads
        // about one second of wall time to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(ac.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View v) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are skipped; texts print in tree order, a parent before its children.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
