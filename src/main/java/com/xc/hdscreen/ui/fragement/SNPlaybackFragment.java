/*
 * Plays back recordings of the single device passed in the arguments under
 * "sn_login_play_device_key", reusing PlaybackFragment with favourites and title hidden.
 * onCreateView turns the device into a play list: an IPC becomes one entry in single-screen mode,
 * any other device becomes one copy per channel, and both lists reach the scroll page view through
 * post so they are set after the view is laid out. "select_time" events move the timeline and
 * playback position, addClick either plays everything or opens the channel picker, and a failed
 * device check shows a toast and closes the activity.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.ru.carcam.R;
import com.xc.hdscreen.bean.EventClientRequestManager;
import com.xc.hdscreen.ui.activity.SingDeviceManagerActivity;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SNPlaybackFragment extends PlaybackFragment {
    private EqupInfo equpInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setNeedFavoritesView(false);
        View view = init(R.layout.sn_playback_layout);
        hideTitle();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.get("sn_login_play_device_key") != null) {
                equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
                if (equpInfo != null) {
                    List<EqupInfo> resource = new ArrayList<>();
                    // An IPC is played on a single screen with its one entry; the list is filled
                    // inside the runnable, so it stays empty until the post runs.
                    if (equpInfo.isIPC()) {
                        if (getScrollPagePlayView() != null) {
                            getScrollPagePlayView().post(new Runnable() {
                                @Override
                                public void run() {
                                    getScrollPagePlayView().setScreenNumber(1);
                                    //其他分屏都切换成单分屏
                                    singScreen();
                                    getScrollPagePlayView().addMode(1 << 7);
                                    getScrollPagePlayView().add2Play();
                                    resource.add(equpInfo);
                                    getScrollPagePlayView().setResource(resource);
                                }
                            });
                        }
                    } else {
                        int channels = equpInfo.getChannelSum();
                        // Channels are numbered from 1 through getChannelSum; for 4 channels the
                        // clones get modes 1, 2, 3 and 4 with their ordered names, and a sum of 0
                        // sets an empty list.
                        for (int i = 1; i <= channels; i++) {
                            EqupInfo channelInfo = equpInfo.clone();
                            channelInfo.setMode(i);
                            channelInfo.setChannelName(equpInfo.getChannelOrderName(i));
                            resource.add(channelInfo);
                        }
                        getScrollPagePlayView().post(new Runnable() {
                            @Override
                            public void run() {
                                getScrollPagePlayView().setResource(resource);
                            }
                        });

                    }

                }
            }
        }
        return view;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager event) {
        // Only "select_time" is handled, and its object must be a Calendar; the timeline is moved
        // first, then playback jumps to that instant in epoch milliseconds.
        if (event.getAction().equals("select_time")) {
            if (getScrollPagePlayView() != null) {
                Calendar calendar = (Calendar) event.getObject();
                setTimeForTimeline(calendar);
                getScrollPagePlayView().changePlaybackTime(calendar.getTime().getTime());
            }
        }
    }

    private void hideTitle() {
        if (getTitleView() != null) {
            getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void addClick() {
        // Without a device nothing happens; an IPC starts all players, and any other device opens
        // the channel picker with request code 92.
        if (equpInfo != null) {
            if (equpInfo.isIPC()) {
                if (getScrollPagePlayView() != null) {
                    getScrollPagePlayView().playAll();
                }
            } else {
                //跳转选择通道界面
                SingDeviceManagerActivity.start(this, equpInfo, getScrollPagePlayView().getPlayerDevices(), 92);
            }

        }
    }

    @Override
    public void playCheckError(EqupInfo equpinfo) {
        // Returns early when detached, since both the toast's string lookup and finish need the
        // activity.
        if (getActivity() == null)
            return;
        ToastUtils.ToastMessage(getContext(), getString(R.string.error_device));
        getActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after super so the title stays hidden after the base class rebuilds its layout for
        // the new configuration.
        hideTitle();
    }
}
