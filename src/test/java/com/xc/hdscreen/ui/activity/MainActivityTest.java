package com.xc.hdscreen.ui.activity;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.ui.fragement.MainMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsOnTheMainScreenWithItsMenu() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.application);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getMainLooper()).idle();

        Fragment menu = main.getSupportFragmentManager().findFragmentByTag("menu");
        assertTrue(menu instanceof MainMenuFragment);
        TextView userName = (TextView) menu.getView().findViewById(R.id.user_name);
        assertEquals(main.getString(R.string.please_login), userName.getText().toString());
        TextView version = (TextView) menu.getView().findViewById(R.id.version);
        assertEquals(main.getString(R.string.version, "1.0"), version.getText().toString());
    }
}
