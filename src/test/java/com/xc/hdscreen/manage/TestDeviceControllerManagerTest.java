/*
 * Checks TestDeviceControllerManager's demo calls against the test server, and that DemoFragment
 * fills its grid with the demo devices. One receiver keeps the latest intent per action, so
 * waiting on the map's size or on a key shows which replies have arrived. The version check
 * broadcasts on the action name passed to it, which is why "version" is in the filter.
 */
package com.xc.hdscreen.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.GridView;

import com.pellarel.perfect.fragment.DemoFragment;
import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.bean.VersionBean;
import com.xc.hdscreen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.xc.hdscreen.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestDeviceControllerManagerTest {
    private static final String URL = "com.pellarel.freeip.getdemodeviceurlaction";
    private static final String LIST = "com.pellarel.freeip.getdemodeviceparams";

    /**
     * A later intent on the same action overwrites the earlier one, which is why the map is
     * cleared before the failing lookup.
     */
    private final Map<String, Intent> got = new HashMap<>();

    private Bundle data(String action) {
        return got.get(action).getBundleExtra("responseDatakey");
    }

    @Test
    public void demoCallsAreAnsweredByTheServerAndTheOlderDemoPageListsTheDevices() throws Exception {
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("version");
        filter.addAction(URL);
        filter.addAction(LIST);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.put(intent.getAction(), intent);
            }
        }, filter);
        TestDeviceControllerManager m = TestDeviceControllerManager.getInstance();

        m.scanDeviceVideo("Demo Lobby");
        m.actionUpdateVersion("version");
        m.getDemoDeviceAction("Demo Lobby", "10", "main");
        // The two awaited entries are the version reply and the stream URL reply;
        // scanDeviceVideo's outcome is not checked.
        idleUntil(() -> got.size() == 2);
        assertEquals("1.2.0", ((VersionBean) data("version").getSerializable("responseDatakey")).getVersionName());
        assertTrue(data(URL).getString("responseDatakey").startsWith("rtsp://"));
        m.actionGetDemoDeviceParams();
        idleUntil(() -> got.containsKey(LIST));
        List<DemoInfo> demos = (List<DemoInfo>) data(LIST).getSerializable("responseDatakey");
        assertEquals("129", demos.get(0).getNum());

        got.clear();
        m.getDemoDeviceAction("No such demo", "10", "main");
        idleUntil(() -> got.containsKey(URL));
        // An unknown demo name comes back with 401; the default 0 tells a missing code apart from
        // a real one.
        assertEquals(401, got.get(URL).getIntExtra("com.pellarel.freeipresultKey", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DemoFragment older = new DemoFragment();
        // commitNow attaches the fragment synchronously, so getView is already non-null on the
        // next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, older).commitNow();
        final GridView grid = (GridView) older.getView().findViewById(R.id.demodevice);
        // The grid's adapter is set asynchronously once the two demo devices arrive.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }
}
