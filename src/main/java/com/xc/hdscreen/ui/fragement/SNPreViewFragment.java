/*
 * Shows live preview for the single device passed in the arguments under
 * "sn_login_play_device_key", reusing PrewVideoFragment with favourites and title hidden.
 * onCreateView picks a layout by whether the device uses the local player, then builds the play
 * list: an IPC goes into single-screen mode as one entry, and any other device expands to one copy
 * per channel, both handed to the scroll page view via post after layout. onClick routes toolbar
 * buttons to the scroll page view and ignores screen-split buttons for an IPC; addClick and
 * playCheckError work as in the playback variant but use request code 91.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gzch.lsplat.work.mode.EqupInfo;
import com.ru.carcam.R;
import com.xc.hdscreen.ui.activity.SingDeviceManagerActivity;
import com.xc.hdscreen.utils.ButtonUtils;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SNPreViewFragment extends PrewVideoFragment {

    private EqupInfo equpInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both flags are set before init, which builds the view from the chosen layout.
        setShowing(true);
        setNeedFavoritesView(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.get("sn_login_play_device_key") != null) {
                equpInfo = (EqupInfo) bundle.getSerializable("sn_login_play_device_key");
                if (equpInfo != null) {
                    View view;
                    // Local-player devices get their own layout; either way the title bar is
                    // hidden.
                    if (!equpInfo.isLocalePlayer()) {
                        view = init(R.layout.sn_prew_fg_layout);
                        hideTitle();
                    } else {
                        view = init(R.layout.locale_preview_fg_layout);
                        hideTitle();
                    }

                    List<EqupInfo> resource = new ArrayList<>();
                    // The IPC path forces one screen, both in the view and through
                    // screenTextNum(1), before adding its single entry; the list is filled inside
                    // the runnable.
                    if (equpInfo.isIPC()) {
                        if (getScrollPagePlayView()!=null){
                            getScrollPagePlayView().post(new Runnable() {
                                @Override
                                public void run() {
                                    getScrollPagePlayView().setScreenNumber(1);
                                    //其他分屏都切换成单分屏
                                    screenTextNum(1);
                                    getScrollPagePlayView().addMode(1 << 7);
                                    getScrollPagePlayView().add2Play();
                                    //开始预览
                                    resource.add(equpInfo);
                                    getScrollPagePlayView().setResource(resource);
                                }
                            });
                        }
                    } else {
                        int channels = equpInfo.getChannelSum();
                        // Channel copies are numbered 1 through getChannelSum; for 8 channels
                        // modes 1 to 8 are set, each with its ordered channel name.
                        for (int i = 1; i <= channels; i++) {
                            EqupInfo channelInfo = equpInfo.clone();
                            channelInfo.setMode(i);
                            channelInfo.setChannelName(equpInfo.getChannelOrderName(i));
                            resource.add(channelInfo);
                        }

                        //切换新的资源
                        getScrollPagePlayView().post(new Runnable() {
                            @Override
                            public void run() {
                                getScrollPagePlayView().setResource(resource);
                            }
                        });
                    }
                    return view;
                }
            }
        }
        // Without arguments or a device no view is created, so the fragment shows nothing.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_screen:
                // For an IPC the split buttons do nothing, which keeps the single screen set in
                // onCreateView; other devices switch to 1, 4, 9 or 16 screens.
                if (equpInfo != null && equpInfo.isIPC()) {

                } else {
                    screenTextNum(1);
                }
                break;
            case R.id.four_screen:
                if (equpInfo != null && equpInfo.isIPC()) {

                } else {
                    screenTextNum(4);
                }
                break;
            case R.id.nine_screen:
                if (equpInfo != null && equpInfo.isIPC()) {

                } else {
                    screenTextNum(9);
                }
                break;
            case R.id.sixteen_screen:
                if (equpInfo != null && equpInfo.isIPC())

                {

                } else {
                    screenTextNum(16);
                }
                break;
            case R.id.close_prew:
                getScrollPagePlayView().closePlayChoose();
                break;
            case R.id.close_all_prew:
                getScrollPagePlayView().allPlayClose();
                break;
            case R.id.mute_prew:
                getScrollPagePlayView().volume();
                break;
            case R.id.screen_prew:
                // Snapshot and record ignore a second tap that comes too soon, keyed by the button
                // id.
                if (ButtonUtils.isFastDoubleClick(R.id.screen_prew)) {
                    return;
                }
                getScrollPagePlayView().takePhoto();
                break;
            case R.id.video_prew:
                if (ButtonUtils.isFastDoubleClick(R.id.video_prew)) {
                    return;
                }
                getScrollPagePlayView().record();
                break;
            case R.id.ptz_prew:
                getScrollPagePlayView().ptzAction();
                break;
            case R.id.cancel:
                // accountPopup, popup and flunt come from the base class; confirm changes the
                // device password before closing the popup.
                accountPopup.dismiss();
                break;
            case R.id.sure:
                changeDevicePwd();
                accountPopup.dismiss();
                break;
            // Stream index 0, 1 and 2 match the HD, BD and fluency labels; each choice closes the
            // popup, updates the label, switches the stream and shows a toast.
            case R.id.hd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.hd_text));
                getScrollPagePlayView().switchStream(0);
                Toast.makeText(getContext(), R.string.hd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.bd_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.bd_text));
                getScrollPagePlayView().switchStream(1);
                Toast.makeText(getContext(), R.string.bd_text, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flu_resolution:
                popup.dismiss();
                flunt.setText(getString(R.string.fluency_tv));
                getScrollPagePlayView().switchStream(2);
                Toast.makeText(getContext(), R.string.fluency_tv, Toast.LENGTH_SHORT).show();
                break;
            case R.id.flunt:
                showPop();
                break;
            default:
        }
    }

    @Override
    public void addClick() {
        // Without a device nothing happens; an IPC starts all players, and any other device opens
        // the channel picker with request code 91, which differs from the 92 used for playback.
        if (equpInfo != null) {
            if (equpInfo.isIPC()) {
                if (getScrollPagePlayView() != null) {
                    getScrollPagePlayView().playAll();
                }
            } else {
                //跳转选择通道界面
                SingDeviceManagerActivity.start(this, equpInfo, getScrollPagePlayView().getPlayerDevices(), 91);
            }

        }
    }

    @Override
    public void playCheckError(EqupInfo equpinfo) {
        // Returns early when detached, since the toast's string lookup and finish both need the
        // activity.
        if(getActivity()==null)
            return;
        ToastUtils.ToastMessage(getContext(),getString(R.string.error_device));
        getActivity().finish();
    }

    //隐藏导航栏
    private void hideTitle() {
        if (getTitleView() != null) {
            getTitleView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hides the title again after super, which can restore it while handling the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        hideTitle();
    }
}
