/*
 * Builds each dialog, popup window and list adapter directly from a running MainActivity. It
 * checks that the layout inflates, that the views carry the given data, and that the window can be
 * shown and closed. The two shows helpers cover the two kinds of window. A dialog is closed
 * through a control in its own layout, while a popup is shown over the activity's decor view and
 * dismissed directly.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.adapter.DelLoginHistoryAdapter;
import com.xc.hdscreen.ui.adapter.WifiChooseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The controls nothing in the app creates yet: each builds with its layout and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class UncalledControlsTest {

    private static void shows(Dialog d, int closeId) {
        d.show();
        assertTrue(d.isShowing());
        // Clicking the given view must dismiss the dialog, so a wrong close id fails here.
        d.findViewById(closeId).performClick();
        assertFalse(d.isShowing());
    }

    private static void shows(PopupWindow p, View anchor) {
        p.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        assertTrue(p.isShowing());
        p.dismiss();
    }

    @Test
    public void eachControlBuildsWithItsLayoutAndShows() {
        MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
        View anchor = ac.getWindow().getDecorView();
        ListView list = new ListView(ac);

        // One scan result advertising WPA2 is enough for the lock icon to show on its row.
        WifiChooseAdapter wifi = new WifiChooseAdapter(ac, Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412)), 0);
        View row = wifi.getView(0, null, list);
        assertEquals("HomeNet", ((TextView) row.findViewById(R.id.wifi_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.isLock).getVisibility());

        final List<String> taps = new ArrayList<>();
        // The listener records each callback, so both the order of the calls and the position
        // passed can be checked.
        DelLoginHistoryAdapter history = new DelLoginHistoryAdapter(ac, Arrays.asList("alice@mail.test"),
                new DelLoginHistoryAdapter.DelHistoryListener() {
                    @Override
                    public void delHistory(int p) {
                        taps.add("del" + p);
                    }

                    @Override
                    public void clickItem(int p) {
                        taps.add("click" + p);
                    }
                });
        row = history.getView(0, null, list);
        row.findViewById(R.id.del).performClick();
        row.performClick();
        // The delete control and the row itself call different callbacks, each with position 0.
        assertEquals(Arrays.asList("del0", "click0"), taps);

        shows(new AddDeviceDialog(ac), R.id.top);
        shows(new PicChangeDialog(ac), R.id.icon_cancel);
        ProcessDialog process = new ProcessDialog(ac);
        // The progress dialog is only shown; there is no close control to press.
        process.show();
        assertTrue(process.isShowing());

        BottomPopupWindow shake = new BottomPopupWindow(ac);
        shake.setShakeDeviceText("3");
        assertEquals(ac.getString(R.string.shake_found_device, "3"),
                ((TextView) shake.getContentView().findViewById(R.id.shake_device_number)).getText().toString());
        shows(shake, anchor);
        InputPop input = new InputPop(ac).setTitle("Name").setEdit(" Porch ");
        // The text passed in comes back trimmed: " Porch " is returned as "Porch".
        assertEquals("Porch", input.getEdit());
        input.setBackgroundAlpha(0.5f);
        shows(input, anchor);
        // After the popup is dismissed, the window alpha set to 0.5 above is back at 1.0, so
        // dismissing undoes the dimming.
        assertEquals(1.0f, ac.getWindow().getAttributes().alpha, 0f);
        TalkPopupWindow talk = new TalkPopupWindow(ac);
        talk.setTalkTime("00:05");
        shows(talk, anchor);
    }
}
