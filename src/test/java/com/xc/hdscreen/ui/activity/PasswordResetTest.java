/*
 * Walks the forgotten-password flow end to end. It starts with the email step on
 * ForgetPswActivity, moves to the new password and mailed code on FindPswLastActivity, and ends
 * with a login using the new password. Every step presses the same title-bar button through next
 * and checks the toast each rejected input produces, in the order the screens validate them. The
 * stub server issues the verification code and exposes it through lastCode, which lets the test
 * type both a wrong code and the right one.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.manage.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    private static void type(android.app.Activity ac, int id, String text) {
        ((EditText) ac.findViewById(id)).setText(text);
    }

    /**
     * A null toast skips the wait, for steps whose success the caller checks another way, such as
     * the screen finishing.
     */
    private static void next(android.app.Activity ac, String toast) throws Exception {
        ShadowToast.reset();
        ac.findViewById(R.id.title_right_text).performClick();
        if (toast != null) {
            TestServer.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void theMailedCodeSetsANewPasswordThatLogsIn() throws Exception {
        VendorServer server = TestServer.start();
        ForgetPswActivity forget = Robolectric.buildActivity(ForgetPswActivity.class).setup().get();
        // The checks run in this order: an empty field, an address with no dot after the @, an
        // address the server does not know, and finally a registered one.
        next(forget, forget.getString(R.string.mail_null));
        type(forget, R.id.input_email_find, "carol@mail");
        next(forget, forget.getString(R.string.mail_error));
        type(forget, R.id.input_email_find, "nobody@mail.test");
        next(forget, "this email is not registered");
        type(forget, R.id.input_email_find, "carol@mail.test");
        next(forget, null);
        TestServer.idleUntil(forget::isFinishing);
        Intent started = shadowOf(forget).getNextStartedActivity();
        assertEquals("carol@mail.test", started.getStringExtra("email"));

        FindPswLastActivity last = Robolectric.buildActivity(FindPswLastActivity.class, started).setup().get();
        // Right after the screen opens, the time_tv control is disabled.
        assertFalse(last.findViewById(R.id.time_tv).isEnabled());
        next(last, last.getString(R.string.psw_null));
        type(last, R.id.input_new_psw, "secret1");
        type(last, R.id.input_sure_psw, "secret2");
        next(last, last.getString(R.string.two_psw_same));
        type(last, R.id.input_new_psw, "short");
        type(last, R.id.input_sure_psw, "short");
        // "short" has five characters and is rejected, while the seven-character "secret1" below
        // passes the length check.
        next(last, last.getString(R.string.psw_short));
        type(last, R.id.input_new_psw, "secret1");
        type(last, R.id.input_sure_psw, "secret1");
        next(last, last.getString(R.string.yzm_null));
        // Picks a code that always differs from the one just issued: if the server sent 000000 the
        // test types 111111, and otherwise it types 000000.
        type(last, R.id.input_yzm, "000000".equals(server.lastCode("carol@mail.test")) ? "111111" : "000000");
        next(last, "wrong or expired verification code");
        type(last, R.id.input_yzm, server.lastCode("carol@mail.test"));
        next(last, "password changed, please log in");
        TestServer.idleUntil(last::isFinishing);

        // Listening starts before the login call so that the result broadcast cannot be missed. A
        // value of 200 in its result extra means the new password was accepted.
        List<Intent> login = TestServer.listen("com.pellarel.freeip.loginaction");
        AccountManager.getInstance().loginAction("carol@mail.test", "secret1");
        TestServer.idleUntil(() -> login.size() == 1);
        assertEquals(200, login.get(0).getIntExtra("com.pellarel.freeipresultKey", -1));
        // Also checks that the account requests made during the test went over TLS.
        TestServer.assertOverTls("as/account/.*");
    }
}
