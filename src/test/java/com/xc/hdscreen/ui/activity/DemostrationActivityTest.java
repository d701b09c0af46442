/*
 * Drives the demo playback screen under Robolectric against a local test server started through
 * TestServer. Each test opens the screen with an intent carrying a device name and a VR flag, taps
 * views by id, runs the main looper, and polls with idleUntil until the video container shows the
 * expected player or the closed state. Every helper reads the activity and container that open
 * stores, so open must run before any of them. The tests cover the plain player, the fisheye
 * renderer's modes, and a connect that fails.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.opengles.GLFrameSurface;
import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.view.GLPlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.server.VendorServer;

import static com.xc.hdscreen.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemostrationActivityTest {

    /**
     * Screen under test. It is set by open and read by every helper, so it holds the screen from
     * the latest open call.
     */
    private DemostrationActivity ac;
    /**
     * Container the screen puts its video view into. An empty container is one of the four
     * conditions that closed() checks.
     */
    private FrameLayout surface;

    /**
     * Builds the screen through the full create, start and resume cycle. The "deviceString" extra
     * becomes the title, and with "isVR" set to true the tests expect a GLFrameSurface instead of
     * a GLPlayView.
     */
    private void open(String name, boolean vr) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DemostrationActivity.class)
                .putExtra("deviceString", name).putExtra("isVR", vr);
        ac = Robolectric.buildActivity(DemostrationActivity.class, i).setup().get();
        surface = (FrameLayout) ac.findViewById(R.id.surfaceParent);
    }

    /**
     * Idling the main looper after the click runs the work the click posted, so the next assertion
     * sees its effects.
     */
    private void click(int id) throws Exception {
        ac.findViewById(id).performClick();
        shadowOf(ac.getMainLooper()).idle();
    }

    /** Taps close / reconnect after the screen's 1 s debounce. */
    private void closeOrReconnect() throws Exception {
        // Waits 1100 ms so the tap falls 100 ms past the 1 s window. A tap inside the window would
        // be ignored and the following assertion would fail.
        Thread.sleep(1100);
        click(R.id.close_vr);
    }

    private String text(int id) {
        return ((TextView) ac.findViewById(id)).getText().toString();
    }

    /**
     * Holds only when the container has exactly one child, that child is a GLPlayView, and its
     * playerId matches. The tests expect 1 after choosing bd_resolution and 2 after hd_resolution.
     */
    private boolean plays(int playerId) {
        return surface.getChildCount() == 1 && surface.getChildAt(0) instanceof GLPlayView
                && ((GLPlayView) surface.getChildAt(0)).playerId == playerId;
    }

    /**
     * The closed state: no video child, the play button shown, the progress bar gone, and the
     * close button relabelled as reconnect. That label is why a second closeOrReconnect tap
     * reconnects.
     */
    private boolean closed() {
        return surface.getChildCount() == 0 && ac.findViewById(R.id.playDevice).getVisibility() == View.VISIBLE
                && ac.findViewById(R.id.vrprogress).getVisibility() == View.GONE
                && text(R.id.close_vr).equals(ac.getString(R.string.single_reconnection));
    }

    /**
     * Uses the same 1100 ms wait before tapping flunt, then clicks the chosen entry in the most
     * recently shown popup. The caller checks the button label afterwards.
     */
    private void pickStream(int id) throws Exception {
        Thread.sleep(1100);
        click(R.id.flunt);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(id).performClick();
    }

    @Test
    public void plainDevicePlaysSwitchesStreamClosesReconnectsCountsDownAndLeaves() throws Exception {
        TestServer.start();
        open("Demo Lobby", false);
        assertEquals("Demo Lobby", text(R.id.title_text));
        // Polls because the player appears only after the connection to the test server completes.
        idleUntil(() -> plays(1));
        assertEquals(View.GONE, ac.findViewById(R.id.vrprogress).getVisibility());

        click(R.id.ptz_demo);
        assertEquals(ac.getString(R.string.demo_inoperable), ShadowToast.getTextOfLatestToast());

        pickStream(R.id.hd_resolution);
        assertEquals(ac.getString(R.string.hd_text), text(R.id.flunt));
        idleUntil(() -> plays(2));
        pickStream(R.id.bd_resolution);
        assertEquals(ac.getString(R.string.bd_text), text(R.id.flunt));
        idleUntil(() -> plays(1));

        // The first tap closes the video. The second tap, on the relabelled button, reconnects on
        // stream 1.
        closeOrReconnect();
        assertTrue(closed());
        closeOrReconnect();
        idleUntil(() -> plays(1));

        // after a while of play the idle prompt counts down every 2 s; confirming closes the video
        shadowOf(ac.getMainLooper()).idleFor(Duration.ofMillis(FrameLayoutScreenView.IDLE_MS));
        final Dialog prompt = ShadowDialog.getLatestDialog();
        final TextView content = (TextView) prompt.findViewById(R.id.dialog_content);
        // Waits until the prompt text equals the "after" string formatted with 59.
        idleUntil(() -> ac.getString(R.string.after, 59).equals(content.getText().toString()));
        prompt.findViewById(R.id.dialog_submit).performClick();
        shadowOf(ac.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue(closed());

        ac.findViewById(R.id.title_left).performClick();
        assertTrue(ac.isFinishing());
    }

    @Test
    public void vrDeviceSwitchesModesRowsAndCarouselAndStartsAgainInTheDefaultMode() throws Exception {
        TestServer.start();
        open("Demo Fisheye", true);
        // In VR mode the renderer and the GLFrameSurface appear asynchronously, so both are polled
        // for before the mode buttons are used.
        idleUntil(() -> ac.mFrameRender != null && surface.getChildAt(0) instanceof GLFrameSurface);
        GLFrameSurface gl = (GLFrameSurface) surface.getChildAt(0);

        // Each assertMode pair is (displayMode, eyeMode). Here thang1 gives (0, 3) and sets the
        // vertical angle to 90.
        click(R.id.thang1);
        assertMode(0, 3);
        assertEquals(90f, ac.mFrameRender.vDegrees, 0f);
        click(R.id.thang3);
        assertMode(3, 0);
        click(R.id.thang4);
        assertMode(0, 2);
        // isRun follows the carousel. It runs in mode (0, 2), each carousel tap toggles it, and
        // switching to thang6 stops it.
        assertTrue(gl.isRun);
        assertEquals(View.VISIBLE, ac.findViewById(R.id.carousel).getVisibility());
        click(R.id.carousel);
        assertFalse(gl.isRun);
        click(R.id.carousel);
        assertTrue(gl.isRun);
        click(R.id.thang6);
        assertMode(5, 0);
        assertFalse(gl.isRun);
        // status2 shows the side row and switches to mode 6. status1 shows the top row again and
        // returns to mode 0.
        click(R.id.status2);
        assertEquals(View.VISIBLE, ac.findViewById(R.id.side_hang).getVisibility());
        assertMode(6, 0);
        click(R.id.shang2);
        assertMode(7, 0);
        click(R.id.status1);
        assertEquals(View.VISIBLE, ac.findViewById(R.id.top_hang).getVisibility());
        assertMode(0, 0);
        click(R.id.thang5);
        assertMode(4, 0);

        closeOrReconnect();
        assertTrue(closed());
        closeOrReconnect();
        // After reconnecting, the renderer is polled for again, and thang5 must still give (4, 0)
        // on it.
        idleUntil(() -> ac.mFrameRender != null);
        click(R.id.thang5);
        assertMode(4, 0);
    }

    /**
     * Reads the renderer's fields directly, so mFrameRender must already be non-null.
     */
    private void assertMode(int displayMode, int eyeMode) {
        assertEquals(displayMode, ac.mFrameRender.displayMode);
        assertEquals(eyeMode, ac.mFrameRender.eyeMode);
    }

    @Test
    public void unreachableServerAndAStreamThatFailsToOpenEndTheConnect() throws Exception {
        // Starting and then stopping the server leaves nothing to connect to, so the first
        // automatic connect must end in the closed state.
        TestServer.start().stop();
        open("Demo Lobby", false);
        idleUntil(this::closed);

        VendorServer server = TestServer.start();
        click(R.id.playDevice);
        // Reads the private handler by reflection. The test sleeps in real time until a message
        // with what 200 is queued, then stops the server so that the step fails and the screen
        // must close.
        Field f = DemostrationActivity.class.getDeclaredField("handler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(ac);
        while (!handler.hasMessages(200)) {
            Thread.sleep(10);
        }
        server.stop();
        idleUntil(this::closed);
    }
}
