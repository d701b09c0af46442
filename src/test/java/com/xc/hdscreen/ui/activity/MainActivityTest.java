/*
 * Tests the main screen. The first test checks the application object, the menu fragment tagged
 * "menu" with its login prompt and version text, and that the preview page is visible at start.
 * The second taps each menu entry in turn and checks that only the matching tagged page is
 * visible, that the entry is highlighted and the drawer closed, and that the page title's left
 * button opens the drawer again.
 */
package com.xc.hdscreen.ui.activity;

import android.support.v4.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.ui.fragement.MainMenuFragment;
import com.xc.hdscreen.ui.views.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsOnTheMainScreenWithItsMenu() {
        // MyApplication.application must hold the same instance Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.application);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getMainLooper()).idle();

        Fragment menu = main.getSupportFragmentManager().findFragmentByTag("menu");
        assertTrue(menu instanceof MainMenuFragment);
        TextView userName = (TextView) menu.getView().findViewById(R.id.user_name);
        assertEquals(main.getString(R.string.please_login), userName.getText().toString());
        TextView version = (TextView) menu.getView().findViewById(R.id.version);
        // The version text is the version string formatted with "1.0".
        assertEquals(main.getString(R.string.version, "1.0"), version.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainac_prewvideo_fg").isVisible());
    }

    @Test
    public void theMenuSwitchesPagesAndEachPageOpensTheMenuAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(main);
        View menu = main.getSupportFragmentManager().findFragmentByTag("menu").getView();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // entries and tags are parallel arrays: entries[i] shows the page tagged tags[i].
        int[] entries = {R.id.playback, R.id.vr, R.id.dev_manager, R.id.serial_login, R.id.direct,
                R.id.img_manager, R.id.demo, R.id.prew_video};
        String[] tags = {"mainac_playback_manager_fg", "mainac_vr_manager_fg", "mainac_device_manager_fg",
                "mainac_snlofin_manager_fg", "mainac_direct_manager_fg", "mainac_image_manager_fg",
                "mainac_demo_manager_fg", "mainac_prewvideo_fg"};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            idle(main);
            for (String tag : tags) {
                Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
                // Each tag must be visible exactly when it belongs to the current entry. A page
                // that was never added counts as not visible.
                assertEquals(tag, tag.equals(tags[i]), page != null && page.isVisible());
            }
            // The selected entry's background must use the img_background colour.
            assertEquals(main.getResources().getColor(R.color.img_background),
                    ((ColorDrawable) menu.findViewById(entries[i]).getBackground()).getColor());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            findTitle(main.getSupportFragmentManager().findFragmentByTag(tags[i]).getView())
                    .findViewById(R.id.title_left).performClick();
            assertTrue(tags[i], drawer.isDrawerOpen(GravityCompat.START));
        }
        menu.findViewById(R.id.dataStatis).performClick();
        idle(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainac_prewvideo_fg").isVisible());
    }

    private static void idle(MainActivity main) {
        // Advances the main looper clock by 200 ms, so that delayed posts run and not only those
        // already due.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Depth-first search that returns the first TitleView found in pre-order, or null if the tree
     * has none.
     */
    private static TitleView findTitle(View v) {
        if (v instanceof TitleView) {
            return (TitleView) v;
        }
        // The instanceof test in the loop condition stops the search at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TitleView t = findTitle(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
