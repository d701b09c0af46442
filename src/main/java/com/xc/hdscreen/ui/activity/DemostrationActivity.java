/*
 * Plays a demonstration video stream for the device named in the launching intent. VR mode draws
 * into a GLFrameSurface through a GLFrameRenderer; other devices draw into a flat GLPlayView. A
 * background thread posts the device name, the current GMT+8 hour and the stream type to a server,
 * and the reply goes through MyHandler, which pulls out the URL, starts a NativeMediaPlayer, and
 * marks playback live on a decode or frame-size message. The flags isconnecting and isPlayer, with
 * playerId and streamType, are the shared state that clicks, closePlay, closeDemo and the idle
 * countdown dialog read and reset. Layout icons change the renderer's displayMode and eyeMode and
 * move icon highlights through setClickMode.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.ru.carcam.R;
import com.pellarel.perfect.context.PfContext;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.FrameSize;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.CommomDialog;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DemostrationActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback {

    private ImageView playDevice; // 播放
    private ProgressBar vrprogress;  // 等待进度条
    private FrameLayout surfaceParent;
    private TextView vrdeviceName;  // 显示设备名称
    private ImageView playStatusImg;

    /**
     * Filled from the display metrics by getScreenPlexis in onCreate, before the content view is
     * set.
     */
    private int ScWidth = 0;
    private int ScHeight = 0;
    private TitleView vrTitle;
    private NativeMediaPlayer mPlayer;
    public GLFrameRenderer mFrameRender;

    private GLFrameSurface glSurface;
    private GLPlayView video;

    //currSelect  1-6  摄像头    7-8  线（分屏）

    private ImageView thang1, thang2, thang3, thang4, thang5, thang6;

    // 上面分屏
    private LinearLayout topHang;
    private ImageView shang1, shang2;

    // 右侧切换大屏小屏
    private LinearLayout sideHang;
    private ImageView status1, leftImgArrow, status2, rightAmgArrow;

    private LinearLayout status;
    private String deviceName = "";
    private boolean isVR = false;
    /**
     * Default display size in pixels. The bottom tabs are sized as equal shares of width: 1080
     * gives 216 px for five tabs or 270 px for four.
     */
    private int width;
    private int height;
    // 底部
    private TextView videoVr, screenVr, muteVr, closeVr, ptzDemo, carousel; //是否轮播
    private LinearLayout isVRDemo, notVRDemo;
    // popwindow
    private TextView one_screen, four_screen, nine_screen, sixteen_screen, flunt;

    private CommomDialog dialog;
    /**
     * Both stay 0 until the first global layout pass in onCreate fills them. They are passed to
     * GLPlayView and GLFrameRenderer and stored by cutDevicePage.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    /**
     * Goes true in getVideoPath and false on a decode or frame-size message or in closeDemo.
     * STARTVIDEO starts a player only while this is still true, so a close during the fetch
     * cancels the start.
     */
    private boolean isconnecting = false; //是否连接

    /**
     * MyHandler message code whose obj is the stream URL taken from the server reply.
     */
    private static final int STARTVIDEO = 12714;
    /**
     * Debounce window in ms for closePlay and the resolution buttons. With intervalTime at t, a
     * tap up to and including t+1000 is ignored because the check is a strict less-than.
     */
    private static final int TIME_INTERVAL = 1000;
    /**
     * Time of the last accepted close, reconnect or stream switch. It starts at 0, so the first
     * tap always passes the debounce.
     */
    private long intervalTime;
    /**
     * getVideoPath forces "main" in VR mode, and closeDemo puts it back to "sub".
     */
    private String streamType = "sub"; //main-主码流 sub-次码流 默认次码流
    private MyHandler handler;

    private boolean isPlayer = false;//是否开始播放
    private String userName = "";
    /**
     * A 7651 message with an obj closes playback only if it equals playerId. Flipping the id on every
     * stream switch keeps a late message from the old player from closing the new one.
     */
    private int playerId = 1;  // 播放器编号，切换码流时在1和2之间切换

    /**
     * Layout params taken from videoVr and handed to every bottom tab, so one width change resizes
     * them all. showResolution copies it rather than changing it.
     */
    private ViewGroup.LayoutParams lp;
    private LinearLayout bottomView;// 底部tab
    /**
     * thang1 sets this to 2 and thang2 sets it to 1; thang3 to thang6 set their own index, and
     * shang1 and shang2 set 7 and 8. Each mode click is ignored when its value is already set.
     */
    private int currSelect = 1;//当前选中的显示模式
    /**
     * 1 after a shang or status2 mode change, 2 after a thang or status1 one. status1 and status2
     * read it to decide whether changing panels also changes the render mode.
     */
    private int nitialState = 1;//1-shang1    2-thang1   二侧状态是否切换
    /**
     * Picks the bottom layout in setBottomNum: five tabs with carousel when true, four without it.
     * Among the mode clicks, only thang4 sets it true.
     */
    private boolean isCarousel = false; //是否轮播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        getScreenPlexis();
        setContentView(R.layout.activity_demostration);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        vrTitle = (TitleView) findViewById(R.id.vr_title);
        vrTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDemo();
                finish();
            }
        });
        // initView reads isVR and deviceName from the intent and looks up every view, so it must
        // run before getPlayerInfo and before the layout listener below.
        initView();
        getPlayerInfo();

        // Waits for the first layout so surfaceParent has a real size to pass to the players, then
        // starts the URL fetch on its own thread. Playback therefore begins without a tap.
        final ViewTreeObserver containOb = surfaceParent.getViewTreeObserver();
        containOb.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so later layout passes such as a rotation don't start another
                // fetch.
                surfaceParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                surfaceWidth = surfaceParent.getWidth();//获取宽度
                surfaceHeight = surfaceParent.getHeight();//获取高度
                vrprogress.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getVideoPath();
                    }
                }).start();
            }
        });

        // Default panel state: side row hidden, top row shown, icon 2 and status icon 1
        // highlighted, and nitialState 2. This matches currSelect 1, the same state a thang2 click
        // gives.
        sideHang.setVisibility(View.GONE);
        rightAmgArrow.setVisibility(View.GONE);
        topHang.setVisibility(View.VISIBLE);
        leftImgArrow.setVisibility(View.VISIBLE);
        setClickMode(2);
        nitialState = 2;
        setClickMode(9);

    }

    private void initView() {
        Intent i = getIntent();
        deviceName = i.getStringExtra("deviceString");
        isVR = i.getBooleanExtra("isVR", false);
        // Bound to the looper of the thread running onCreate, the main one. Messages posted from
        // network callbacks and native code therefore run their view changes on the UI thread.
        handler = new MyHandler(Looper.myLooper());
        // Read from the cache here; the VR branch of createVideoPlay overwrites it before starting
        // the player.
        userName = StringCache.getInstance().queryCache("user_name", "");

        playDevice = (ImageView) findViewById(R.id.playDevice);
        vrprogress = (ProgressBar) findViewById(R.id.vrprogress);
        surfaceParent = (FrameLayout) findViewById(R.id.surfaceParent);
        vrdeviceName = (TextView) findViewById(R.id.vrdeviceName);
        playStatusImg = (ImageView) findViewById(R.id.play_status_img);

        thang1 = (ImageView) findViewById(R.id.thang1);
        thang2 = (ImageView) findViewById(R.id.thang2);
        thang3 = (ImageView) findViewById(R.id.thang3);
        thang4 = (ImageView) findViewById(R.id.thang4);
        thang5 = (ImageView) findViewById(R.id.thang5);
        thang6 = (ImageView) findViewById(R.id.thang6);

        topHang = (LinearLayout) findViewById(R.id.top_hang);
        shang1 = (ImageView) findViewById(R.id.shang1);
        shang2 = (ImageView) findViewById(R.id.shang2);

        sideHang = (LinearLayout) findViewById(R.id.side_hang);
        status1 = (ImageView) findViewById(R.id.status1);
        leftImgArrow = (ImageView) findViewById(R.id.left_img_arrow);
        status2 = (ImageView) findViewById(R.id.status2);
        rightAmgArrow = (ImageView) findViewById(R.id.right_img_arrow);
        status = (LinearLayout) findViewById(R.id.status);

        videoVr = (TextView) findViewById(R.id.video_vr);
        screenVr = (TextView) findViewById(R.id.screen_vr);
        muteVr = (TextView) findViewById(R.id.mute_vr);
        closeVr = (TextView) findViewById(R.id.close_vr);
        ptzDemo = (TextView) findViewById(R.id.ptz_demo);

        isVRDemo = (LinearLayout) findViewById(R.id.is_vr);
        notVRDemo = (LinearLayout) findViewById(R.id.not_vr);

        carousel = (TextView) findViewById(R.id.carousel);
        one_screen = (TextView) findViewById(R.id.one_screen);
        four_screen = (TextView) findViewById(R.id.four_screen);
        nine_screen = (TextView) findViewById(R.id.nine_screen);
        sixteen_screen = (TextView) findViewById(R.id.sixteen_screen);
        flunt = (TextView) findViewById(R.id.flunt);
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);

        // VR shows carousel in ptzDemo's place and lets setBottomNum size the tabs. Non-VR gives
        // each of the five tabs width/5.
        if (isVR) {
            ptzDemo.setVisibility(View.GONE);
            carousel.setVisibility(View.VISIBLE);
            setBottomNum();
        } else {
            ptzDemo.setVisibility(View.VISIBLE);
            carousel.setVisibility(View.GONE);
            lp = videoVr.getLayoutParams();
            lp.width = width / 5;
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
            ptzDemo.setLayoutParams(lp);
        }

        playDevice.setOnClickListener(this);
        thang1.setOnClickListener(this);
        thang2.setOnClickListener(this);
        thang3.setOnClickListener(this);
        thang4.setOnClickListener(this);
        thang5.setOnClickListener(this);
        thang6.setOnClickListener(this);

        shang1.setOnClickListener(this);
        shang2.setOnClickListener(this);

        status1.setOnClickListener(this);
        status2.setOnClickListener(this);

        videoVr.setOnClickListener(this);
        screenVr.setOnClickListener(this);
        muteVr.setOnClickListener(this);
        closeVr.setOnClickListener(this);
        ptzDemo.setOnClickListener(this);

        carousel.setOnClickListener(this);
        one_screen.setOnClickListener(this);
        four_screen.setOnClickListener(this);
        nine_screen.setOnClickListener(this);
        sixteen_screen.setOnClickListener(this);
        flunt.setOnClickListener(this);

        // Confirm resets the counter, ends the countdown and calls closePlay, which closes
        // playback or, if already idle, reconnects. Cancel only resets the counter and stops the
        // timer. Setting times back to 60 lets the next showing count in full.
        dialog = new CommomDialog(this, R.style.common_dialog, new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    times = 60;
                    closePlay();
                    timer.cancel();
                    dialog.dismiss();
                } else {
                    times = 60;
                    timer.cancel();
                }
            }
        });
    }

    // 底部数字显示模式
    private void setBottomNum() {
        // Every tab gets the same LayoutParams object, so setting lp.width once resizes all of
        // them. With width 1080, carousel visible gives 216 px over five tabs; hidden gives 270 px
        // over four.
        lp = videoVr.getLayoutParams();
        if (isCarousel) {
            carousel.setVisibility(View.VISIBLE);
            LogUtil.e("screen=====width", width + "");
            lp.width = width / 5;
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
            carousel.setLayoutParams(lp);
        } else {
            carousel.setVisibility(View.GONE);
            LogUtil.e("screen=====width", width + "");
            lp.width = width / 4;
            videoVr.setLayoutParams(lp);
            screenVr.setLayoutParams(lp);
            muteVr.setLayoutParams(lp);
            closeVr.setLayoutParams(lp);
        }
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver mBroadcastReceiver) {
        super.action(action, intent, mBroadcastReceiver);
        // Shows the countdown dialog only while connecting or playing, so an idle broadcast that
        // arrives after a close does nothing.
        if ("com.videoplay.action".equals(action)) {
            if (isconnecting == true
                    || isPlayer == true) {
                showCommDialog();
            }
        }
    }

    /**
     * Made fresh for each showing of the dialog. It is cancelled by the dialog buttons, when the
     * countdown ends, and in onDestroy.
     */
    Timer timer = null;
    /**
     * Ticks left before the dialog closes playback. One tick is 2 s: 60 ticks bring it to 0 at 120
     * s, and the 61st, at 122 s, calls closePlay.
     */
    private int times = 60;
    /** After FrameLayoutScreenView.IDLE_MS of demo play the countdown is offered, as on the video pages. */
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent("com.videoplay.action"));
        }
    };

    private void showCommDialog() {
        // A cancelled Timer can't take new tasks, so a new one is made each time. Cancelling the
        // old one first keeps two countdowns from running when the broadcast repeats.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        dialog.show();
        dialog.setTitleGone(true);
        dialog.setCanceledOnTouchOutside(false);
        // First tick after 2 s, then one every 2 s.
        timer.schedule(new CommtimeTask(), 2000, 2000);
    }

    @Override
    public List<String> getActions() {
        // Holds the one action that action() handles, the same one the idle runnable broadcasts.
        List<String> actions = new ArrayList<>();
        actions.add("com.videoplay.action");
        return actions;
    }

    /**
     * 根据是否VR显示对应操作栏并设置标题
     */
    private void getPlayerInfo() {
        // The VR bar and the non-VR bar are exclusive; STARTVIDEO sets them again for each new
        // start.
        if (isVR) {
            isVRDemo.setVisibility(View.VISIBLE);
            notVRDemo.setVisibility(View.GONE);
        } else {
            isVRDemo.setVisibility(View.GONE);
            notVRDemo.setVisibility(View.VISIBLE);
        }
        vrTitle.setTitle(deviceName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playDevice:
                // Starts a fetch only when neither connecting nor playing, so repeated taps can't
                // open a second connection.
                if (!isPlayer && !isconnecting) {
                    vrprogress.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getVideoPath();
                        }
                    }).start();
                    closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    closeVr.setText(getString(R.string.close));
                    playDevice.setVisibility(View.GONE);
                }
                break;
            case R.id.thang1:
                // Every mode case below does nothing unless isPlayer is set, since the renderer
                // and surface they change exist only once playback has started.
                if (currSelect != 2) {
                    if (isPlayer) {
                        currSelect = 2;
                        glSurface.isRun = false;
                        mFrameRender.displayMode = 0;
                        mFrameRender.eyeMode = 3;
                        // Sets eyeMode 3 and takes the vertical angle from FHSDK for the
                        // renderer's hwin.
                        mFrameRender.vDegrees = FHSDK.getMaxVDegress(mFrameRender.hwin);
                        setClickMode(1);
                        nitialState = 2;
                        isCarousel = false;
                        setBottomNum();
                    }
                }
                break;
            case R.id.thang2:
                if (currSelect != 1) {
                    if (isPlayer) {
                        currSelect = 1;
                        mFrameRender.displayMode = 0;
                        mFrameRender.eyeMode = 0;
                        glSurface.isRun = false;
                        setClickMode(2);
                        nitialState = 2;
                        isCarousel = false;
                        setBottomNum();
                    }
                }
                break;
            case R.id.thang3:
                if (currSelect != 3) {
                    if (isPlayer) {
                        currSelect = 3;
                        glSurface.isRun = false;
                        mFrameRender.displayMode = 3;
                        mFrameRender.eyeMode = 0;
                        setClickMode(3);
                        nitialState = 2;
                        isCarousel = false;
                        setBottomNum();
                    }
                }
                break;
            // The only mode that turns surface motion on: it sets isRun, calls runSmooth, and sets
            // isCarousel so the carousel tab appears.
            case R.id.thang4:
                if (currSelect != 4) {
                    if (isPlayer) {
                        currSelect = 4;
                        mFrameRender.displayMode = 0;
                        mFrameRender.eyeMode = 2;
                        glSurface.isRun = true;
                        glSurface.runSmooth();
                        setClickMode(4);
                        nitialState = 2;
                        isCarousel = true;
                        setBottomNum();
                    }
                }
                break;
            case R.id.thang5:
                if (currSelect != 5) {
                    if (isPlayer) {
                        currSelect = 5;
                        mFrameRender.displayMode = 4;
                        mFrameRender.eyeMode = 0;
                        glSurface.isRun = false;
                        setClickMode(5);
                        nitialState = 2;
                        isCarousel = false;
                        setBottomNum();
                    }
                }
                break;
            case R.id.thang6:
                if (currSelect != 6) {
                    if (isPlayer) {
                        currSelect = 6;
                        glSurface.isRun = false;
                        mFrameRender.displayMode = 5;
                        mFrameRender.eyeMode = 0;
                        setClickMode(6);
                        nitialState = 2;
                        isCarousel = false;
                        setBottomNum();
                    }
                }

                break;
            case R.id.shang1:
                if (currSelect != 7) {
                    if (isPlayer) {
                        if (currSelect != 7) {
                            currSelect = 7;
                            glSurface.isRun = false;
                            mFrameRender.displayMode = 6;
                            mFrameRender.eyeMode = 0;
                        }
                        setClickMode(7);
                        nitialState = 1;
                        isCarousel = false;
                        setBottomNum();
                    }
                }

                break;
            case R.id.shang2:
                if (currSelect != 8) {
                    if (isPlayer) {
                        currSelect = 8;
                        glSurface.isRun = false;
                        mFrameRender.displayMode = 7;
                        mFrameRender.eyeMode = 0;
                        setClickMode(8);
                        nitialState = 1;
                        isCarousel = false;
                        setBottomNum();
                    }
                }

                break;


            // Shows the top row and highlights status icon 1. If the last mode came from the shang
            // row and playback is live, it also moves to currSelect 1 (displayMode 0, eyeMode 0)
            // and sets nitialState 2. While idle, the break skips the bottom-tab update.
            case R.id.status1:
                sideHang.setVisibility(View.GONE);
                rightAmgArrow.setVisibility(View.GONE);
                topHang.setVisibility(View.VISIBLE);
                leftImgArrow.setVisibility(View.VISIBLE);
                setClickMode(9);
                if (nitialState == 1) {
                    if (currSelect == 1 || !isPlayer) {
                        break;
                    }
                    currSelect = 1;
                    mFrameRender.displayMode = 0;
                    mFrameRender.eyeMode = 0;
                    glSurface.isRun = false;
                    setClickMode(2);
                    nitialState = 2;
                }
                isCarousel = false;
                setBottomNum();

                break;
            // Highlights status icon 2 and shang1. If the last mode came from the thang row and
            // playback is live, it also moves to currSelect 7 (displayMode 6) and sets nitialState
            // 1.
            case R.id.status2:
                sideHang.setVisibility(View.VISIBLE);
                rightAmgArrow.setVisibility(View.VISIBLE);
                topHang.setVisibility(View.GONE);
                leftImgArrow.setVisibility(View.GONE);
                setClickMode(10);
                setClickMode(7);
                if (nitialState == 2) {
                    if (currSelect == 7 || !isPlayer) {
                        break;
                    }
                    if (currSelect != 7) {
                        currSelect = 7;
                        glSurface.isRun = false;
                        mFrameRender.displayMode = 6;
                        mFrameRender.eyeMode = 0;
                    }
                    nitialState = 1;
                }
                isCarousel = false;
                setBottomNum();
                break;

            case R.id.one_screen:
            case R.id.four_screen:
            case R.id.nine_screen:
            case R.id.sixteen_screen:
            case R.id.video_vr:
            case R.id.screen_vr:
            case R.id.mute_vr:
            case R.id.ptz_demo:
                // Features unavailable in the demo only show a toast.
                ToastUtils.ToastMessage(DemostrationActivity.this, getString(R.string.demo_inoperable));
                break;
            case R.id.flunt:
                // The resolution popup opens only while connecting or playing. The highlight set
                // here is cleared by the popup's dismiss listener.
                if (isPlayer || isconnecting) {
                    showResolution();
                    flunt.setBackgroundResource(R.drawable.bg_shap);
                }
                break;
            case R.id.carousel: //轮播
                // Toggles surface motion and the carousel icon. runSmooth is called only when
                // motion is turned on.
                if (glSurface.isRun) {
                    glSurface.isRun = false;
                    carousel.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_round3x), null, null);
                } else {
                    glSurface.isRun = true;
                    carousel.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_round_hov3x), null, null);
                    glSurface.runSmooth();
                }
                break;
            case R.id.close_vr:
                // The same button closes or reconnects, depending on state; see closePlay.
                closePlay();
                break;
        }
    }

    private void closePlay() {
        // Acts only when more than TIME_INTERVAL has passed since the last accepted action. When
        // idle it starts a fetch; otherwise it closes through closeDemo and turns the button into
        // reconnect.
        if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
            if (!isPlayer && !isconnecting) {
                vrprogress.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getVideoPath();
                    }
                }).start();
                closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                closeVr.setText(getString(R.string.close));
            } else {
                LogUtil.debugLog("handler##close player999999999999999999");
                closeDemo();
                isPlayer = false;
                isconnecting = false;
                closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
                closeVr.setText(getString(R.string.single_reconnection));
            }
            // In VR mode either branch also puts back the default panel and highlight state used
            // at start-up.
            if (isVR) {
                isCarousel = false;
                setBottomNum();
                setClickMode(2);
                setClickMode(9);
                sideHang.setVisibility(View.GONE);
                rightAmgArrow.setVisibility(View.GONE);
                topHang.setVisibility(View.VISIBLE);
                leftImgArrow.setVisibility(View.VISIBLE);
            }
            intervalTime = System.currentTimeMillis();
        }
    }

    /**
     * Highlights one icon within a group: 1 to 6 for the thang icons, 7 to 8 for shang, 9 to 10
     * for the status pair. Other values change nothing. The groups are independent, so callers
     * often call it twice, such as 2 then 9.
     */
    private void setClickMode(int num) {
        switch (num) {
            case 1:   //first
                thang1.setImageResource(R.drawable.icon_1_hov3x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 2:    //second
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_2_hov3x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 3:  //third
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_3_hov3x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 4:    //four
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_4_hov3x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 5:        //five
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_5_hov3x);
                thang6.setImageResource(R.drawable.icon_63x);
                break;
            case 6:    //six
                thang1.setImageResource(R.drawable.icon_13x);
                thang2.setImageResource(R.drawable.icon_23x);
                thang3.setImageResource(R.drawable.icon_33x);
                thang4.setImageResource(R.drawable.icon_43x);
                thang5.setImageResource(R.drawable.icon_53x);
                thang6.setImageResource(R.drawable.icon_6_hov3x);
                break;


            case 7:        //one
                shang1.setImageResource(R.drawable.icon_7_hov3x);
                shang2.setImageResource(R.drawable.icon_83x);
                break;
            case 8:      //two
                shang1.setImageResource(R.drawable.icon_73x);
                shang2.setImageResource(R.drawable.icon_8_hov3x);
                break;
            case 9:
                status1.setImageResource(R.drawable.icon_down_hov3x);
                status2.setImageResource(R.drawable.icon_side_nor3x);
                break;
            case 10:
                status1.setImageResource(R.drawable.icon_down_nor3x);
                status2.setImageResource(R.drawable.icon_side_hov3x);
                break;
        }
    }

    private void getScreenPlexis() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScWidth = dm.widthPixels;  // 获取屏幕分辨率宽度
        ScHeight = dm.heightPixels;  //获取屏幕分辨率高度
    }

    /**
     * Hour 0 to 23 in GMT+8, whatever the device's own zone. A device clock at 23:30 UTC gives 7.
     * It is sent to the server as "time".
     */
    private int getCuttHoure() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));  //获取相同时区
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    // 获取数据
    private void getVideoPath() {
        // Runs on a background thread. isconnecting is set before the request so taps and
        // STARTVIDEO see a connection in progress.
        isconnecting = true;
        if (isVR) {
            streamType = "main";
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_name", deviceName);
        System.out.println("current time is " + getCuttHoure());
        params.put("time", getCuttHoure() + "");
        params.put("type", streamType);
        // The callbacks touch no views; they hand the result to MyHandler as a message.
        HttpInferaceFactory.getPostResponse("http://video.example/ys_new/index.php?r=as/testDevice/getDeviceVideo", params, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String response) {
                System.out.println("httpresponse fg = " + response);
                Message msg = Message.obtain();
                msg.what = 200;
                msg.obj = response;
                handler.sendMessage(msg);
            }

            @Override
            public void responseError(int errorCode) {
                System.out.println("httpresponse fg errorCode = " + errorCode);
                Message msg = Message.obtain();
                LogUtil.debugLog("handler##closCONNFILURE111111111111");
                // Posted without obj: case 7651 closes the connect.
                msg.what = PfContext.CONNFILURE;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs on the main looper and drives the connection: reply (200), then STARTVIDEO, then
     * DECODESUCC for non-VR or POSTFRAMESIZE for VR, with CONNFILURE closing at any stage.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // code 0 sends STARTVIDEO with data.url. Any other code, or a parse error, sends
                // CONNFILURE with no obj, which always closes.
                case 200:
                    String response = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONObject ob = object.getJSONObject("data");
                            Message m = new Message();
                            m.obj = ob.optString("url");
                            LogUtil.debugLog("handler##closstart22222222222");
                            m.what = STARTVIDEO;
                            handler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            LogUtil.debugLog("handler##closCONNFILURE22222222222");
                            m.what = PfContext.CONNFILURE;
                            handler.sendMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message ms = new Message();
                        LogUtil.debugLog("handler##closCONNFILURE3333333333");
                        ms.what = PfContext.CONNFILURE;
                        handler.sendMessage(ms);
                    }
                    break;
                case STARTVIDEO: // 启动视频
                    // If a close cleared isconnecting while the URL was being fetched, it closes
                    // instead of starting a player. VR starts go back to the default mode
                    // (currSelect 1).
                    if (isconnecting) {
                        if (isVR) {
                            isVRDemo.setVisibility(View.VISIBLE);
                            notVRDemo.setVisibility(View.GONE);
                            currSelect = 1;
                            nitialState = 2;
                            setClickMode(2);
                            setClickMode(9);
                            sideHang.setVisibility(View.GONE);
                            rightAmgArrow.setVisibility(View.GONE);
                            topHang.setVisibility(View.VISIBLE);
                            leftImgArrow.setVisibility(View.VISIBLE);
                        } else {
                            isVRDemo.setVisibility(View.GONE);
                            notVRDemo.setVisibility(View.VISIBLE);
                        }
                        LogUtil.debugLog("handler##start player");
                        closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                        closeVr.setText(getString(R.string.close));
                        playDevice.setVisibility(View.GONE);
                        createVideoPlay((String) msg.obj);
                    } else {
                        LogUtil.debugLog("handler##close player111111111111");
                        closeDemo();
                    }
                    break;
                case PfContext.DECODESUCC:
                    // Non-VR start. createVideoPlay cleared surfaceParent, so the GLPlayView it
                    // made is attached here, once the first frame is decoded.
                    isconnecting = false;
                    isPlayer = true;
                    LogUtil.debugLog("player ok12144545121212");
                    vrprogress.setVisibility(View.GONE);
                    closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                    closeVr.setText(getString(R.string.close));
                    playDevice.setVisibility(View.GONE);
                    if (surfaceParent != null && video != null) {
                        surfaceParent.addView(video);
                    }
                    // After each start the device scan is reported on a background thread, and
                    // cutDevicePage stores the current size.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            scanDeviceVideo();
                        }
                    }).start();
                    cutDevicePage();
                    break;
                case PfContext.CONNFILURE:
                    LogUtil.debugLog("handler##close player222222222222");
                    // A failed URL fetch (no obj) or a message carrying the current playerId closes
                    // playback. Messages with an older id are ignored.
                    if (msg.obj == null || (int) msg.obj == playerId) {
                        closeDemo();
                    }
                    break;
                case PfContext.POSTFRAMESIZE:
                    // VR start. The progress bar is hidden either way, but if the connection was
                    // cancelled meanwhile, the player is closed instead of shown.
                    vrprogress.setVisibility(View.GONE);
                    if (!isconnecting) {
                        LogUtil.debugLog("handler##close player3333333333333");
                        closeDemo();
                        break;
                    }

                    FrameSize frameSize = (FrameSize) msg.obj;
                    isconnecting = false;
                    isPlayer = true;
                    Log.e("surfaceParent size ", surfaceParent.getChildCount() + "");
                    // Needs surfaceWidth and surfaceHeight from the first layout pass. The renderer is
                    // sized to both the view and the video frame.
                    initSurfaceView(frameSize.getFrameWidth(), frameSize.getFrameHeight());
                    System.out.println("POSTFRAMESIZE...........getFrameWidth is." + frameSize.getFrameWidth() +
                            "  getFrameHeight is " + frameSize.getFrameHeight());
                    mFrameRender.isPlayer = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            scanDeviceVideo();
                        }
                    }).start();
                    cutDevicePage();
                    break;
                case 1410:
                    // Posted by CommtimeTask on each tick to refresh the dialog text with the
                    // ticks left.
                    if (dialog != null)
                        dialog.setcontent(getString(R.string.after, times));
                    break;
            }
        }
    }

    private void initSurfaceView(int videoWidth, int videoHeight) {
        // Must follow createVideoPlay, which makes glSurface. The renderer gets the handler so it
        // can post messages back to MyHandler.
        mFrameRender = new GLFrameRenderer(this, glSurface, surfaceWidth, surfaceHeight, handler, videoWidth, videoHeight);
        glSurface.setRenderer(mFrameRender);
        surfaceParent.addView(glSurface);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * 关闭监控视频视频
     */
    private void closeDemo() {
        handler.removeCallbacks(idle);
        if (isPlayer || isconnecting) {
            if (mPlayer != null) {
                mPlayer.JniCloseVideoPlay(playerId, "");
            }

            isPlayer = false;
            isconnecting = false;
            if (isVR && glSurface != null && mFrameRender != null) {
                glSurface.isRun = false;
                mFrameRender.displayMode = 0;
                mFrameRender.isPlayer = false;
                mFrameRender.eyeMode = 0;
                if (glSurface != null) {
                    glSurface.unRigisterListener();
                }
                mFrameRender = null;
            }
        }
        surfaceParent.removeAllViews();
        vrprogress.setVisibility(View.GONE);
        closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_ercon3x), null, null);
        closeVr.setText(getString(R.string.single_reconnection));
        flunt.setText(R.string.bd_text);
        playDevice.setVisibility(View.VISIBLE);
        LogUtil.debugLog("handler##set BD111111111");
        // Resets the stream to "sub"; the resolution buttons set their stream inside the fetch
        // thread, after this reset.
        streamType = "sub";
    }

    /**
     * isVR:VR播放,非VR播放模式
     */

    private void createVideoPlay(String urlString) {
        // Restarts the idle timer, so the countdown is offered IDLE_MS after each start, not after
        // the first.
        handler.removeCallbacks(idle);
        handler.postDelayed(idle, FrameLayoutScreenView.IDLE_MS);
        LogUtil.e("createVideoPlay==isVR", isVR + "");
        // VR plays into a new GLFrameSurface and non-VR into a new GLPlayView, each under the
        // current playerId. Both clear surfaceParent; the view is attached later in DECODESUCC or
        // POSTFRAMESIZE.
        if (isVR) {  //VR播放
            userName = "demo.user@mail.example";
            glSurface = new GLFrameSurface(this);
            mPlayer = new NativeMediaPlayer(handler);
            // 启动播放视频(VR视频)
            mPlayer.NativeCreateMediaPlayer(glSurface, PfContext.RTSP_DATA_MODE, urlString, "deviceId", 0,
                    0, playerId, 0, userName, "", "", "", 0, 1);
            mPlayer.JniStartDirectVideo(playerId);
            surfaceParent.removeAllViews();
        } else {
            video = new GLPlayView(this, playerId, surfaceWidth, surfaceHeight, handler, "0");
            video.getHolder().addCallback(this);
            mPlayer = new NativeMediaPlayer(handler);

            LogUtil.e("createVideoPlayp==video", video + "");
            LogUtil.e("createVideoPlayp==Action.RTSP_DATA_MODE", PfContext.RTSP_DATA_MODE + "");
            LogUtil.e("createVideoPlayp==urlString", urlString);
            LogUtil.e("createVideoPlayp==playerId", playerId + "");
            LogUtil.e("createVideoPlayp==userName", userName);
            mPlayer.NativeCreateMediaPlayer(video, PfContext.RTSP_DATA_MODE, urlString, "deviceId", 0,
                    0, playerId, 1, userName, "", "", "", 0, 0);
            mPlayer.JniStartDirectVideo(playerId);
            surfaceParent.removeAllViews();
        }
    }

    /**
     * 访问设备接口,查询摄像头
     */
    private void scanDeviceVideo() {
        // Sent after each playback start; the success reply is only printed and errors are
        // ignored.
        Map<String, String> params = new HashMap<>();
        params.put("device_name", deviceName);
        HttpInferaceFactory.getPostResponse("http://video.example/ys_new/index.php?r=as/testDevice/ScanDeviceByName", params, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String response) {
                System.out.println("response............" + response);
            }

            @Override
            public void responseError(int errorCode) {

            }
        });
    }

    private void cutDevicePage() {
        // Stores, under fixed cache keys, a flag, the current surface size and the device name.
        StringCache.getInstance().saveBusinessDate("cutDeviceBg", true);
        StringCache.getInstance().saveBusinessDate("CutWidth", surfaceWidth);
        StringCache.getInstance().saveBusinessDate("CutHeight", surfaceHeight);
        StringCache.getInstance().saveBusinessDate("deviceName", deviceName);

    }

    /**
     * 显示分辨率下拉框
     */
    private void showResolution() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_demo_resolution, null);
        // A copy of the shared tab params, so setting the popup buttons to width/5 leaves the
        // bottom tabs unchanged.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(this.lp);
        lp.width = width / 5;
        contentView.findViewById(R.id.bd_resolution).setLayoutParams(lp);
        contentView.findViewById(R.id.hd_resolution).setLayoutParams(lp);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        int popupWidth = flunt.getMeasuredWidth();
        int popupHeight = flunt.getMeasuredHeight();
        flunt.getLocationOnScreen(location);
        // Centres the popup over flunt and raises it two button-heights plus 1 px. flunt at x 400,
        // width 200, top 1800, height 100 gives x 400+100-100 = 400 and y 1800-200-1 = 1599. Its
        // own measured size is used, not the popup's.
        popupWindow.showAtLocation(flunt, Gravity.NO_GRAVITY,
                (location[0] + flunt.getWidth() / 2) - popupWidth / 2,
                location[1] - popupHeight * 2 - 1);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                flunt.setBackgroundResource(R.color.transparent);
            }
        });

        contentView.findViewById(R.id.hd_resolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced like closePlay. If "main" is already playing it only dismisses.
                // Otherwise it closes, flips playerId between 1 and 2, and fetches "main". If
                // nothing is live, it just dismisses and records the time.
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if (streamType.equals("main")) {
                        popupWindow.dismiss();
                    } else {
                        if (isPlayer || isconnecting) {
                            LogUtil.debugLog("handler##close player666666666666");
                            closeDemo();
                            if (playerId == 1) {
                                playerId = 2;
                            } else {
                                playerId = 1;
                            }
                            isPlayer = false;
                            isconnecting = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Set inside the thread because closeDemo has just reset
                                    // streamType to "sub".
                                    streamType = "main";
                                    getVideoPath();
                                }
                            }).start();
                            vrprogress.setVisibility(View.VISIBLE);
                            closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                            closeVr.setText(getString(R.string.close));
                            playDevice.setVisibility(View.GONE);
                            flunt.setText(R.string.hd_text);
                            flunt.setBackgroundResource(R.color.transparent);
                        }
                        popupWindow.dismiss();
                        intervalTime = System.currentTimeMillis();
                    }
                }
            }
        });
        contentView.findViewById(R.id.bd_resolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the HD handler: closes, flips playerId and refetches with "sub" unless
                // "sub" is already selected.
                if (intervalTime + TIME_INTERVAL < System.currentTimeMillis()) {
                    if (streamType.equals("sub")) {
                        popupWindow.dismiss();
                    } else {
                        if (isPlayer || isconnecting) {
                            LogUtil.debugLog("handler##close player7777777777777");
                            closeDemo();
                            if (playerId == 1) {
                                playerId = 2;
                            } else {
                                playerId = 1;
                            }
                            isPlayer = false;
                            isconnecting = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    streamType = "sub";
                                    getVideoPath();
                                }
                            }).start();
                            vrprogress.setVisibility(View.VISIBLE);
                            closeVr.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_close3x), null, null);
                            closeVr.setText(getString(R.string.close));
                            playDevice.setVisibility(View.GONE);
                            flunt.setText(R.string.bd_text);
                            flunt.setBackgroundResource(R.color.transparent);
                        }
                        popupWindow.dismiss();
                        intervalTime = System.currentTimeMillis();
                    }

                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenchange = 0;
        try {
            screenchange = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==", screenchange + "");
            View parent = findViewById(R.id.playerLin);
            View device_params = findViewById(R.id.device_params);
            if (screenchange == 1) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    vrTitle.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    device_params.setVisibility(View.VISIBLE);
                    if (surfaceParent != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                                parent.getLayoutParams();
                        int margin = getResources().getDimensionPixelSize(R.dimen.demo);
                        lp.setMargins(0, margin, 0, margin);
                        parent.setLayoutParams(lp);
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    vrTitle.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    device_params.setVisibility(View.GONE);
                    if (surfaceParent != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                                parent.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        parent.setLayoutParams(lp);
                    }
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // Non-VR only. After 300 ms, for the new layout to settle, it re-renders at
                // surfaceParent's new measured size and draws a frame.
                if (video != null) {
                    surfaceParent.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            LogUtil.debugLog("demowidthheight = %d , %d", surfaceParent.getMeasuredWidth(), surfaceParent.getMeasuredHeight());

                            GLRenderer.renderVideo(playerId, 0, 0, surfaceParent.getMeasuredWidth(),surfaceParent.getMeasuredHeight());
                            NativeMediaPlayer.drawFrame(video);
                        }
                    }, 300);

                }
            } else {
                vrTitle.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                device_params.setVisibility(View.VISIBLE);
                if (surfaceParent != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                            parent.getLayoutParams();
                    int margin = getResources().getDimensionPixelSize(R.dimen.demo);
                    lp.setMargins(0, margin, 0, margin);
                    parent.setLayoutParams(lp);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its timer thread can't call closePlay after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the native player and resets the views after super has started finishing the
        // activity.
        closeDemo();
    }

    class CommtimeTask extends TimerTask {
        @Override
        public void run() {
            // The timer runs on its own thread, so each tick moves to the UI thread. At zero it
            // calls closePlay (which skips if within the debounce window), ends the timer and
            // dismisses the dialog; otherwise it counts down and posts the text refresh.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("timelog", "time is " + times);
                    if (times == 0) {
                        times = 60;
                        closePlay();
                        if (timer != null)
                            timer.cancel();
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        times--;
                        Message m = new Message();
                        m.what = 1410;
                        handler.sendMessage(m);
                    }
                }
            });
        }
    }
}
