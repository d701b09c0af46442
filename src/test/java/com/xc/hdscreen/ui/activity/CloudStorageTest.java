package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Logs in through the account manager and loads the profile, as the Mine screen does. */
    static void login(String user, String pwd) throws Exception {
        List<Intent> got = TestServer.listen("com.pellarel.freeip.loginaction");
        StringCache.getInstance().saveBusinessDate("userInfo", null);
        AccountManager.getInstance().loginAction(user, pwd);
        TestServer.idleUntil(() -> !got.isEmpty());
        assertEquals(200, got.get(0).getIntExtra(Action.RESULT_KEY, 0));
        UserControllerManager.getInstance().getUserInfoaction();
        TestServer.idleUntil(() -> StringCache.getInstance().getBusinessDate("userInfo") != null);
    }

    static Intent next(android.app.Activity ac, Class<?> expected) {
        Intent started = shadowOf(ac).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListsShowTheCloudDevicesAndLeadToVideosAndService() throws Exception {
        login("alice@mail.example", "alice123");
        CloudDeviceActivity flat = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        ListView lv = (ListView) flat.findViewById(R.id.cloud_device_lv);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View ipc = lv.getAdapter().getView(0, null, lv);
        assertEquals("Front door", text(ipc, R.id.device_name));
        ipc.findViewById(R.id.device_item).performClick();
        Intent video = next(flat, CloudVideoActivity.class);
        assertEquals("1000100001", video.getSerializableExtra("deviceId"));
        assertEquals("-1", video.getSerializableExtra("channelID"));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.to_service).performClick();
        Intent service = next(flat, ServiceActivity.class);
        assertEquals("4000100001", ((EqupInfo) service.getSerializableExtra("equpInfo")).getEqupId());
        assertEquals(1, service.getIntExtra("channel_id", -1));

        CloudDeviceNvrActivity tree = Robolectric.buildActivity(CloudDeviceNvrActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) tree.findViewById(R.id.cloud_device_lv);
        TestServer.idleUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        rv.getChildAt(1).performClick();
        TestServer.idleUntil(() -> rv.getChildCount() == 3);
        View channel = rv.getChildAt(2);
        assertEquals("Dock", text(channel, R.id.device_name));
        channel.performClick();
        assertEquals("2", next(tree, CloudVideoActivity.class).getSerializableExtra("channelID"));
        channel.findViewById(R.id.to_service).performClick();
        assertEquals(1, next(tree, ServiceActivity.class).getIntExtra("channel_id", -1));
        rv.getChildAt(0).performClick();
        assertEquals("-1", next(tree, CloudVideoActivity.class).getSerializableExtra("channelID"));
    }

    @Test
    public void deviceListShowsItsRetryAndEmptyStates() throws Exception {
        CloudDeviceActivity flat = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        TextView retry = (TextView) flat.findViewById(R.id.can_fresh);
        TestServer.idleUntil(() -> retry.isEnabled());
        assertEquals(flat.getString(R.string.get_device_failure_can_refresh), retry.getText().toString());
        assertEquals(flat.getString(R.string.intent_or_web), ShadowToast.getTextOfLatestToast());
        login("alice@mail.example", "alice123");
        retry.performClick();
        ListView lv = (ListView) flat.findViewById(R.id.cloud_device_lv);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertTrue(lv.isShown() && !retry.isShown());

        login("bob@mail.example", "bob12345");
        CloudDeviceActivity empty = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        TextView tip = (TextView) empty.findViewById(R.id.can_fresh);
        TestServer.idleUntil(() -> tip.getText().length() > 0);
        assertEquals(empty.getString(R.string.none_device_open_cloud), tip.getText().toString());
        assertTrue(tip.isShown() && !tip.isEnabled());
    }
}
