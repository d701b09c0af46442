/*
 * Drives the sign-in screen under Robolectric against a local stub server that setUp starts fresh
 * for each test. Each test builds the screen with an email extra and fills the user and password
 * fields through login. It then waits on the main looper for either the screen to close or a given
 * toast. An empty email opens the login form and a non-empty one opens the profile view, so a test
 * must log in through one instance before it opens the profile for that account.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    private static MineActivity mine(String email) {
        // setup() runs create, start and resume, so the views are laid out and can be clicked
        // right away.
        return Robolectric.buildActivity(MineActivity.class, new Intent().putExtra("email", email)).setup().get();
    }

    /**
     * A null toast means success is expected, so the wait ends when the screen finishes. Otherwise
     * the wait ends when the newest toast exactly matches the given text.
     */
    private static void login(final MineActivity mine, String user, String pwd, final String toast) throws Exception {
        ((EditText) mine.findViewById(R.id.login_user)).setText(user);
        ((EditText) mine.findViewById(R.id.login_pwd)).setText(pwd);
        // Cleared first so that a toast left from an earlier call with the same text cannot end
        // the wait early.
        ShadowToast.reset();
        mine.findViewById(R.id.login_btn).performClick();
        TestServer.idleUntil(() -> toast == null ? mine.isFinishing() : toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginFromTheMenuHeaderShowsTheUserInTheMenu() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View menu = main.getSupportFragmentManager().findFragmentByTag("menu").getView();
        menu.findViewById(R.id.head_img_layout).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), started.getComponent().getClassName());
        // With nobody signed in, the header passes an empty email, which is what makes the started
        // screen show its login form below.
        assertEquals("", started.getStringExtra("email"));

        MineActivity mine = Robolectric.buildActivity(MineActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.login_layout).getVisibility());
        login(mine, "alice@mail.test", "alice123", null);

        // The menu rereads the user on resume, so the name only appears after this pause and
        // resume cycle.
        controller.pause().resume();
        assertEquals("Alice", ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void loginChecksShowTheirMessages() throws Exception {
        MineActivity mine = mine("");
        login(mine, "", "alice123", mine.getString(R.string.login_empty));
        login(mine, "alice@mail.test", "wrong-password", "wrong user name or password");
        // With the stub server gone, the same valid credentials now produce the generic error
        // toast instead of closing the screen.
        server.stop();
        login(mine, "alice@mail.test", "alice123", mine.getString(R.string.system_error));
        assertTrue(!mine.isFinishing());
    }

    @Test
    public void loggedInTheScreenShowsTheAccountsProfile() throws Exception {
        login(mine(""), "bob@mail.test", "bob12345", null);
        final MineActivity mine = mine("bob@mail.test");
        assertEquals(View.GONE, mine.findViewById(R.id.login_layout).getVisibility());
        final TextView realName = (TextView) mine.findViewById(R.id.info_real_name);
        // The real name arrives from the server after the screen opens, so the test polls for it
        // instead of reading it once.
        TestServer.idleUntil(() -> "Bob Stone".equals(realName.getText().toString()));
        assertEquals("bob@mail.test", ((TextView) mine.findViewById(R.id.info_email)).getText().toString());
    }
}
