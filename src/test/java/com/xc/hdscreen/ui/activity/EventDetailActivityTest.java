/*
 * Builds an EventMsg from the test server's first alarm record and starts the detail screen
 * through EventDetailActivity.start from MainActivity. It checks the device name, the time, and
 * the type label. Tapping the picture must open ImageBrowseActivity on a single image, and a
 * detail screen started without extras must finish at once.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.bean.EventMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    private static String text(android.app.Activity ac, int id) {
        return ((TextView) ac.findViewById(id)).getText().toString();
    }

    @Test
    public void anAlarmShowsItsDetailsAndItsPictureOpensInTheBrowser() throws Exception {
        JSONObject a = TestServer.start().alarms().get(0);
        EventMsg msg = new EventMsg(a.getString("am_id"), a.getString("device_id"), a.getString("device_name"),
                a.getString("pic"), a.getString("create_time"), a.getString("type"));
        // Alarm types are 1-based: type 1 maps to app_push_msg, 2 to infrared_alarm and 3 to
        // smoke_alarm, hence the minus one on the index.
        int[] types = {R.string.app_push_msg, R.string.infrared_alarm, R.string.smoke_alarm};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventDetailActivity.start(main, msg);
        Intent started = shadowOf(main).getNextStartedActivity();
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class, started).setup().get();
        assertEquals(a.getString("device_name"), text(event, R.id.name));
        // create_time is read as epoch milliseconds and formatted with the default locale's
        // date-time format, the same way the expected text is built.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(a.getLong("create_time"))), text(event, R.id.time));
        assertEquals(event.getString(types[a.getInt("type") - 1]), text(event, R.id.content_str));

        event.findViewById(R.id.img).performClick();
        started = shadowOf(event).getNextStartedActivity();
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, started).setup().get();
        // "1/1" means the first of one picture.
        assertEquals("1/1", text(browse, R.id.title_text));

        // With no EventMsg in the intent, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(EventDetailActivity.class).setup().get().isFinishing());
    }
}
