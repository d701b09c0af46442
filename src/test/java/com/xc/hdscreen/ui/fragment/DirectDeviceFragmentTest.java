/*
 * Tests the direct-connect device page, which keeps devices entered by hand with a type, address,
 * port, login and channel count. It also tests DirectAddDeviceActivity, which is used both to add
 * and to edit those devices. The page is reached from the side menu, and its list is refilled when
 * MainActivity resumes. Every add or edit screen is started from an intent that open checks and
 * then builds. Besides the form checks, the type tabs are checked for readable text: readable
 * compares the text colour with every pixel of the tab's background through luminance.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectDeviceFragmentTest {

    /**
     * Fails unless the recorded intent targets the add screen, then builds that screen fully so
     * its fields can be typed into.
     */
    private static DirectAddDeviceActivity open(Intent started) {
        assertEquals(DirectAddDeviceActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DirectAddDeviceActivity.class, started).setup().get();
    }

    private static void type(DirectAddDeviceActivity ac, int id, String text) {
        ((EditText) ac.findViewById(id)).setText(text);
    }

    /**
     * Login and password are the same for every device; only the name, address, port and channels
     * vary.
     */
    private static void fill(DirectAddDeviceActivity ac, String name, String address, String port, String channels) {
        type(ac, R.id.device_name, name);
        type(ac, R.id.device_address, address);
        type(ac, R.id.device_rtsp, port);
        type(ac, R.id.device_username, "admin");
        type(ac, R.id.device_psw, "dvr12345");
        type(ac, R.id.device_channel_number, channels);
    }

    /**
     * Returns relative luminance plus 0.05, so the ratio of two results is their contrast ratio.
     * For example, white gives 1.05 and black gives 0.05, a ratio of 21. Each channel is first
     * scaled to 0 to 1 and linearised: small values are divided by 12.92 and the rest are raised
     * to the power 2.4.
     */
    private static double luminance(int color) {
        double l = 0.05;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** Every point behind a type tab keeps its text readable (contrast 4.5 or more); returns the colour behind its middle. */
    private static int readable(DirectAddDeviceActivity ac, int id) {
        // Uses the tab's own background, or its parent's background when the tab has none. A plain
        // colour becomes a one-pixel bitmap, and any other kind of drawable fails the cast.
        TextView tab = (TextView) ac.findViewById(id);
        Drawable bg = tab.getBackground() != null ? tab.getBackground() : ((View) tab.getParent()).getBackground();
        Bitmap b = bg instanceof BitmapDrawable ? ((BitmapDrawable) bg).getBitmap()
                : Bitmap.createBitmap(new int[]{((ColorDrawable) bg).getColor()}, 1, 1, Bitmap.Config.ARGB_8888);
        double text = luminance(tab.getCurrentTextColor());
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                double back = luminance(b.getPixel(x, y));
                assertTrue(Math.max(text, back) / Math.min(text, back) >= 4.5);
            }
        }
        // The middle pixel is what tells selected and unselected tabs apart, since their
        // backgrounds differ.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Reset before the click and read right away, so only toasts shown during this save click
     * count.
     */
    private static String toastAfterSave(DirectAddDeviceActivity ac) {
        ShadowToast.reset();
        ac.findViewById(R.id.save_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addEditAndDeleteADirectDeviceFromTheMenuPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.direct).performClick();
        shadowOf(main.getMainLooper()).idle();
        View page = main.getSupportFragmentManager().findFragmentByTag("mainac_direct_manager_fg").getView();
        ListView list = (ListView) page.findViewById(R.id.direct_list);
        // With nothing stored yet, the page shows its empty view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.direct_empty).getVisibility());

        page.findViewById(R.id.title_right_img).performClick();
        DirectAddDeviceActivity add = open(shadowOf(main).getNextStartedActivity());
        int selected = readable(add, R.id.add_ipc);
        // The selected IPC tab must differ in background from both other tabs while all three stay
        // readable.
        assertTrue(selected != readable(add, R.id.add_dvr) && selected != readable(add, R.id.add_xvr));
        add.findViewById(R.id.add_dvr).performClick();
        // After switching to DVR, the now unselected IPC tab must still be readable.
        readable(add, R.id.add_ipc);
        fill(add, "Shop DVR", "192.0.2.50", "6000", "8");
        add.findViewById(R.id.save_btn).performClick();
        assertTrue(add.isFinishing());

        // The list is refilled on resume, so the saved device appears only after this cycle.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Shop DVR", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("DVR, 192.0.2.50:6000, 8 ch", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Clicking a stored row opens the same screen in edit mode, with the saved values filled
        // in.
        list.performItemClick(row, 0, 0);
        DirectAddDeviceActivity edit = open(shadowOf(main).getNextStartedActivity());
        assertEquals("8", ((EditText) edit.findViewById(R.id.device_channel_number)).getText().toString());
        assertEquals("6000", ((EditText) edit.findViewById(R.id.device_rtsp)).getText().toString());
        type(edit, R.id.device_name, "Shop");
        // Only the name changes, and saving in edit mode shows the success toast.
        assertEquals(edit.getString(R.string.change_info_success), toastAfterSave(edit));
        controller.pause().resume();
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Shop", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        list.performItemClick(row, 0, 0);
        edit = open(shadowOf(main).getNextStartedActivity());
        // In edit mode, the title's right control deletes the device and closes the screen,
        // leaving the list empty after resume.
        edit.findViewById(R.id.title_right_text).performClick();
        assertTrue(edit.isFinishing());
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void addChecksShowTheirMessages() {
        // NormalEnter opens the screen empty, for adding a device.
        Intent intent = new Intent().putExtra("type", DirectAddDeviceActivity.NormalEnter);
        DirectAddDeviceActivity add = Robolectric.buildActivity(DirectAddDeviceActivity.class, intent).setup().get();
        // An empty form fails the first check.
        assertEquals(add.getString(R.string.rtspInputError), toastAfterSave(add));

        add.findViewById(R.id.add_dvr).performClick();
        ShadowToast.reset();
        type(add, R.id.device_channel_number, "40");
        // For a DVR, 40 channels is refused while typing: the toast is formatted with 32 and the
        // field is cleared.
        assertEquals(add.getString(R.string.inputchannel, 32), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) add.findViewById(R.id.device_channel_number)).getText().toString());
        fill(add, "Shop DVR", "192.0.2.50", "6000", "");
        // With every other field valid, an empty channel count gets its own message.
        assertEquals(add.getString(R.string.rtspChann), toastAfterSave(add));

        type(add, R.id.device_channel_number, "4");
        // This save stores the device. A new screen with the same address and port, but a
        // different name and channel count, is then refused as already bound and stays open.
        add.findViewById(R.id.save_btn).performClick();
        add = Robolectric.buildActivity(DirectAddDeviceActivity.class, intent).setup().get();
        fill(add, "Again", "192.0.2.50", "6000", "1");
        assertEquals(add.getString(R.string.devicehasbind), toastAfterSave(add));
        assertFalse(add.isFinishing());

        // a stored device with uuid "0" hides its address and port, and still saves
        RtspDeviceInfo stored = new RtspDeviceInfo();
        stored.setUuid("0");
        stored.setDeviceType("NVR");
        stored.setDeviceName("Yard NVR");
        stored.setDeviceIp("192.0.2.40");
        stored.setDevicePort(554);
        // EditDevice with a stored entry opens the screen in edit mode, filled from that object.
        intent = new Intent().putExtra("type", DirectAddDeviceActivity.EditDevice).putExtra("content", stored);
        DirectAddDeviceActivity edit = Robolectric.buildActivity(DirectAddDeviceActivity.class, intent).setup().get();
        assertEquals(edit.getString(R.string.change_info_success), toastAfterSave(edit));
    }
}
