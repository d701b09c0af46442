package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.ui.fragement.MainMenuFragment;
import com.xc.hdscreen.ui.fragment.DeviceManagerFragment;

/**
 * The main screen: the side menu (MainMenuFragment, tag "menu") in a drawer and one page at a
 * time beside it, chosen by the menu's mainac_* tags. Pages are created the first time they are
 * shown and then hidden and shown again (onHide/onShow).
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawer;
    private BaseFragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (getSupportFragmentManager().findFragmentByTag("menu") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_menu, new MainMenuFragment(), "menu").commit();
        }
    }

    public void openMenu() {
        drawer.openDrawer(GravityCompat.START, false);
    }

    /**
     * Shows the page with this tag ("menu" opens the menu).
     */
    public void showFragment(String tag) {
        if ("menu".equals(tag)) {
            openMenu();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment target = (BaseFragment) fm.findFragmentByTag(tag);
        boolean created = target == null;
        if (created) {
            target = createPage(tag);
            if (target == null) {
                return;
            }
        }
        drawer.closeDrawers();
        if (target == current) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (current != null) {
            ft.hide(current);
            current.onHide();
        }
        if (created) {
            ft.add(R.id.main_content, target, tag);
        } else {
            ft.show(target);
            target.onShow();
        }
        ft.commitAllowingStateLoss();
        current = target;
    }

    private BaseFragment createPage(String tag) {
        switch (tag) {
            case "mainac_direct_manager_fg":
                return new com.xc.hdscreen.ui.fragment.DirectDeviceFragment();
            case "mainac_device_manager_fg":
                return new DeviceManagerFragment();
            default:
                return null;
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
