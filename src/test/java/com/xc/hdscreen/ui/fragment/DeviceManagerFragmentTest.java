/*
 * Lists the signed-in account's devices on the device manager page and opens the detail screen
 * that matches each device's kind. It also checks that a rename on the server shows up after the
 * group list is reloaded. DeviceTests.login signs in before MainActivity starts, and the page is
 * opened from the side menu.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.DeviceNVRDetailActivity;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.xc.hdscreen.DeviceTests.login;
import static com.xc.hdscreen.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {

    /**
     * Builds a fresh row view for the position on each call, so the text always reflects the
     * adapter's current data rather than a recycled view.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAccountsDevicesAndOpensTheirSettings() throws Exception {
        TestServer.start();
        login("alice@mail.test", "alice123");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.dev_manager).performClick();
        // The list view does not exist until the page is shown, so the wait checks that it exists
        // before counting six entries.
        idleUntil(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() == 6);
        final ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals("Front door", row(list, 0, R.id.device_name));
        assertEquals("1000100001", row(list, 0, R.id.device_id));
        // In the stub server's data, position 0 is online and position 3 is offline.
        assertEquals("Online", row(list, 0, R.id.device_status));
        assertEquals("Offline", row(list, 3, R.id.device_status));

        // A null view is passed, and the listener works from the position alone.
        list.performItemClick(null, 0, 0);
        Intent ipc = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceDetailsActivity.class.getName(), ipc.getComponent().getClassName());
        assertEquals("1000100001", ((Node) ipc.getSerializableExtra("node")).getDeviceInfo().getEqupId());
        // Position 2 is an NVR, so it opens the NVR detail screen instead.
        list.performItemClick(null, 2, 2);
        Intent nvr = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceNVRDetailActivity.class.getName(), nvr.getComponent().getClassName());
        assertEquals("4000100001", ((Node) nvr.getSerializableExtra("node")).getDeviceInfo().getEqupId());

        // Listening starts before the rename so that its broadcast cannot be missed.
        List<Intent> renamed = TestServer.listen("com.pellarel.freeip.setdevice");
        DeviceControllerManager.getInstance().setDeviceNameAction("1000100001", "Porch");
        idleUntil(() -> !renamed.isEmpty());
        // The rename reaches the list only after the group's devices are fetched again.
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
        idleUntil(() -> row(list, 0, R.id.device_name).equals("Porch"));
        main.findViewById(R.id.title_left).performClick();
        // The left title control opens the side drawer.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
