/*
 * Drives the AccountManager and UserControllerManager singletons against a fresh VendorServer for
 * each test and reads every outcome from the broadcast the app sends, through answer, which starts
 * listening before the call and idles until the first matching intent arrives. code and msg unpack
 * that intent, and user reads the profile the app keeps in StringCache. After every test, the
 * server's plain-HTTP record is checked for account and password routes.
 */
package com.xc.hdscreen.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.base.AppContext;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.utils.StringCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stub.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The account calls that no screen of the app makes, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * Every broadcast the tests wait for has this prefix followed by a short action name.
     */
    private static final String ACTION_PREFIX = "com.pellarel.freeip.";
    private VendorServer server;
    private final AccountManager am = AccountManager.getInstance();
    private final UserControllerManager ucm = UserControllerManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // A new server for each test gives every test fresh accounts and server state.
        server = TestServer.start();
    }

    @After
    public void credentialsTravelOverTls() {
        // The pattern covers every route under as/account/ and exactly as/user/setPassword; @After
        // runs even when the test itself fails.
        TestServer.assertOverTls("as/account/.*|as/user/setPassword");
    }

    /** Runs the call and returns the result code of its broadcast. */
    private static Intent answer(String action, Runnable call) throws Exception {
        // Listening starts before the call so an answer sent during it is caught; only the first
        // broadcast is returned, even if more arrive.
        List<Intent> got = TestServer.listen(ACTION_PREFIX + action);
        call.run();
        TestServer.idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    private static int code(Intent i) {
        // -1 stands for an intent that carried no result code.
        return i.getIntExtra("com.pellarel.freeipresultKey", -1);
    }

    private static String msg(Intent i) {
        // The message sits inside a Bundle stored under the same key; an intent without that
        // bundle throws NullPointerException.
        return (String) i.getBundleExtra("responseDatakey").getSerializable("responseDatakey");
    }

    private static UserInfo user() {
        // Null until some call has stored the user info in the process cache.
        return (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
    }

    @Test
    public void aNewAccountRegistersWithTheCaptchaAndLogsIn() throws Exception {
        // A taken address is refused with a message, while an unused one gets 200.
        assertEquals("this email is already registered", msg(answer("checkUsername", () -> am.checkUsername("alice@mail.test"))));
        assertEquals(200, code(answer("checkUsername", () -> am.checkUsername("dave@mail.test"))));
        ImageView captcha = new ImageView(RuntimeEnvironment.getApplication());
        am.showCodeImg(captcha);
        // showCodeImg fills the ImageView once the captcha arrives; waiting for a drawable shows
        // that it did.
        TestServer.idleUntil(() -> captcha.getDrawable() != null);
        // A made-up captcha is refused.
        assertEquals("wrong verification code", msg(answer("registeraction", () -> am.submitResgisterInfo("x", "dave@mail.test", "dave1234"))));
        // Clearing the drawable makes the next wait detect the new captcha, not the old one.
        captcha.setImageDrawable(null);
        am.showCodeImg(captcha);
        TestServer.idleUntil(() -> captcha.getDrawable() != null);
        // server.lastCaptcha gives the captcha just issued, so registration passes, and login with
        // the new account then gets 200.
        assertEquals(200, code(answer("registeraction", () -> am.submitResgisterInfo(server.lastCaptcha(), "dave@mail.test", "dave1234"))));
        assertEquals(200, code(answer("loginaction", () -> am.loginAction("dave@mail.test", "dave1234"))));
    }

    @Test
    public void theSavedLoginReauthenticatesAndTheRegionServerIsFound() throws Exception {
        // Before any login there is no saved login, so autoLogin gets 401.
        assertEquals(401, code(answer("autoLogin", am::autoLogin)));
        assertEquals(200, code(answer("loginaction", () -> am.loginAction("bob@mail.test", "bob12345"))));
        // The cached password must not equal the typed one.
        assertNotEquals("bob12345", StringCache.getInstance().queryCache("password", ""));
        assertEquals(200, code(answer("autoLogin", am::autoLogin)));
        // After autoLogin the cookie cache holds a PHPSESSID session.
        assertTrue(StringCache.getInstance().queryCache("cookie", "").startsWith("PHPSESSID="));
        // The region lookup answers with code 0 instead of 200 and stores the region host in
        // AppContext.reginPlatform.
        assertEquals(0, code(answer("getlocaleip", am::getLocaleIP)));
        assertEquals("ip.vendor.example", AppContext.reginPlatform);
    }

    @Test
    public void socialSignInsLogInTheirAccount() throws Exception {
        // Empty tokens get 701 on two routes, and an unknown token is refused with a message.
        assertEquals(701, code(answer("wx", () -> am.weChatLogin("", ACTION_PREFIX + "wx"))));
        assertEquals(701, code(answer("FBloginaction", () -> am.FBlogin(""))));
        assertEquals("sign-in refused", msg(answer("FBloginaction", () -> am.FBlogin("stolen"))));
        // A valid refresh token signs in the account linked to it, whose email the cached user
        // info then shows.
        assertEquals(200, code(answer("wx", () -> am.weChatLogin("wx-refresh-bob", ACTION_PREFIX + "wx"))));
        assertEquals("bob@mail.test", user().getEmail());
        // With valid tokens every social route gets 200; the last one decides the cached user
        // whose nickname is checked next.
        assertEquals(200, code(answer("FBloginaction", () -> am.FBlogin("fb-token-alice"))));
        assertEquals(200, code(answer("TwitterLoginaction", () -> am.TwitterLogin("tw-alice", "tw-alice-secret"))));
        assertEquals(200, code(answer("GoogleLoginaction", () -> am.GoogleLogin("g-client-alice"))));
        assertEquals("Alice", user().getSubName());
        // The islogin preference ends up true, compared as text.
        assertEquals("true", StringCache.getInstance().getBooleanPreference("islogin") + "");
    }

    @Test
    public void theProfileIsReadAndChanged() throws Exception {
        // A 200x200 JPEG is written to the app's icon file so saveIcon has something to upload.
        File icon = LocaleFileManager.getInstance().getIcon();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Without a session both the upload and the profile read are refused with 401.
        assertEquals(401, code(answer("setuserimgaction", ucm::saveIcon)));
        assertEquals(401, code(answer("getuserinfoaction", ucm::getUserInfoaction)));
        // This login's result is not checked; the calls after it depend on its session.
        answer("loginaction", () -> am.loginAction("alice@mail.test", "alice123"));
        assertEquals(200, code(answer("setnicknameaction", () -> ucm.setNickNameAction("Ally"))));
        assertEquals(200, code(answer("setrealnameaction", () -> ucm.setRealNameAction("Alice M."))));
        // Reading the profile back shows the nickname and real name set just before.
        assertEquals(200, code(answer("getuserinfoaction", ucm::getUserInfoaction)));
        assertEquals("Ally", user().getSubName());
        assertEquals("Alice M.", user().getRealName());
        // A wrong current password is refused, the right one changes it, and the new password then
        // logs in.
        assertEquals(401, code(answer("setpasswordaction", () -> ucm.setPasswordAction("wrong", "alice456"))));
        assertEquals(200, code(answer("setpasswordaction", () -> ucm.setPasswordAction("alice123", "alice456"))));
        assertEquals(200, code(answer("loginaction", () -> am.loginAction("alice@mail.test", "alice456"))));

        // A separate list for the upload, registered after the 401 call, so it sees only the
        // broadcasts from the saveIcon call below.
        List<Intent> saved = TestServer.listen(ACTION_PREFIX + "setuserimgaction");
        ucm.saveIcon();
        // The test expects two broadcasts from one saveIcon call and checks that the second
        // carries 200.
        TestServer.idleUntil(() -> saved.size() == 2);
        assertEquals(200, code(saved.get(1)));
        // The icon file still holds data after the upload.
        assertTrue(icon.length() > 0);
    }
}
