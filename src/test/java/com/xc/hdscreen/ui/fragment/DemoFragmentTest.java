/*
 * Covers the demo device page. It checks the grid filled from the stub server, opening one demo,
 * refreshing after the server stops, and how DemoAdapter binds pictures on recycled rows. The
 * second test needs no server. It writes a picture file under external storage and drives getView
 * by hand, with one row view reused across positions.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.ui.activity.DemostrationActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.adapter.DemoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stub.server.VendorServer;

import static com.xc.hdscreen.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoFragmentTest {

    @Test
    public void demoPageListsTheDemoDevicesOpensOneAndToastsWhenTheServerIsGone() throws Exception {
        VendorServer server = TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment("mainac_demo_manager_fg");
        // showFragment commits a fragment transaction, which only runs when the main looper is
        // idled.
        shadowOf(main.getMainLooper()).idle();
        final DemoFragment page = (DemoFragment) main.getSupportFragmentManager().findFragmentByTag("mainac_demo_manager_fg");
        final GridView grid = (GridView) page.getView().findViewById(R.id.demodevice);
        // The demo list arrives asynchronously, and two grid children mean both demo entries are
        // bound.
        idleUntil(() -> grid.getChildCount() == 2);

        TextView name = (TextView) grid.getChildAt(1).findViewById(R.id.demodevice_name);
        assertEquals("Demo Fisheye", name.getText().toString());
        assertEquals("64", ((TextView) grid.getChildAt(1).findViewById(R.id.play_num)).getText().toString());
        // Clicking the item starts the demonstration screen, passing the device name as
        // "deviceString" and the VR flag as "isVR".
        grid.getChildAt(1).findViewById(R.id.item_parent).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DemostrationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Demo Fisheye", started.getStringExtra("deviceString"));
        assertTrue(started.getBooleanExtra("isVR", false));

        // pull to refresh with the server gone: the spinner stops and the toast shows
        server.stop();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.grid_swipe_refresh);
        // setRefreshing(true) only shows the spinner and does not call the listener. So the
        // listener is taken from SwipeRefreshLayout's private field and called as a pull would
        // call it.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner stops even though the request fails, and the network error toast is the
        // latest one.
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(main.getString(R.string.intent_or_web), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPicture() throws Exception {
        // A small JPEG is written under p2p/demoimg in external storage before the adapter is
        // built.
        File dir = new File(Environment.getExternalStorageDirectory(), "p2p/demoimg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Shot.jpeg"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DemoAdapter adapter = new DemoAdapter(RuntimeEnvironment.getApplication(), DemoInfo.parse(
                "{\"data\":[{\"device_name\":\"Plain\",\"is_vr\":\"0\"},{\"device_name\":\"Shot\",\"is_vr\":\"0\"}]}"));
        // One row view is bound to position 0, rebound to position 1, then bound back to 0. Each
        // binding must set the drawable and the background together, so no state from the previous
        // position carries over.
        View row = adapter.getView(0, null, null);
        ImageView picture = (ImageView) row.findViewById(R.id.background_img);
        adapter.getView(1, row, null);
        // Bound to position 1, the image has no drawable and shows a background. Bound to 0, it
        // has a drawable and the background is cleared.
        assertNull(picture.getDrawable());
        assertNotNull(picture.getBackground());
        adapter.getView(0, row, null);
        assertNotNull(picture.getDrawable());
        assertNull(picture.getBackground());
    }
}
