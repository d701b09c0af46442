package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    @Test
    public void afterTheResetTipTheSearchListsTheDevicesOnTheNetwork() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TipsActivity.startTipsActivity(main, "HomeNet", "secret12", "WPA2-PSK");
        Intent started = shadowOf(main).getNextStartedActivity();
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, started).setup().get();
        tips.findViewById(R.id.nextSearch).performClick();
        assertTrue(tips.isFinishing());

        started = shadowOf(tips).getNextStartedActivity();
        final SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, started).setup().get();
        assertEquals(search.getString(R.string.search_wifi, "HomeNet"), ((TextView) search.findViewById(R.id.search_wifi)).getText().toString());
        final ListView list = (ListView) search.findViewById(R.id.search_list);
        TestServer.idleUntil(() -> list.getAdapter() != null);
        assertEquals(search.getString(R.string.find_num_dev, 4), ((TextView) search.findViewById(R.id.search_result)).getText().toString());
        assertTrue(list.getAdapter().getItem(0).toString().contains("1000100001"));
    }
}
