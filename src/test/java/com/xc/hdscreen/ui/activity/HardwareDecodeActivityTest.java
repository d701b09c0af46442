/*
 * Checks that the hardware decode screen starts a player thread when its surface changes and stops
 * it when the surface is destroyed. It uses Robolectric's fake surface holder to fire the
 * callbacks by hand and reads the private mPlayer field by reflection to get the thread.
 */
package com.xc.hdscreen.ui.activity;

import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HardwareDecodeActivityTest {

    @Test
    public void hardwareDecodeRunsOnItsSurfaceUntilTheSurfaceGoes() throws Exception {
        HardwareDecodeActivity hw = Robolectric.buildActivity(HardwareDecodeActivity.class).setup().get();
        // The SurfaceView is the first child of the content root.
        SurfaceView view = (SurfaceView) ((ViewGroup) hw.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        holder.getCallbacks().iterator().next().surfaceChanged(holder, 0, 1280, 720);
        Field f = HardwareDecodeActivity.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        Thread player = (Thread) f.get(hw);
        // After 500 ms the thread must still be alive, so it keeps running while the surface
        // exists.
        Thread.sleep(500);
        assertTrue(player.isAlive());
        holder.getCallbacks().iterator().next().surfaceDestroyed(holder);
        // Joining for up to 2 s and then finding the thread dead shows that surfaceDestroyed ends
        // it.
        player.join(2000);
        assertFalse(player.isAlive());
        // a new surface gets a new player
        holder.getCallbacks().iterator().next().surfaceChanged(holder, 0, 1280, 720);
        Thread again = (Thread) f.get(hw);
        assertTrue(again != player && again.isAlive());
        holder.getCallbacks().iterator().next().surfaceDestroyed(holder);
        again.join(2000);
    }
}
