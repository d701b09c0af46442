/*
 * Checks that the daylight-saving choice made on SummerTimeSetActivity is saved, is read back by
 * MyApplication, and is preselected when the screen opens again. The default time zone is pinned
 * to Europe/Berlin so the starting offsets are fixed. It is restored afterwards because it is
 * shared by every test in the JVM.
 */
package com.xc.hdscreen.ui.activity;

import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SummerTimeSetActivityTest {

    @Test
    public void theSavedOffsetIsPreselectedAndReadByTheApplication() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            MyApplication app = MyApplication.application;
            // Berlin gives one hour of savings in milliseconds and a base offset of 3600 seconds.
            assertEquals(3600000, app.getDST());
            assertEquals(3600, app.getLocalZoom());

            SummerTimeSetActivity summer = Robolectric.buildActivity(SummerTimeSetActivity.class).setup().get();
            summer.findViewById(R.id.sixty).performClick();
            summer.findViewById(R.id.title_right_text).performClick();
            assertTrue(summer.isFinishing());
            // Choosing sixty minutes adds 3600 seconds to the base, so 3600 + 3600 = 7200, while
            // the zone's own savings value stays unchanged.
            assertEquals(7200, app.getLocalZoom());
            assertEquals(3600000, app.getDST());

            summer = Robolectric.buildActivity(SummerTimeSetActivity.class).setup().get();
            int chosen = summer.getResources().getColor(R.color.choose_cc);
            // The saved choice is shown in the selected colour, and saving again without touching
            // anything keeps 7200.
            assertEquals(chosen, ((TextView) summer.findViewById(R.id.sixty)).getCurrentTextColor());
            summer.findViewById(R.id.title_right_text).performClick();
            assertEquals(7200, app.getLocalZoom());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
