/*
 * Tracks the menu header through three steps: a logout with nobody signed in, a login, and a
 * confirmed logout. Login and user-info loading run through the account managers against the stub
 * server. The test waits on the "islogin" value kept by BitdogInterface and on the user-info
 * broadcast, then pauses and resumes the activity so the fragment rereads them. The logout popup
 * is held in a private field, which is read by reflection to reach its confirm button.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

    @Test
    public void theHeaderFollowsLoginAndLogout() throws Exception {
        TestServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MainMenuFragment fragment = (MainMenuFragment) main.getSupportFragmentManager().findFragmentByTag("menu");
        View menu = fragment.getView();
        TextView name = (TextView) menu.findViewById(R.id.user_name);

        menu.findViewById(R.id.logout).performClick();
        // With nobody signed in, logout only shows a toast and opens no popup.
        assertEquals(main.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());

        // Listening starts before the request so that the user-info broadcast cannot be missed.
        List<Intent> info = TestServer.listen("com.pellarel.freeip.getuserinfoaction");
        AccountManager.getInstance().loginAction("alice@mail.test", "alice123");
        TestServer.idleUntil(() -> "true".equals(BitdogInterface.getInstance().getData("islogin")));
        // The user info is requested only after the login flag reads "true", and the wait below
        // ends on its broadcast.
        UserControllerManager.getInstance().getUserInfoaction();
        TestServer.idleUntil(() -> !info.isEmpty());
        controller.pause().resume();
        assertEquals("Alice", name.getText().toString());
        menu.findViewById(R.id.head_img_layout).performClick();
        // Once signed in, the header opens the profile screen with the account's email instead of
        // an empty one.
        assertEquals("alice@mail.test", shadowOf(main).getNextStartedActivity().getStringExtra("email"));

        menu.findViewById(R.id.logout).performClick();
        Field f = MainMenuFragment.class.getDeclaredField("logoutDialog");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(fragment);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.sure_logout).performClick();
        assertFalse(popup.isShowing());
        // Confirming logout resets the header text and stores "false" in the login flag.
        assertEquals(main.getString(R.string.please_login), name.getText().toString());
        assertEquals("false", BitdogInterface.getInstance().getData("islogin"));
    }
}
