/*
 * Runs a multi-screen video playback screen: a FrameLayoutScreenView of player screens, a scalable
 * timebar, a scrollable row of control buttons and a title bar. onCreateView builds the views.
 * When a device argument is present, it restores the saved screen layout, page, position and
 * player configs from StringCache and reconnects. Player callbacks refresh the button icons and
 * labels and redraw the timebar through setTimeForTimeline and setRecordTimeForTimeline. Timebar
 * drags and the date picker send new times back to the player view. Broadcast actions close
 * screens or start a countdown dialog, driven by a Timer and MyHandler, that closes all screens
 * when the count runs out. onShow, onHide and onDestroy switch preview mode on or off around
 * closing every screen.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SNLoginActivity;
import com.xc.hdscreen.ui.player.DevicePlayer;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.ui.player.PlayerConfig;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.ui.views.scaletimebar.RecordDataExistTimeSegment;
import com.xc.hdscreen.ui.views.scaletimebar.ScalableTimebarView;
import com.xc.hdscreen.utils.CommomDialog;
import com.xc.hdscreen.utils.DensityUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the screen view's choose-screen listener and add-view handler (both registered in
 * onCreateView), and receives playback callbacks such as nowPlayTime, chooseScreenChanged,
 * reConnectStatus and playFaild. Each of these callbacks checks isAdded() before it touches views
 * or resources.
 */
public class PlaybackFragment extends BaseFragment implements View.OnClickListener, FrameLayoutScreenView.ChooseScreenChangedListener, DevicePlayer.PlaybackListener, CommomDialog.OnCloseListener {

    /**
     * Millisecond units for day arithmetic; ONE_DAY_IN_MS works out to 86,400,000 and is what
     * setTimeForTimeline divides by to round times down to whole days.
     */
    private static long ONE_MINUTE_IN_MS = 60 * 1000;
    private static long ONE_HOUR_IN_MS = 60 * ONE_MINUTE_IN_MS;
    private static long ONE_DAY_IN_MS = 24 * ONE_HOUR_IN_MS;

    private static final String TAG = "PlaybackFragment";
    private TextView currentTimeTextView;

    /**
     * Minimum gap in milliseconds between two accepted presses of the close or close-all buttons.
     */
    private static final int TIME_INTERVAL = 1000;
    /**
     * Time of the last accepted close or close-all press, shared by both buttons. It starts at 0,
     * so the first press always passes the TIME_INTERVAL check.
     */
    private long intervalTime;

    private FrameLayoutScreenView scview;
    private TextView videoPlayback;
    private TextView screenPlayback;
    private TextView mutePlayback;
    private TextView switchPlayback;
    private TextView closePlayback;
    private TextView closeAllPlayback;

    // 时间显示工具
    private SimpleDateFormat zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Timebar whose move and scale listeners update the time label; finishing a drag seeks the
     * player to the chosen time.
     */
    private ScalableTimebarView mScalableTimebarView;
    /**
     * Device passed in the "sndevice" argument. When it is non-null, the title shows its id, the
     * back button leaves for another fragment, and a wrong-login broadcast finishes the activity
     * instead of opening the account dialog.
     */
    private EqupInfo info;
    /**
     * Handles the date picker. The month arrives zero-based, as DatePicker reports it, and is
     * passed to Calendar.set unchanged.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            LogUtil.debugLog("PlaybackFragmentPlaybackFragment##year = %d,month = %d,day = %d", year, month, dayOfMonth);
            // cn takes the picked year, month and day but keeps the current clock time of day, so
            // it is almost never equal to the player's calendar.
            Calendar cn = Calendar.getInstance();
            cn.set(year, month, dayOfMonth);
            Calendar c = scview.getPlayerCalendar();
            // Calendar.equals compares the exact instant and the calendar settings. With no player
            // calendar (null) nothing happens.
            if (!cn.equals(c) && c != null) {
                // Only the date of the player's calendar changes, so its time of day is kept. For
                // example, a player at 14:30 moves to 14:30 on the picked day, and both the
                // timebar and the player jump there.
                c.set(year, month, dayOfMonth);
                setTimeForTimeline(c);
                scview.backplayTimeChanged(c);
            }
        }
    };
    /**
     * Record lists by player ID from queryRecordTimeResult; a later result for the same ID
     * replaces the earlier list.
     */
    private Map<Integer, List<TVideoFile>> recordTimes = new HashMap<>();
    /**
     * A single LayoutParams object shared by all six control buttons, so each one gets the same
     * width.
     */
    private ViewGroup.LayoutParams lp;
    /**
     * Display size in pixels, read in onCreateView before initView, which needs width to size the
     * buttons.
     */
    private int width;
    private int height;
    private LinearLayout bottomView;
    private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
    private ImageView zoomInButton, zoomOutButton;
    /**
     * While false, the switch button is allowed to toggle the screen layout.
     */
    private boolean isVrBack = false;
    private TitleView playbackTitle;
    /**
     * Time of the last accepted record or screenshot press. The two buttons share it, so a
     * screenshot 0.5 s after a record press is ignored.
     */
    private long lastTime = 0;
    /**
     * Arrow visibility saved by onScrollUp so that onScrollDown can restore it after both arrows
     * were hidden during the scroll.
     */
    private boolean leftArrow = false, rightArrow = false;
    /**
     * True until the first scroll-down. That first scroll-down shows only the right arrow instead
     * of restoring saved state.
     */
    private boolean isFirst = true;
    /**
     * Handler on the thread that built the fragment, used for the delayed fragment switches and
     * for turning preview mode off after onHide. onShow clears all of its pending work.
     */
    private Handler handler = new Handler();

    /**
     * Countdown dialog shown by showCommDialog; its own listener (set in initView) handles the
     * confirm and cancel buttons.
     */
    private CommomDialog dialog;

    /**
     * Set by the CLOSE_SYSTEM_DIALOGS broadcast, which also closes all screens. The next onResume
     * reconnects only if this is set, then clears it.
     */
    private boolean isClickHome = false;

    /**
     * Countdown timer. showCommDialog creates a new one on every call after cancelling the
     * previous one.
     */
    Timer timer = null;
    /**
     * Countdown value, lowered by one every 2 s tick. Starting from 60, it reaches 0 on the 60th
     * tick at 120 s, and the 61st tick at 122 s closes all screens; the dialog buttons and the
     * zero case reset it to 60.
     */
    private int times = 60;
    /**
     * Bound to the looper of the thread that constructs the fragment; it receives the countdown
     * messages from CommtimeTask.
     */
    private MyHandler timeHandler = new MyHandler(Looper.myLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout attributes are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_playback_layout, null);
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Width must be read before initView, because initView divides it by 5 to size the
        // buttons.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        initView(v);
        // Must follow initView, which looks up mScalableTimebarView. The timebar starts centred on
        // the current time.
        initScalableTimebar();
        scview.setChooseScreenChangedListener(this);
        scview.setNativeHandler();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
        scview.setAddImgResourceType(2, this);
        // Without arguments only the bare views are set up; no device is loaded and nothing
        // reconnects.
        Bundle args = this.getArguments();
        if (args != null) {
            info = (EqupInfo) args.getSerializable("sndevice");
            // Reads the layout that the back button saved under these same StringCache keys when
            // this fragment was last left.
            int page = (int) StringCache.getInstance().getBusinessDate("mpage");
            Map<Integer, PlayerConfig> configs = (Map<Integer, PlayerConfig>) StringCache.getInstance().getBusinessDate("configsplay");
            int mScreenPosition = (int) StringCache.getInstance().getBusinessDate("mScreenPosition");
            int screenNum = (int) StringCache.getInstance().getBusinessDate("mscreenNum");
            if (StringCache.getInstance().getBusinessDate("configsplay") != null) {
                configs = (Map<Integer, PlayerConfig>) StringCache.getInstance().getBusinessDate("configsplay");
            }
            if (info != null) {

                playbackTitle.setTitle(info.getEqupId());
                playbackTitle.setTitleLeftDrawable(R.drawable.icon_back_3x);
                // Replaces the menu-opening listener set in initView: in device mode, back leaves
                // the fragment instead.
                playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity ac = PlaybackFragment.this.getActivity();
                        final SNLoginActivity main = (SNLoginActivity) ac;
                        // Devices of detail type "IPC_5" close all screens and return to the
                        // "vr_fg_tag" fragment without saving layout state.
                        if ("IPC_5".equals(info.getDeviceDetatilType())) {
                            if (scview != null) {
                                scview.closeAllScreen();
                            }
                            if (handler != null) {
                                // The fragment switch is posted 300 ms after closeAllScreen rather
                                // than run right away.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        main.showFg("vr_fg_tag");
                                    }
                                }, 300L);
                            } else {
                                main.showFg("vr_fg_tag");
                            }
                        } else {
                            // Other devices close all screens, turn preview mode off and save the
                            // layout to StringCache before the switch to "preview_fg_tag".
                            if (scview != null) {
                                scview.closeAllScreen();
                                scview.setShowNoSupportToast(false);
                                scview.setPreView(false);
                            }
                            if (ac != null && ac instanceof SNLoginActivity) {
                                if (scview != null) {
                                    // Saves the chosen position, the screen count, the page and
                                    // the player configs under the keys onCreateView reads back on
                                    // the next creation.
                                    StringCache.getInstance().saveBusinessDate("mScreenPosition", scview.getmScreenPosition());
                                    StringCache.getInstance().saveBusinessDate("mscreenNum", scview.getScreenSize());
                                    StringCache.getInstance().saveBusinessDate("mpage", scview.getmPage());
                                    StringCache.getInstance().saveBusinessDate("configsplay", scview.getmPlayerConfigs());
                                }
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            main.showFg("preview_fg_tag");
                                        }
                                    }, 300L);
                                } else {
                                    main.showFg("preview_fg_tag");
                                }

                            }
                        }
                    }
                });

                // A numeric model below 2000 forces a single screen. A model that is not a number
                // throws, the exception is caught, and the saved count decides instead.
                try {
                    if (Integer.parseInt(info.getEquoModle()) < 2000) {
                        screenNum = 1;
                        scview.switchScreen(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only 1 or 4 screens are accepted; any other saved count, such as 9 or 0, falls
                // back to 4. A forced single screen arrives here as 1 and is switched again.
                if (screenNum == 1 || screenNum == 4) {
                    scview.switchScreen(screenNum);
                } else {
                    scview.switchScreen(4);
                }
                // Page and position are restored only when positive; 0 keeps the screen view's own
                // defaults.
                if (page > 0)
                    scview.setmPage(page);
                if (mScreenPosition > 0)
                    scview.setmScreenPosition(mScreenPosition);
                scview.setInfo(info);
                // Saved player configs are restored when present; otherwise snMode sets the view
                // up from the device info instead.
                if (configs != null)
                    scview.setmPlayerConfigs(configs);
                else
                    scview.snMode();
                scview.reConnect();
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preview mode is turned back on at every resume, but screens reconnect only after the
        // home-key broadcast closed them.
        if (scview != null) {
            scview.setShowNoSupportToast(false);
            scview.setPreView(true);
            if (isClickHome) {
                scview.reConnect();
            }
        }
        isClickHome = false;
    }

    @Override
    public boolean shouldScreenChangeListener() {
        return false;
    }

    /**
     * Looks up all views, sizes and wires the control buttons and the scroll arrows, and builds
     * the countdown dialog. It must run before anything touches these fields.
     */
    private void initView(View v) {
        playbackTitle = (TitleView) v.findViewById(R.id.playback_title);
        playbackTitle.setTitle(R.string.playback);
        playbackTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        playbackTitle.setRightImg(R.drawable.icon_date3x);
        // Opens the side menu only when the host is a MainActivity; with any other host the button
        // does nothing.
        playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ac = PlaybackFragment.this.getActivity();
                if (ac != null && ac instanceof MainActivity) {
                    MainActivity main = (MainActivity) ac;
                    main.openMenu();
                }
            }
        });

        // The picker always opens on today's date, not on the date the player is showing.
        playbackTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                MyDatePickerDialog dataDialog = new MyDatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dataDialog.show();
            }
        });
        mScalableTimebarView = (ScalableTimebarView) v.findViewById(R.id.scalePanel);
        videoPlayback = (TextView) v.findViewById(R.id.video_playback);
        screenPlayback = (TextView) v.findViewById(R.id.screen_playback);
        mutePlayback = (TextView) v.findViewById(R.id.mute_playback);
        switchPlayback = (TextView) v.findViewById(R.id.switch_playback);

        closePlayback = (TextView) v.findViewById(R.id.close_playback);
        closeAllPlayback = (TextView) v.findViewById(R.id.close_all_playback);

        scview = (FrameLayoutScreenView) v.findViewById(R.id.back_screen_layout);
        bottomView = (LinearLayout) v.findViewById(R.id.bottom_view);
        currentTimeTextView = (TextView) v.findViewById(R.id.current_time_tv);
        zoomInButton = (ImageView) v.findViewById(R.id.timebar_zoom_in_btn);
        zoomOutButton = (ImageView) v.findViewById(R.id.timebar_zoom_out_btn);
        MyHorizontalScrollView scroller = (MyHorizontalScrollView) v.findViewById(R.id.scroller);

        // Each button is a fifth of the display width. On a 1080 px display that is 216 px, so the
        // six buttons take 1296 px, more than the screen width.
        lp = videoPlayback.getLayoutParams();
        LogUtil.e("screen=====width", String.valueOf(width));
        lp.width = width / 5;
        videoPlayback.setLayoutParams(lp);
        screenPlayback.setLayoutParams(lp);
        mutePlayback.setLayoutParams(lp);
        switchPlayback.setLayoutParams(lp);
        closePlayback.setLayoutParams(lp);
        closeAllPlayback.setLayoutParams(lp);

        videoPlayback.setOnClickListener(this);
        screenPlayback.setOnClickListener(this);
        mutePlayback.setOnClickListener(this);
        switchPlayback.setOnClickListener(this);
        closePlayback.setOnClickListener(this);
        closeAllPlayback.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);

        // Shows or hides the left and right navigation arrows, which are looked up by id under the
        // scroller's parent, as the scroll position changes.
        scroller.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDown() {
                // The first scroll-down shows the right arrow and leaves the left one as it is;
                // later scroll-downs restore both arrows from the saved flags.
                if (isFirst) {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                } else {
                    if (leftArrow) {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                    } else {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                    }
                    if (rightArrow) {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    } else {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrollUp() {
                // Records each arrow's visibility before hiding both, so that onScrollDown can put
                // them back.
                leftArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });

        // Confirm resets the count, closes all screens, stops the timer and dismisses the dialog.
        // Cancel only resets the count and stops the timer. timer is non-null here, because the
        // dialog is shown only by showCommDialog, which creates the timer first.
        dialog = new CommomDialog(getActivity(), R.style.common_dialog, new CommomDialog.OnCloseListener() {

            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    times = 60;
                    scview.closeAllScreen();
                    timer.cancel();
                    dialog.dismiss();
                } else {
                    times = 60;
                    timer.cancel();
                }
            }
        });
    }

    /**
     * init scalable timebar
     */
    private void initScalableTimebar() {
        // 选择当前时间
        setTimeForTimeline(null);

        // While dragging, only the label changes; the player seeks once, when the drag finishes.
        mScalableTimebarView.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
            @Override
            public void onBarMove(long screenLeftTime, long screenRightTime, long currentTime) {
                currentTimeTextView.setText(zeroTimeFormat.format(currentTime));
                LogUtil.d(TAG, "onBarMove()");
            }

            @Override
            public void OnBarMoveFinish(long screenLeftTime, long screenRightTime, long currentTime) {
                LogUtil.d(TAG, "OnBarMoveFinish()   " + currentTime);
                if (scview != null) {
                    try {
                        // Formatting and then parsing with the second-precision pattern drops the
                        // milliseconds; for example, 12:00:05.750 becomes 12:00:05.000 before
                        // skipTime seeks to it. A ParseException is only printed and no seek
                        // happens.
                        Date date = zeroTimeFormat.parse(zeroTimeFormat.format(currentTime));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        scview.skipTime(calendar);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Scaling only updates the time label; the player's position is left unchanged.
        mScalableTimebarView.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long screenLeftTime, long screenRightTime, long currentTime) {
                currentTimeTextView.setText(zeroTimeFormat.format(currentTime));
                LogUtil.d(TAG, "onBarScaled()");
            }

            @Override
            public void onBarScaleFinish(long screenLeftTime, long screenRightTime, long currentTime) {
                LogUtil.d(TAG, "onBarScaleFinish()");
            }
        });

    }

    /**
     * Re-centres the timebar on a given time, or on the current time when calendar is null. The
     * callbacks call it with getBackPlayNowTime(), so a null playback time shows now.
     */
    private void setTimeForTimeline(Calendar calendar) {
        long currentRealDateTime;
        if (calendar == null) {
            currentRealDateTime = System.currentTimeMillis();

        } else {
            currentRealDateTime = calendar.getTimeInMillis();
        }
        LogUtil.e("currentRealDateTime====", "" + currentRealDateTime);

        // Shifts to local time by the raw zone offset, rounds down to midnight and shifts back:
        // the local midnight of the shown day. For example, in UTC-5 at 20:00 local (01:00 UTC of
        // the next day) it gives 05:00 UTC of the local day, its midnight. The raw offset
        // leaves daylight saving out.
        long timebarLeftEndPointTime = (currentRealDateTime + TimeZone.getDefault().getRawOffset())
                / ONE_DAY_IN_MS * ONE_DAY_IN_MS - TimeZone.getDefault().getRawOffset();
        // The window always covers 48 hours from local midnight. A time of 12:00 therefore puts
        // the cursor 12 hours into a 48-hour bar.
        long timebarRightEndPointTime;

        // the timebar spans two days from the start of the current day
        timebarRightEndPointTime = (timebarLeftEndPointTime + ONE_DAY_IN_MS * 2);
        long timabarCursorCurrentTime = currentRealDateTime;
        LogUtil.e("timebarLeftEndPointTime====", "" + timebarLeftEndPointTime);
        LogUtil.e("timebarRightEndPointTime====", "" + timebarRightEndPointTime);
        // Each call rebuilds the whole window, so any earlier scroll or zoom of the timebar is
        // replaced.
        mScalableTimebarView.initTimebarLengthAndPosition(timebarLeftEndPointTime, timebarRightEndPointTime, timabarCursorCurrentTime);
    }

    /**
     * @param list recorded files to mark on the timebar
     */
    private void setRecordTimeForTimeline(List<TVideoFile> list) {
        // Turns each recorded file into a segment holding its start and end in milliseconds and
        // its file type. A null list gives an empty list, which clears every mark on the timebar.
        LogUtil.e("setRecordTimeForTimeline====", "" + list);
        List<RecordDataExistTimeSegment> recordDataExistTimeClipsList = new ArrayList<RecordDataExistTimeSegment>();

        if (list != null) {

            for (TVideoFile tVideoFile : list) {
                RecordDataExistTimeSegment recordDataExistTimeSegment = new RecordDataExistTimeSegment(tVideoFile.startTime.getTimeInMillis(),
                        tVideoFile.endTime.getTimeInMillis(), tVideoFile.getFileType());
                recordDataExistTimeClipsList.add(recordDataExistTimeSegment);
            }

        }

        mScalableTimebarView.setRecordDataExistTimeClipsList(recordDataExistTimeClipsList);
    }

    @Override
    public void onClick(View view) {
        // Serves both the control buttons and the account dialog's complete button, which
        // action(Intent) registers with this fragment as its listener.
        switch (view.getId()) {

            // The complete button's tag holds the device id; without a tag nothing happens.
            case R.id.complete:
                if (view.getTag() != null) {
                    final String deviceId = (String) view.getTag();
                    final String account = changedDeviceAccountDialog.getInputAccount();
                    final String password = changedDeviceAccountDialog.getInputPassword();
                    // An empty account or password shows a toast, moves focus to that field and
                    // leaves the dialog open.
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(getActivity(), R.string.account_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputAccountFocus();
                        break;
                    }
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getActivity(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputPasswordFocus();
                        break;
                    }

                    // The progress dialog is dismissed on the UI thread by whichever request
                    // callback runs.
                    showProgressDialog();

                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("device_id", deviceId);
                    // Surrounding whitespace is trimmed in the request and for the player.
                    params.put("local_user", account.trim());
                    params.put("local_pwd", password.trim());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Gives this worker thread a Looper for the request callbacks.
                            // Looper.loop() below then processes their messages; each callback
                            // quits the looper, so the thread ends.
                            Looper.prepare();
                            // The player ID is read from the dialog before the request, so the
                            // success callback updates the same player even after the dialog is
                            // cleared and dismissed.
                            final int changedID = changedDeviceAccountDialog.getID();
                            // Posts the device id and the trimmed account and password. The
                            // callbacks run on this worker thread, whose Looper makes the Toast
                            // calls possible there.
                            HttpInferaceFactory.getPostResponse("https://cloud.example/ys_new/index.php?r=as/device/checkDeviceLocalUserPwd", params, new HttpInferaceFactory.postCallBack() {
                                @Override
                                public void responseSuccess(String response) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                    // A code of 0 applies the new credentials to that player and
                                    // shows a success toast. Any other code shows the server's
                                    // "msg" text, and an empty or unparsable response shows a
                                    // failure toast.
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            if (json != null) {
                                                int code = json.optInt("code");
                                                if (code == 0) {
                                                    if (scview != null) {
                                                        scview.changedAccountPassword(changedID, account.trim(), password.trim());
                                                    }

                                                    Toast.makeText(getActivity(), R.string.action_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    String msg = json.optString("msg");
                                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(), R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                    }
                                    // Ends Looper.loop() below once the pending messages are
                                    // processed, which lets the worker thread finish.
                                    Looper.myLooper().quitSafely();
                                }

                                @Override
                                public void responseError(int errorCode) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                    Toast.makeText(getActivity(), R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                    Looper.myLooper().quitSafely();
                                }
                            });
                            // Clearing the inputs here does not affect the request, whose account
                            // and password strings were captured earlier.
                            changedDeviceAccountDialog.clear();
                            Looper.loop();
                        }
                    }).start();

                    // The dialog closes right after the thread starts, without waiting for the
                    // server's answer.
                    changedDeviceAccountDialog.dismiss();
                }
                break;
            case R.id.timebar_zoom_out_btn:
                mScalableTimebarView.scaleByPressingButton(false);
                break;

            case R.id.timebar_zoom_in_btn:
                mScalableTimebarView.scaleByPressingButton(true);
                break;
            // Acts only when the chosen screen is playing, and at most once per second, a limit
            // shared with the screenshot button. A result of 0 from recordAction shows the
            // highlighted icon; any other result shows the normal one.
            case R.id.video_playback:    //录像
                if (scview != null && scview.isChoosePlaying()) {
                    int re = 0;
                    long cTime = Calendar.getInstance().getTimeInMillis();
                    if (cTime - lastTime > 1000) {
                        lastTime = cTime;
                        re = scview.recordAction();
                        if (re == 0)
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        else
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    }
                }
                break;

            // Takes a screenshot under the same one-second limit through lastTime. When the limit
            // blocks a press, nothing is shown.
            case R.id.screen_playback:    //截图
                if (scview != null && scview.isChoosePlaying()) {
                    long cTime = Calendar.getInstance().getTimeInMillis();
                    if (cTime - lastTime > 1000) {
                        lastTime = cTime;
                        scview.takePhoto();
                    }
                }
                break;


            // For a numeric model below 2000, the break leaves the switch without doing anything.
            // Otherwise one screen becomes four and any other count becomes one. The label then
            // names the layout the next press will switch to.
            case R.id.switch_playback:    //多屏
                if (!isVrBack) {
                    if (info != null) {
                        try {
                            if (Integer.parseInt(info.getEquoModle()) < 2000) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (scview.getScreenSize() == 1) {
                        switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x)
                                , null, null);
                        switchPlayback.setText(getString(R.string.single));
                        scview.switchScreen(4);

                    } else {
                        switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x)
                                , null, null);
                        switchPlayback.setText(getString(R.string.multi));
                        scview.switchScreen(1);

                    }
                }
                break;

            // Both close buttons share a one-second limit through intervalTime. If the chosen
            // screen is playing, it is closed and the button offers reconnect; otherwise it
            // reconnects and the button offers close.
            case R.id.close_playback:    //关闭，重连
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if (scview != null) {
                        if (scview.isChoosePlayingBest()) {
                            scview.closeChooseScreen();
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x)
                                    , null, null);
                            closePlayback.setText(getString(R.string.single_reconnection));
                        } else {
                            scview.reconnectChooseScreen();
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x)
                                    , null, null);
                            closePlayback.setText(getString(R.string.close));
                        }
                        // The close-all button follows isPlaying(). When nothing plays, the mute
                        // and record icons also go back to their idle images.
                        if (scview.isPlaying()) {
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x)
                                    , null, null);
                            closeAllPlayback.setText(getString(R.string.close_all));
                        } else {
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x)
                                    , null, null);
                            closeAllPlayback.setText(getString(R.string.reconnection));
                            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x)
                                    , null, null);
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x)
                                    , null, null);
                        }
                    }
                    // The time is stamped even when scview is null, so a press then still starts a
                    // one-second wait.
                    intervalTime = System.currentTimeMillis();
                }
                break;

            // Closes every screen when something is playing and resets all the related button
            // icons; otherwise it reconnects every screen and offers close again.
            case R.id.close_all_playback:  //全屏关闭
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if (scview != null) {
                        if (scview.isPlaying()) {
                            scview.closeAllScreen();
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x)
                                    , null, null);
                            closeAllPlayback.setText(getString(R.string.reconnection));
                            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x)
                                    , null, null);
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x)
                                    , null, null);
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x)
                                    , null, null);
                            closePlayback.setText(getString(R.string.single_reconnection));
                        } else {
                            scview.reConnect();
                            closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x)
                                    , null, null);
                            closeAllPlayback.setText(getString(R.string.close_all));
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x)
                                    , null, null);
                            closePlayback.setText(getString(R.string.close));
                        }
                    }
                    intervalTime = System.currentTimeMillis();
                }
                break;

            // Toggles sound on the chosen playing screen; a result of 0 from voiceAction shows
            // icon_index_mute3x, any other shows btn_mute3x.
            case R.id.mute_playback:    //声音
                if (scview != null && scview.isChoosePlaying()) {
                    int r = scview.voiceAction();
                    if (r == 0)
                        mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                    else
                        mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                }
                break;
        }
    }

    @Override
    public void nowPlayTime(int ID, Calendar time) {
        // Only the chosen screen's reports move the timebar, and only while playing. Each report
        // rebuilds the 48-hour window around the reported time and redraws the record marks.
        if (isAdded() && mScalableTimebarView != null && scview != null && scview.getChooseID() == ID && scview.isPlaying()) {
            LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 7777777777777 time = %s", DateFormat.getDateTimeInstance().format(new Date(time.getTimeInMillis())));
            setTimeForTimeline(time);
            List<TVideoFile> list = scview.getChooseBackplayRecordTime();
            setRecordTimeForTimeline(list);
        }
    }

    @Override
    public void queryRecordTimeResult(List<TVideoFile> tVideoFiles, int ID) {
        // A null list is ignored, so the previous entry for that ID stays in recordTimes.
        if (isAdded() && tVideoFiles != null) {
            recordTimes.put(ID, tVideoFiles);
            LogUtil.debugLog("playback## player length is %d", recordTimes.size());
            if (ID == scview.getChooseID()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Override
    public void chooseScreenChanged(int stream) {
        // Syncs the mute, record and close buttons to the newly chosen screen, then redraws the
        // timebar from that screen's record list and playback time.
        if (isAdded() && scview != null) {
            if (scview.isOpeningVoice())
                mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
            else
                mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
            if (scview.isRecording())
                videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
            else
                videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
            if (scview.isChoosePlayingBest()) {
                closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                closePlayback.setText(getString(R.string.close));
            } else {
                closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                closePlayback.setText(getString(R.string.single_reconnection));
            }
            Calendar c = scview.getBackPlayNowTime();
            List<TVideoFile> list = scview.getChooseBackplayRecordTime();
            setRecordTimeForTimeline(list);
            setTimeForTimeline(c);
        }
    }

    @Override
    public void screenNumberChanged(int number) {
        // Only 1 and 4 change the switch button; any other count leaves it as it is.
        if (isAdded()) {
            if (number == 4) {
                switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x)
                        , null, null);
                switchPlayback.setText(getString(R.string.single));
            } else if (number == 1) {
                switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x)
                        , null, null);
                switchPlayback.setText(getString(R.string.multi));
            }
        }
    }

    @Override
    public void playFaild() {
        // After a failure, the close-all button shows close-all while something still plays and
        // reconnect otherwise, and the close button follows the chosen screen.
        if (scview != null && isAdded()) {
            if (scview.isPlaying()) {
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x)
                        , null, null);
                closeAllPlayback.setText(getString(R.string.close_all));
            } else {
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x)
                        , null, null);
                closeAllPlayback.setText(getString(R.string.reconnection));
                mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x)
                        , null, null);
                videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x)
                        , null, null);

            }
            if (scview.isChoosePlayingBest()) {
                closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                closePlayback.setText(getString(R.string.close));
            } else {
                closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                closePlayback.setText(getString(R.string.single_reconnection));
            }
        }
    }

    /**
     * 是否可以重连
     *
     * @param isCanReConnect true可以重连，false关闭播放
     */
    @Override
    public void reConnectStatus(boolean isCanReConnect) {
        // While nothing plays, the flag picks the close-all label: false shows close-all, true
        // shows reconnect. While playing, it always shows close-all. The timebar is then redrawn
        // for the chosen screen.
        if (isAdded()) {
            if (scview != null && !scview.isPlaying()) {
                if (!isCanReConnect) {
                    closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x)
                            , null, null);
                    closeAllPlayback.setText(getString(R.string.close_all));
                } else {
                    closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x)
                            , null, null);
                    closeAllPlayback.setText(getString(R.string.reconnection));
                }
            } else {
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x)
                        , null, null);
                closeAllPlayback.setText(getString(R.string.close_all));
            }
            if (scview != null && scview.isChoosePlayingBest()) {
                closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                closePlayback.setText(getString(R.string.close));
            } else {
                closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                closePlayback.setText(getString(R.string.single_reconnection));
            }

            if (scview != null) {
                Calendar c = scview.getBackPlayNowTime();
                List<TVideoFile> list = scview.getChooseBackplayRecordTime();
                setRecordTimeForTimeline(list);
                setTimeForTimeline(c);
            }
        }
    }

    @Override
    public void action(Intent intent) {
        // Handles two intent actions: a player status update and a request to change a device's
        // stored account.
        if (isAdded() && intent != null) {
            String actionStr = intent.getAction();
            if ("pellarel.action.PreviewActivity".equals(actionStr)) {
                LogUtil.debugLog("PrewVideo##onReceive intent = " + intent.toString());
                int result = intent.getIntExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", -1);
                int deviceplayeraction = intent.getIntExtra("deviceplayeraction", -1);
                // Only deviceplayeraction 4 with result 0 refreshes the buttons and the timebar;
                // missing extras default to -1 and are ignored.
                if (deviceplayeraction == 4 && result == 0) {
                    if (scview != null) {
                        if (scview.isOpeningVoice())
                            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                        else
                            mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                        if (scview.isRecording())
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        else
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        if (scview.isChoosePlayingBest()) {
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                            closePlayback.setText(getString(R.string.close));
                        } else {
                            closePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                            closePlayback.setText(getString(R.string.single_reconnection));
                        }
                        Calendar c = scview.getBackPlayNowTime();
                        List<TVideoFile> list = scview.getChooseBackplayRecordTime();
                        setRecordTimeForTimeline(list);
                        setTimeForTimeline(c);
                    }
                }
            } else if ("pellarel.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(actionStr)) {
                if (scview != null) {
                    // All screens are closed first, whatever the result extra holds.
                    scview.closeAllScreen();
                }

                int ID = intent.getIntExtra("player_id", -1);
                String deviceId = intent.getStringExtra("player_deviceid");
                String deviceName = intent.getStringExtra("player_devicename");
                int result = intent.getIntExtra("player_action", -1);
                // In device mode a wrong login shows a toast and finishes the activity. Otherwise
                // the account dialog is created on first use, with this fragment as its complete
                // listener, and shown for that player and device.
                if (result == FrameLayoutScreenView.WRONG_LOGIN) {
                    if (info != null) {
                        ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
                        if (getActivity() != null)
                            getActivity().finish();
                    } else {
                        if (changedDeviceAccountDialog == null) {
                            changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
                            changedDeviceAccountDialog.setCompleteOnClickListener(this);
                        }
                        // A dialog that is already open is left as it is, so repeated broadcasts
                        // do not overwrite the title, ID or device id it is showing.
                        if (!changedDeviceAccountDialog.isShowing()) {
                            changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, deviceName, deviceId));
                            changedDeviceAccountDialog.setID(ID);
                            changedDeviceAccountDialog.setDeviceId(deviceId);
                            changedDeviceAccountDialog.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void clickAddView(Intent intent, int requestCode) {
        // Launches the add-device activity for a result; onActivityResult starts playback when it
        // returns with request code 3.
        if (isAdded() && intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    public void StartPlayBack(List<ChooseItem> list) {
        // A null list is ignored; otherwise playback starts on the screen view with the given
        // items.
        if (list != null) {
            scview.setContentDataAndPlay(list);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Activity.RESULT_OK with request code 3 starts playback.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // The chosen items sit under the key "devices" inside a bundle extra of the same name;
            // a missing bundle or an empty list starts nothing.
            Bundle bundle = data.getBundleExtra("devices");
            if (bundle != null) {
                List<ChooseItem> list = (List<ChooseItem>) bundle.getSerializable("devices");
                if (list != null && list.size() > 0) {
                    StartPlayBack(list);
                }
            }
        }
    }

    @Override
    public void page(int present, int total) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Reads the system auto-rotate setting. When it is 1, the layout follows the new
            // orientation; any other value always gets the portrait layout. If the setting is
            // missing, the exception is caught and the layout is left unchanged.
            int screenchange = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==", String.valueOf(screenchange));
            if (screenchange == 1) {
                // Portrait shows the title and the bottom controls, and gives the screen view a 48
                // dp top margin and a height of 0.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    playbackTitle.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    if (scview != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                        lp.height = 0;
                        lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                        scview.setLayoutParams(lp);
                    }
                }
                // Landscape hides the title and the bottom controls and lets the screen view fill
                // its parent with no margins.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    playbackTitle.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    if (scview != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.setMargins(0, 0, 0, 0);
                        scview.setLayoutParams(lp);
                    }
                }

                if (scview != null)
                    scview.hvChanged();
            } else {
                playbackTitle.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if (scview != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                    lp.height = 0;
                    lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                    scview.setLayoutParams(lp);
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getActions() {
        // Broadcast actions that action(String, Intent, BroadcastReceiver) below handles; a new
        // list is built on each call.
        List<String> actions = new ArrayList<String>();
        actions.add("com.pellarel.freeip.loginaction");
        actions.add("com.pellarel.freeip.action.quitapp");
        actions.add("com.pellarel.freeip.closeplayer");
        actions.add("com.pellarel.freeip.deldevice");
        actions.add("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        actions.add("com.videoplay.action");

        return actions;
    }

    /**
     * Starts the countdown dialog. Any running timer is cancelled first, so only one counts at a
     * time. The count itself is not reset here, so it resumes from where the last countdown
     * stopped.
     */
    private void showCommDialog() {

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        dialog.show();
        dialog.setTitleGone(true);
        dialog.setCanceledOnTouchOutside(false);
        // First tick after 2 s, then one every 2 s, each on the Timer's own background thread.
        timer.schedule(new CommtimeTask(), 2 * 1000, 2 * 1000);
    }


    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // The system sends CLOSE_SYSTEM_DIALOGS when the home or recent-apps key is pressed.
        // Screens close, and the flag makes the next onResume reconnect them.
        if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {

            isClickHome = true;
            if (scview != null) {
                scview.closeAllScreen();
            }
        } else if ("com.pellarel.freeip.action.quitapp".equals(action)) {
            // Quitting the app also releases the screen view's resources after closing every
            // screen.
            scview.closeAllScreen();
            scview.clearResource();
        } else {
            if ("com.pellarel.freeip.closeplayer".equals(action)) {
                Log.i("timelog", "playback closeall");
                scview.closeAllScreen();
            } else if ("com.videoplay.action".equals(action)) {

                // The countdown dialog opens only while something is playing.
                if (scview.isPlaying()) {
                    showCommDialog();
                }
            }

            // A delete-device broadcast is passed on to the screen view only when its result extra
            // is 200.
            if (intent.getIntExtra("com.pellarel.freeipresultKey", -1) == 200 && "com.pellarel.freeip.deldevice".equals(action)) {
                if (scview != null) {
                    scview.action(intent);
                }
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // A preview-mode switch-off still pending from onHide is dropped, and any screens left
        // open are closed before preview mode is turned back on.
        handler.removeCallbacksAndMessages(null);
        scview.closeAllScreen();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        scview.closeAllScreen();
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scview.setShowNoSupportToast(false);
                    scview.setPreView(false);
                }
            }, 1000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (scview != null) {
            scview.closeAllScreen();
            scview.setShowNoSupportToast(false);
            scview.setPreView(false);
        }
    }

    /**
     * One countdown tick. It runs on the Timer thread and does its work on the UI thread. At 0 it
     * resets the count to 60, closes all screens, stops the timer and dismisses the dialog;
     * otherwise it lowers the count by one and asks timeHandler to update the dialog text.
     */
    class CommtimeTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.i("timelog", "time is " + times);
                    if (times == 0) {
                        times = 60;
                        scview.closeAllScreen();
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        times--;
                        // The text update goes through timeHandler, on the looper of the thread
                        // that built the fragment.
                        Message message = new Message();
                        message.what = 1410;
                        timeHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Handles only message 1410, writing the remaining count into the dialog. times is read when
     * the message is handled, not when it was sent.
     */
    class MyHandler extends Handler {

        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1410:
                    if (dialog != null) {
                        dialog.setcontent(getActivity().getString(R.string.after, times));
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm) {
    }

    /**
     * Date picker used by the title's right button, with dateListener as its callback.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the soft keyboard hidden when the picker's window opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        @Override
        protected void onStop() {
            // intentionally does not call super.onStop()
        }

    }
}
