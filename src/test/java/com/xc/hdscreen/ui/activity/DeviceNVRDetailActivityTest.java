/*
 * Tests the recorder settings screen, using the helpers from DeviceDetailsActivityTest. The first
 * test opens alice's recorder at position 2, reads its channel settings, then changes the smart
 * switch, quality, channel, channel name and sharing before restarting it. The second logs in as
 * carol, whose only device is a shared recorder, and checks the pull-to-refresh load, an unlinked
 * channel and a refused channel read.
 */
package com.xc.hdscreen.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.manage.DeviceNativeManager;
import com.xc.hdscreen.manage.GroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.xc.hdscreen.DeviceTests.credentials;
import static com.xc.hdscreen.DeviceTests.login;
import static com.xc.hdscreen.DeviceTests.pick;
import static com.xc.hdscreen.DeviceTests.text;
import static com.xc.hdscreen.TestServer.idleUntil;
import static com.xc.hdscreen.ui.activity.DeviceDetailsActivityTest.answer;
import static com.xc.hdscreen.ui.activity.DeviceDetailsActivityTest.open;
import static com.xc.hdscreen.ui.activity.DeviceDetailsActivityTest.request;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceNVRDetailActivityTest {

    @Test
    public void readsAndChangesEachChannel() throws Exception {
        TestServer.start();
        final DeviceNVRDetailActivity nvr = open(DeviceNVRDetailActivity.class, 2);
        // encode_ll appears once the read completes. The first channel reads "Gate", H.265,
        // "Higher" quality, with two disks.
        idleUntil(() -> nvr.findViewById(R.id.encode_ll).getVisibility() == View.VISIBLE);
        assertEquals("Gate", text(nvr, R.id.device_channel_name));
        assertEquals("H.265", text(nvr, R.id.code_type_tx));
        assertEquals("Higher", text(nvr, R.id.quality_tx));
        ListView disks = (ListView) nvr.findViewById(R.id.disk_info_list);
        assertEquals(2, disks.getCount());

        // Turning the smart switch on reveals its options row. Quality index 3 then reads
        // "Medium".
        nvr.findViewById(R.id.device_smart_switch_img).performClick();
        idleUntil(() -> nvr.findViewById(R.id.judge_smart_switch_ll).getVisibility() == View.VISIBLE);
        nvr.findViewById(R.id.device_quality_ll).performClick();
        pick(nvr, 3);
        idleUntil(() -> text(nvr, R.id.quality_tx).equals("Medium"));

        // Index 1 selects channel "2", named "Dock", and hides the smart row, showing that the
        // rows are reloaded per channel. Index 3 is a channel that shows the link error.
        nvr.findViewById(R.id.device_channel_ll).performClick();
        pick(nvr, 1);
        idleUntil(() -> text(nvr, R.id.device_channel).equals("2"));
        assertEquals("Dock", text(nvr, R.id.device_channel_name));
        assertEquals(View.GONE, nvr.findViewById(R.id.judge_smart_switch_ll).getVisibility());
        nvr.findViewById(R.id.device_channel_ll).performClick();
        pick(nvr, 3);
        idleUntil(() -> nvr.findViewById(R.id.channel_link_error).getVisibility() == View.VISIBLE);

        nvr.findViewById(R.id.device_channel_name_ll).performClick();
        Intent rename = request(nvr, InputSomethingTextActivity.class);
        InputSomethingTextActivity input = Robolectric.buildActivity(InputSomethingTextActivity.class, rename).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText("Yard");
        input.findViewById(R.id.title_right_text).performClick();
        answer(nvr, rename, input);
        assertEquals("Yard", text(nvr, R.id.device_channel_name));

        // Removing the only member on the member screen brings both that list and the share count
        // here to 0, without any result being passed back.
        assertEquals("1", text(nvr, R.id.device_share));
        nvr.findViewById(R.id.device_share_layout).performClick();
        final DeviceUseMemberActivity members = Robolectric.buildActivity(DeviceUseMemberActivity.class,
                shadowOf(nvr).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.list);
        idleUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getCount() == 0 && text(nvr, R.id.device_share).equals("0"));

        nvr.findViewById(R.id.device_restart_ll).performClick();
        // A restart with the recorder's credentials finishes the screen.
        credentials("admin", "nvr12345");
        idleUntil(nvr::isFinishing);
    }

    @Test
    public void aSharedRecorderShowsAnUnlinkedChannelAndAFailedRead() throws Exception {
        TestServer.start();
        login("carol@mail.test", "carol123");
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
        // Carol's account holds a single device, so index 0 is the shared recorder.
        idleUntil(() -> GroupManager.getInstance().getDevices().size() == 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceNVRDetailActivity.class)
                .putExtra("node", new Node(GroupManager.getInstance().getDevices().get(0)));
        final DeviceNVRDetailActivity nvr = Robolectric.buildActivity(DeviceNVRDetailActivity.class, i).setup().get();
        // a shared device loads its settings on a pull of the page
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(nvr.findViewById(R.id.device_info_refresh))).onRefresh();
        idleUntil(() -> nvr.findViewById(R.id.encode_ll).getVisibility() == View.VISIBLE);
        nvr.findViewById(R.id.device_channel_ll).performClick();
        pick(nvr, 3);
        idleUntil(() -> nvr.findViewById(R.id.channel_link_error).getVisibility() == View.VISIBLE);

        // a channel read the recorder refuses (it has no fifth channel) reaches the screen
        DeviceNativeManager.getInstance().getDeviceChannelSetting("4000100001", "admin", "nvr12345", 4);
        idleUntil(() -> nvr.getString(R.string.system_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
