/*
 * Static steps that device tests call in order; pick and credentials act on whatever popup or
 * dialog Robolectric recorded last, so each must come right after the action that opened it.
 */
package com.xc.hdscreen;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.ui.dialog.DeviceChannelOrDatePop;
import com.xc.hdscreen.utils.StringCache;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the device screens' tests share: logging in, picking in the chooser popup, filling the
 * device login dialog.
 */
public final class DeviceTests {
    private DeviceTests() {
    }

    public static void login(String user, String pwd) throws Exception {
        AccountManager.getInstance().loginAction(user, pwd);
        // Runs the main looper until the cached islogin flag is true; idleUntil fails the test if
        // that does not happen before its timeout.
        TestServer.idleUntil(() -> StringCache.getInstance().getBooleanPreference("islogin"));
    }

    /** Taps row position of the chooser popup the screen opened last. */
    public static void pick(Activity ac, int position) {
        ((DeviceChannelOrDatePop) shadowOf(ac.getApplication()).getLatestPopupWindow()).listener.onItemClick(position);
    }

    /** Types into the device login dialog shown last and taps its OK. */
    public static void credentials(String user, String pwd) {
        // getLatestDialog is whichever dialog opened last; if another one opened after the login
        // dialog, the casts or lookups below fail.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.account)).setText(user);
        ((EditText) d.findViewById(R.id.password)).setText(pwd);
        // performClick runs the OK button's listener directly on this thread.
        d.findViewById(R.id.complete).performClick();
    }

    public static String text(Activity ac, int id) {
        // Throws ClassCastException if id is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) ac.findViewById(id)).getText().toString();
    }
}
