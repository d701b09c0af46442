/*
 * Robolectric tests drive MainActivity's video pages (live preview, playback, serial-number login,
 * VR list and image manager) against TestServer and the DeviceWorld device stubs, signed in as
 * alice before every test. main() shows a page by its fragment tag, view() finds a widget inside
 * that page, and pick() drives the ChooseDeviceActivity round trip by hand and feeds its result
 * back to the page. Asynchronous server and device work is awaited with TestServer.idleUntil
 * polling a condition. Timed page behaviour is advanced with the main looper's idleFor, or with
 * real sleeps where the code waits on wall-clock time.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.ui.activity.ChooseDeviceActivity;
import com.xc.hdscreen.ui.activity.ImageBrowseActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stub.device.DeviceWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPagesTest {
    /** Rows of alice's devices in the chooser: Front door, Garden 360, Warehouse NVR channels 1 to 4, ... */
    private static final int FRONT_DOOR = 0, NVR_DOCK = 3;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The listener is registered before loginAction so the login broadcast cannot arrive
        // unseen; the wait ends once it has been collected.
        List<Intent> login = TestServer.listen("com.pellarel.freeip.loginaction");
        AccountManager.getInstance().loginAction("alice@mail.test", "alice123");
        TestServer.idleUntil(() -> !login.isEmpty());
    }

    private static MainActivity main(String page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(page);
        // Draining the main looper lets the fragment transaction run, so the page's view exists
        // before view() looks inside it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View view(MainActivity main, String page, int id) {
        // findFragmentByTag gives null for a page that was never shown, so this throws
        // NullPointerException in that case.
        return main.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(id);
    }

    private static String text(View v) {
        // Pane children and buttons are all read through this cast; a view that is not a TextView
        // throws ClassCastException.
        return ((TextView) v).getText().toString();
    }

    /** Taps the "+" of pane pos, checks the chooser's rows and returns its result to the page. */
    private static void pick(MainActivity main, FrameLayoutScreenView panes, int pos, int... rows) throws Exception {
        panes.getChildAt(pos).performClick();
        // The pane's tap must have started the chooser for a result; the intent is kept because
        // receiveResult below pairs the result with it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseDeviceActivity.class.getName(), started.intent.getComponent().getClassName());
        // The chooser is built from that same intent, so it receives whatever the page put in its
        // request.
        ChooseDeviceActivity chooser = Robolectric.buildActivity(ChooseDeviceActivity.class, started.intent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.choose_list);
        // The device rows load asynchronously; waiting until the list is longer than NVR_DOCK
        // means every row a test passes exists before it is checked.
        TestServer.idleUntil(() -> list.getCount() > NVR_DOCK);
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        // title_right_text confirms the selection and sets the chooser's result; receiveResult
        // then hands the code and data to main as the system would on return.
        chooser.findViewById(R.id.title_right_text).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static boolean shows(FrameLayoutScreenView panes, int pos, int state) {
        // A substring test: the pane's text carries the device label and the status string, so for
        // example shows(panes, 0, R.string.video_playing) is true once pane 0 reports playing.
        return text(panes.getChildAt(pos)).contains(panes.getContext().getString(state));
    }

    @Test
    public void previewPlaysPickedDevicesAndItsButtonsWorkOnTheSelectedPane() throws Exception {
        String page = "mainac_prewvideo_fg";
        MainActivity main = main(page);
        FrameLayoutScreenView panes = (FrameLayoutScreenView) view(main, page, R.id.screen_frame);
        // Before any pick the page indicator reads page 1 of 4.
        assertEquals("1/4", text(view(main, page, R.id.page)));
        // actions on an empty pane do nothing
        view(main, page, R.id.video_prew).performClick();
        view(main, page, R.id.mute_prew).performClick();
        // Record and mute clicks on an empty pane must leave both recording and voice off.
        assertFalse(panes.isRecording() || panes.isOpeningVoice());

        // Two rows picked from pane 0 fill pane 0 with Front door and pane 1 with the NVR dock, as
        // the label check below confirms.
        pick(main, panes, 0, FRONT_DOOR, NVR_DOCK);
        TestServer.idleUntil(() -> shows(panes, 0, R.string.video_playing) && shows(panes, 1, R.string.video_playing));
        assertTrue(text(panes.getChildAt(1)).startsWith("Warehouse NVR Dock"));

        // Tapping pane 1 selects it, so the toolbar clicks that follow act on the NVR pane.
        panes.getChildAt(1).performClick();
        view(main, page, R.id.video_prew).performClick();
        view(main, page, R.id.mute_prew).performClick();
        view(main, page, R.id.ptz_prew).performClick();
        // While recording and PTZ are on, the selected pane's label ends with the REC and PTZ
        // tags.
        assertTrue(panes.isRecording() && panes.isOpeningVoice() && text(panes.getChildAt(1)).endsWith("REC PTZ"));
        // Over a second of real time separates starting the recording, taking the snapshot and
        // stopping the recording.
        Thread.sleep(1100);
        view(main, page, R.id.screen_prew).performClick();
        Thread.sleep(1100);
        view(main, page, R.id.video_prew).performClick();
        assertFalse(panes.isRecording());
        // The folder for 4000100001 must then hold exactly two files, the snapshot and the
        // recording, which the image manager lists at the end.
        String[] saved = new File(LocaleFileManager.getInstance().getPath("4000100001")).list();
        assertEquals(2, saved.length);

        // the stream popup (an NVR in a split shows none)
        panes.getChildAt(0).performClick();
        // With Front door selected, flunt opens the stream popup; choosing bd_resolution must turn
        // flunt's label into bd_text once the stream has switched.
        view(main, page, R.id.flunt).performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bd_resolution).performClick();
        TestServer.idleUntil(() -> main.getString(R.string.bd_text).equals(text(view(main, page, R.id.flunt))));

        panes.getChildAt(1).performClick();
        // Closing acts only on the selected pane 1, so pane 0 keeps playing and the close button
        // changes to single_reconnection.
        view(main, page, R.id.close_prew).performClick();
        assertTrue(shows(panes, 1, R.string.video_closed) && shows(panes, 0, R.string.video_playing));
        assertEquals(main.getString(R.string.single_reconnection), text(view(main, page, R.id.close_prew)));

        // after a while of play the page offers to close everything
        Dialog prompt = idlePrompt(main);
        // Submitting the prompt stops every pane.
        prompt.findViewById(R.id.dialog_submit).performClick();
        assertFalse(panes.isPlaying());

        // the panes come back with the app
        MainActivity again = main(page);
        FrameLayoutScreenView restored = (FrameLayoutScreenView) view(again, page, R.id.screen_frame);
        // A fresh MainActivity brings both devices back into panes 0 and 1 and plays them again.
        TestServer.idleUntil(() -> shows(restored, 0, R.string.video_playing) && shows(restored, 1, R.string.video_playing));

        // in one pane, a swipe turns to the next device and taps no pane
        view(again, page, R.id.one_screen).performClick();
        // Idling after one_screen lays the view out, so getWidth and getHeight are not zero for
        // the swipe.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float y = restored.getHeight() / 2f;
        // A right-to-left swipe at mid-height, from 80 percent to 20 percent of the width over 40
        // ms, must move to screen position 1 and play that device rather than count as a tap.
        restored.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, restored.getWidth() * 0.8f, y, 0));
        restored.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, restored.getWidth() * 0.5f, y, 0));
        restored.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, restored.getWidth() * 0.2f, y, 0));
        TestServer.idleUntil(() -> shows(restored, 1, R.string.video_playing));
        assertEquals(1, restored.getmScreenPosition());

        // the image manager lists the snapshot and the recording; a tap on the snapshot browses it
        again.showFragment("mainac_image_manager_fg");
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = (ListView) view(again, "mainac_image_manager_fg", R.id.page_list);
        assertEquals(2, files.getCount());
        // The order of the two rows is not fixed, so the snapshot's row is found by its .jpg
        // ending.
        int picture = files.getAdapter().getItem(0).toString().endsWith(".jpg") ? 0 : 1;
        files.performItemClick(null, picture, 0);
        Intent browse = shadowOf(again).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The browser gets the image paths in the urls string-list extra, the tapped snapshot
        // first.
        assertTrue(browse.getStringArrayListExtra("urls").get(0).endsWith(".jpg"));
    }

    /** After a while of play the page asks to close; asked again, it keeps one countdown (one 2 s tick, one off). */
    private static Dialog idlePrompt(MainActivity main) throws Exception {
        // Five minutes of looper time let the play timer run out and show the prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The broadcast asks for the prompt again while it is already showing.
        main.sendBroadcast(new Intent("com.videoplay.action"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // The 3 s real sleep covers exactly one 2 s tick, so a single countdown is one off and
        // reads R.string.after with 59; a second countdown would have taken more off.
        assertEquals(main.getString(R.string.after, 59), text(prompt.findViewById(R.id.dialog_content)));
        return prompt;
    }

    @Test
    public void aChangedDeviceLoginAsksForTheNewOneAndThenPlays() throws Exception {
        // Changing the device's local password before the pick makes the stored login for
        // 1000100001 fail, so playing it brings up the credential dialog.
        DeviceWorld.current().setLocalPassword("1000100001", "changed9");
        String page = "mainac_prewvideo_fg";
        MainActivity main = main(page);
        FrameLayoutScreenView panes = (FrameLayoutScreenView) view(main, page, R.id.screen_frame);
        pick(main, panes, 0, FRONT_DOOR);
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog title names the device and its serial through changed_account_dialog.
        assertEquals(main.getString(R.string.changed_account_dialog, "Front door", "1000100001"), text(ask.findViewById(R.id.title)));
        // The pane stays closed while the dialog waits for credentials.
        assertTrue(shows(panes, 0, R.string.video_closed));

        // Empty fields are refused in order, account before password, each with its own toast.
        ask.findViewById(R.id.complete).performClick();
        assertEquals(main.getString(R.string.account_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.account)).setText("admin");
        ask.findViewById(R.id.complete).performClick();
        assertEquals(main.getString(R.string.password_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.password)).setText("changed9");
        ask.findViewById(R.id.complete).performClick();
        // With the right password the pane plays and action_success is shown.
        TestServer.idleUntil(() -> shows(panes, 0, R.string.video_playing));
        assertEquals(main.getString(R.string.action_success), ShadowToast.getTextOfLatestToast());
        // The new credentials must have been checked at as/device/checkDeviceLocalUserPwd over
        // TLS.
        TestServer.assertOverTls("as/device/checkDeviceLocalUserPwd");
    }

    @Test
    public void playbackShowsTheDaysRecordingsAndSeeks() throws Exception {
        String page = "mainac_playback_manager_fg";
        MainActivity main = main(page);
        // On the playback page the panes sit in back_screen_layout rather than screen_frame.
        FrameLayoutScreenView panes = (FrameLayoutScreenView) view(main, page, R.id.back_screen_layout);
        pick(main, panes, 0, NVR_DOCK);
        // A non-null record list means the first record query has been answered.
        TestServer.idleUntil(() -> panes.getChooseBackplayRecordTime() != null);

        // yesterday: the picker keeps the time of day
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The calendar icon in the playback title opens the date picker.
        view(main, page, R.id.playback_title).findViewById(R.id.title_right_img).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the date changes, so the time of day that Calendar.getInstance gave carries over.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs playback, the play time and the first record all on the chosen day, so
        // the previous day's list cannot satisfy it.
        TestServer.idleUntil(() -> panes.isChoosePlaying() && panes.getBackPlayNowTime().get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)
                && !panes.getChooseBackplayRecordTime().isEmpty()
                && panes.getChooseBackplayRecordTime().get(0).startTime.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH));
        List<TVideoFile> records = panes.getChooseBackplayRecordTime();
        // The NVR dock is expected to report 12 recordings for that day.
        assertEquals(12, records.size());
        // Playback starts at the first recording's start time, within 2000 ms.
        assertEquals(records.get(0).startTime.getTimeInMillis(), panes.getBackPlayNowTime().getTimeInMillis(), 2000);

        // a drag on the timebar seeks to where it stops (the next recording when that is a gap)
        View bar = view(main, page, R.id.scalePanel);
        long t = SystemClock.uptimeMillis();
        // The drag runs from 90 percent to 30 percent of the bar's width at y 5; current_time_tv
        // then shows the time where it stopped, parsed below as the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.9f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.3f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, bar.getWidth() * 0.3f, 5, 0));
        long to = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(view(main, page, R.id.current_time_tv))).getTime();
        long played = records.get(0).startTime.getTimeInMillis();
        // Playback may land later than the target when the target falls in a gap, so the wait uses
        // at least rather than equal.
        TestServer.idleUntil(() -> panes.isChoosePlaying() && panes.getBackPlayNowTime().getTimeInMillis() >= to);
        long now = panes.getBackPlayNowTime().getTimeInMillis();
        boolean inRecording = false;
        for (TVideoFile f : records) {
            // now counts as inside a recording when it lies in the half-open span from startTime
            // to endTime of any record.
            inRecording |= f.startTime.getTimeInMillis() <= now && now < f.endTime.getTimeInMillis();
        }
        // The seek must have moved more than an hour past the first recording's start and landed
        // inside some recording.
        assertTrue(to > played + 3600 * 1000L && inRecording);

        view(main, page, R.id.switch_playback).performClick();
        // switch_playback drops to a single pane and relabels itself multi.
        assertEquals(1, panes.getScreenSize());
        assertEquals(main.getString(R.string.multi), text(view(main, page, R.id.switch_playback)));
        // Here the idle prompt is dismissed with cancel instead of submit.
        idlePrompt(main).findViewById(R.id.dialog_cancel).performClick();
    }

    private static SNLoginActivity single(Intent started) throws Exception {
        // The started intent must target SNLoginActivity; the activity is then built from that
        // same intent.
        assertEquals(SNLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SNLoginActivity.class, started).setup().get();
    }

    private static FrameLayoutScreenView panes(SNLoginActivity sn, String tag, int id) throws Exception {
        // The single-device screen adds its fragment asynchronously, so the wait for the tag comes
        // before reading the pane container.
        TestServer.idleUntil(() -> sn.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (FrameLayoutScreenView) sn.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    @Test
    public void serialNumberLoginPlaysTheDeviceAndSwitchesToItsPlayback() throws Exception {
        String page = "mainac_snlofin_manager_fg";
        MainActivity main = main(page);
        // Each step fills one more field: serial, then account, then password; only the fourth has
        // all three.
        String[][] steps = {{"", "", ""}, {"1000100001", "", ""}, {"1000100001", "admin", ""}, {"1000100001", "admin", "front123"}};
        int[] toasts = {R.string.video_sn_id_empty, R.string.account_is_null, R.string.password_is_null};
        for (int i = 0; i < steps.length; i++) {
            ((EditText) view(main, page, R.id.sn_device_id)).setText(steps[i][0]);
            ((EditText) view(main, page, R.id.sn_user)).setText(steps[i][1]);
            ((EditText) view(main, page, R.id.sn_password)).setText(steps[i][2]);
            view(main, page, R.id.sn_login).performClick();
            // The fourth step has no toast to check; it must start SNLoginActivity instead.
            if (i < toasts.length) {
                assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            }
        }
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        SNLoginActivity sn = single(shadowOf(main).getNextStartedActivity());
        FrameLayoutScreenView live = panes(sn, "preview_fg_tag", R.id.screen_frame);
        TestServer.idleUntil(() -> shows(live, 0, R.string.video_playing));

        sn.findViewById(R.id.title_right_img).performClick();
        // 300 ms of looper time let the switch from preview to playback finish before the playback
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        FrameLayoutScreenView recorded = panes(sn, "play_back_fg_tag", R.id.back_screen_layout);
        TestServer.idleUntil(() -> recorded.getChooseBackplayRecordTime() != null);
        // one device's playback has no "+" to the account's devices
        assertEquals("", text(recorded.getChildAt(1)));
        // Clearing earlier starts makes the null check below depend on this tap alone.
        shadowOf(sn).clearNextStartedActivities();
        recorded.getChildAt(1).performClick();
        assertNull(shadowOf(sn).getNextStartedActivity());

        // a wrong device password ends the single-device screen
        ((EditText) view(main, page, R.id.sn_password)).setText("wrong");
        view(main, page, R.id.sn_login).performClick();
        TestServer.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        SNLoginActivity wrong = single(shadowOf(main).getNextStartedActivity());
        // With the wrong password SNLoginActivity still starts, then finishes itself and shows
        // username_error.
        TestServer.idleUntil(wrong::isFinishing);
        assertEquals(main.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vrPageListsTheVrDevicesAndATapPlaysOne() throws Exception {
        String page = "mainac_vr_manager_fg";
        MainActivity main = main(page);
        ListView list = (ListView) view(main, page, R.id.page_list);
        // Of alice's devices only Garden 360 appears, so the list has exactly one row, labelled
        // with name and serial.
        TestServer.idleUntil(() -> list.getCount() == 1);
        assertEquals("Garden 360 (1000100002)", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // The tap opens SNLoginActivity, whose vr_fg_tag fragment plays the device in pane 0.
        SNLoginActivity sn = single(shadowOf(main).getNextStartedActivity());
        FrameLayoutScreenView live = panes(sn, "vr_fg_tag", R.id.screen_frame);
        TestServer.idleUntil(() -> shows(live, 0, R.string.video_playing));
    }
}
