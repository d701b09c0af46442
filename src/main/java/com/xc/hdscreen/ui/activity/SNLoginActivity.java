/*
 * Hosts one device's video pages in a single content area. onCreate reads the device and clears
 * the pane state the pages share through StringCache. It then opens the preview page chosen by the
 * device type. The pages later call showFg to swap between preview and playback.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.utils.StringCache;

/**
 * One device's video (the serial-number login and the VR page start it with the extra "sndevice",
 * an EqupInfo): its live preview ("preview_fg_tag", "vr_fg_tag" for a VR device) or its playback
 * ("play_back_fg_tag"); the pages switch with showFg and hand their panes over in StringCache.
 */
public class SNLoginActivity extends BaseActivity {
    private EqupInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sn_login);
        info = (EqupInfo) getIntent().getSerializableExtra("sndevice");
        // the panes an earlier device's pages handed over are not this device's
        for (String key : new String[]{"mpage", "mScreenPosition", "mscreenNum", "configsplay"}) {
            StringCache.getInstance().saveBusinessDate(key, null);
        }
        // Detail type IPC_5 opens under vr_fg_tag and every other type under preview_fg_tag; both
        // tags get a PrewVideoFragment and differ only in the tag.
        showFg("IPC_5".equals(info.getDeviceDetatilType()) ? "vr_fg_tag" : "preview_fg_tag");
    }

    /** Shows the device's preview (preview_fg_tag, vr_fg_tag) or playback (play_back_fg_tag) page anew. */
    public void showFg(String tag) {
        // Any tag other than play_back_fg_tag gets a PrewVideoFragment. replace drops the page
        // shown before, so each switch starts a fresh fragment with the same device argument.
        Fragment f = "play_back_fg_tag".equals(tag) ? new PlaybackFragment() : new PrewVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("sndevice", info);
        f.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.sn_content, f, tag).commitAllowingStateLoss();
    }
}
