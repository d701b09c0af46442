/*
 * Drives the side menu that switches the host between content panels and shows who is logged in. A
 * click goes through onClick to showFg, which sets the screen-orientation behaviour, asks the base
 * class to show the panel by its string tag, swaps the icon set through showBg, and moves the
 * highlight from the last chosen entry (kept in chooseBackup) to the new one. Login state comes
 * from BitdogInterface's "islogin" string and "userInfo" object; onResume and onShow read them to
 * fill the name and avatar, and the logout popup clears them. onCreateView must run first, since
 * it binds every view, drawable and the popup that the other methods use.
 */
package com.xc.hdscreen.ui.fragement;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gzch.lsplat.work.mode.UserInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.CircleImageView;
import com.xc.hdscreen.utils.ScreenOrientationUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.widget.pop.LoginOutPop;

public class MainMenuFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView head_img;
    private TextView user_name;
    private TextView version;
    private TextView prew_video;
    private TextView play_back;
    private TextView chooseBackup;
    private TextView dev_manager;
    private TextView vr_video;
    private TextView serial_login;
    /**
     * Main-looper handler used to post the preview, VR and playback switches after a short delay,
     * so showFg still runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Selected icons; the three fields ending in _no are the matching unselected icons, and showBg
     * swaps between the two sets.
     */
    private Drawable prew_icon;
    private Drawable back_icon;
    private Drawable dev_icon;
    private Drawable prew_icon_no;
    private Drawable back_icon_no;
    private Drawable dev_icon_no;
    /**
     * Resource ids rather than text; setText(int) and getString resolve them when used.
     */
    private static final int defaultUserName = R.string.please_login;
    private static final int versionFormatStr = R.string.version;
    private ImageView noneImg;
    private MainActivity context;
    /**
     * Created once in onCreateView; the logout branch of onClick shows it and both confirm paths
     * dismiss it.
     */
    private LoginOutPop logoutDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.main_menu_fg_layout, null);
        head_img = root.findViewById(R.id.head_img);
        version = root.findViewById(R.id.version);
        user_name = root.findViewById(R.id.user_name);
        prew_video = root.findViewById(R.id.prew_video);
        play_back = root.findViewById(R.id.playback);
        vr_video = root.findViewById(R.id.vr);
        dev_manager = root.findViewById(R.id.dev_manager);
        serial_login = root.findViewById(R.id.serial_login);
        noneImg = root.findViewById(R.id.none_img);
        // Icons are loaded once here, so each selection in showBg only swaps references instead of
        // reading resources again.
        prew_icon = getResources().getDrawable(R.drawable.icon_preview_3x);
        back_icon = getResources().getDrawable(R.drawable.icon_playback_3x);
        dev_icon = getResources().getDrawable(R.drawable.icon_management_3x);
        prew_icon_no = getResources().getDrawable(R.drawable.icon_preview_3x_no);
        back_icon_no = getResources().getDrawable(R.drawable.icon_playback_3x_no);
        dev_icon_no = getResources().getDrawable(R.drawable.icon_management_3x_no);

        context = (MainActivity) getActivity();
        // Any value other than the exact string "true", including null, counts as logged out and
        // triggers the same exec call the logout confirm makes, so a start without login ends in
        // the same state as a logout.
        if (!"true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            BitdogInterface.getInstance().exec(2027, "", 2);
        }
        prew_video.setOnClickListener(this);
        play_back.setOnClickListener(this);
        dev_manager.setOnClickListener(this);
        vr_video.setOnClickListener(this);
        serial_login.setOnClickListener(this);
        root.findViewById(R.id.head_img_layout).setOnClickListener(this);
        root.findViewById(R.id.logout).setOnClickListener(this);
        root.findViewById(R.id.direct).setOnClickListener(this);
        root.findViewById(R.id.img_manager).setOnClickListener(this);
        root.findViewById(R.id.demo).setOnClickListener(this);
        root.findViewById(R.id.dataStatis).setOnClickListener(this);
        //实时预览模式 默认选中
        showFg("mainac_prewvideo_fg", root.findViewById(R.id.prew_video), 0);

        // The confirm handler repeats the sure_logout branch of onClick: it writes "false" to the
        // flag and to the cached "exit_login_status" before resetting the header, so later
        // onResume or onShow checks take the logged-out path.
        logoutDialog = (LoginOutPop) new LoginOutPop(getContext()).createPopup();
        logoutDialog.setContentText(getString(R.string.logout));
        logoutDialog.sureTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitdogInterface.getInstance().putData("islogin", "false");
                StringCache.getInstance().addCache("exit_login_status", "false");
                BitdogInterface.getInstance().exec(2027, "", 2);
                showHead(false);
                user_name.setText(defaultUserName);
                logoutDialog.dismiss();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Name priority is sub-name, then email, then empty text; for example an empty sub-name
        // with email "a@b" shows "a@b".
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            if (info != null) {
                if (!TextUtils.isEmpty(info.getSubName())) {
                    user_name.setText(info.getSubName());
                } else if (!TextUtils.isEmpty(info.getEmail())) {
                    user_name.setText(info.getEmail());
                } else {
                    user_name.setText("");
                }
                Glide.with(this).load(info.getUserIconPath()).into(head_img);
                showHead(true);
            } else {
                // A "true" flag with no stored userInfo is turned back to "false", so the
                // head-image and logout clicks, which only read the flag, also treat the user as
                // logged out.
                BitdogInterface.getInstance().putData("islogin", "false");
                showHead(false);
                user_name.setText(defaultUserName);
            }

        } else {
            showHead(false);
            user_name.setText(defaultUserName);
        }
        // getversion returns null when the package lookup throws, and that value is passed
        // straight into the format.
        version.setText(String.format(getResources().getString(versionFormatStr), this.getversion()));

    }

    /**
     * On login the Glide-loaded avatar is left in place and the placeholder is hidden; on logout
     * the avatar is cleared to transparent and the placeholder shown, so callers load the avatar
     * before calling showHead(true).
     */
    private void showHead(boolean isLogin) {
        if (isLogin) {
            noneImg.setVisibility(View.GONE);
        } else {
            head_img.setImageResource(R.color.transparent);
            noneImg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only preview, playback and device have icon pairs: 0, 1 and 2 light one of them, 3 and 4 dim
     * all three, and any other value, such as the -1 passed for demo, image manager and direct,
     * matches no case and leaves the icons as they were.
     */
    private void showBg(int fg) {
        Log.e("menudebug", "showBg//" + fg);
        switch (fg) {
            case 0://preview
                prew_video.setCompoundDrawablesWithIntrinsicBounds(prew_icon, null, null, null);
                play_back.setCompoundDrawablesWithIntrinsicBounds(back_icon_no, null, null, null);
                dev_manager.setCompoundDrawablesWithIntrinsicBounds(dev_icon_no, null, null, null);
                break;
            case 1://playback
                prew_video.setCompoundDrawablesWithIntrinsicBounds(prew_icon_no, null, null, null);
                play_back.setCompoundDrawablesWithIntrinsicBounds(back_icon, null, null, null);
                dev_manager.setCompoundDrawablesWithIntrinsicBounds(dev_icon_no, null, null, null);
                break;
            case 2://device
                prew_video.setCompoundDrawablesWithIntrinsicBounds(prew_icon_no, null, null, null);
                play_back.setCompoundDrawablesWithIntrinsicBounds(back_icon_no, null, null, null);
                dev_manager.setCompoundDrawablesWithIntrinsicBounds(dev_icon, null, null, null);
                break;
            case 3://vr
            case 4://serial_login
                prew_video.setCompoundDrawablesWithIntrinsicBounds(prew_icon_no, null, null, null);
                play_back.setCompoundDrawablesWithIntrinsicBounds(back_icon_no, null, null, null);
                dev_manager.setCompoundDrawablesWithIntrinsicBounds(dev_icon_no, null, null, null);
                break;

        }

    }

    /**
     * @param bgType   0=prew_video，1=playback  2=dev_manager
     */
    private void showFg(String tag, TextView textView, int bgType) {
        if (TextUtils.isEmpty(tag) || textView == null) {
            return;
        }
        // Only the preview, playback and VR panels turn on orientation tracking; every other tag
        // stops it and locks the activity to portrait.
        if ("mainac_prewvideo_fg".equals(tag) || "mainac_playback_manager_fg".equals(tag) || "mainac_vr_manager_fg".equals(tag)) {
            ScreenOrientationUtil.getInstance().start(getActivity());
        } else {
            ScreenOrientationUtil.getInstance().stop();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The panel is shown first, then icons and highlight are updated, so the highlight follows
        // the panel that was actually requested.
        showFragment(tag);
        showBg(bgType);
        // chooseBackup is null only before the first call; the default preview selection in
        // onCreateView sets it.
        if (chooseBackup != null) {
            chooseBackup.setBackgroundResource(R.color.white);
            chooseBackup.setTextColor(getResources().getColor(R.color.text_bg));
            ViewGroup viewGroup = (ViewGroup) chooseBackup.getParent();
            // When the entry's parent holds exactly two children, the second one serves as the
            // selection marker: it is hidden for the old entry here and coloured and shown for the
            // new one below.
            if (viewGroup != null && viewGroup.getChildCount() == 2) {
                ((ViewGroup) chooseBackup.getParent()).getChildAt(1).setVisibility(View.GONE);
            }

        }
        textView.setBackgroundResource(R.color.img_background);
        textView.setTextColor(getResources().getColor(R.color.text_bg));
        ViewGroup viewGroup = (ViewGroup) textView.getParent();
        if (viewGroup != null && viewGroup.getChildCount() == 2) {
            ((ViewGroup) textView.getParent()).getChildAt(1).setBackgroundColor(getResources().getColor(R.color.bg_top));
            ((ViewGroup) textView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        }
        // Remembered so the next call can reset this entry's background, text colour and marker.
        chooseBackup = textView;
    }

    /***
     *@描述:获取当前应用的版本
     */
    public String getversion() {
        // Reads versionName for this app's own package; on NameNotFoundException the trace is
        // printed and null is returned.
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packInfo;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.demo:
                showFg("mainac_demo_manager_fg", (TextView) view, -1);
                break;
            case R.id.head_img_layout:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    // This branch only runs while the flag is "true"; onResume resets the flag
                    // when userInfo is missing.
                    UserInfo userInfo = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
                    String email = userInfo.getEmail();
                    Action.startMineActivity(getContext(), email);
                } else {
                    Action.startMineActivity(getContext(), "");
                }
                break;
            case R.id.logout_cancel:
                logoutDialog.dismiss();
                break;
            case R.id.img_manager:
                showFg("mainac_image_manager_fg", (TextView) view, -1);
                break;
            case R.id.logout:
                if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                    logoutDialog.showAtLocation(user_name, Gravity.CENTER, 0, 0);
                } else {
                    ToastUtils.ToastMessage(getContext(), getString(R.string.no_login));
                }
                break;
            case R.id.prew_video:
                // Preview waits 80 ms before switching; the clicked view is captured so the
                // highlight lands on it when the runnable runs.
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFg("mainac_prewvideo_fg", (TextView) view, 0);
                        }
                    }, 80);
                } else {
                    showFg("mainac_prewvideo_fg", (TextView) view, 0);
                }
                break;
            case R.id.sure_logout:
                BitdogInterface.getInstance().putData("islogin", "false");
                StringCache.getInstance().addCache("exit_login_status", "false");
                BitdogInterface.getInstance().exec(2027, "", 2);
                showHead(false);
                user_name.setText(defaultUserName);
                logoutDialog.dismiss();
                break;
            case R.id.vr:
                if (handler != null) {
                    // VR waits 50 ms and passes bgType 3, which dims all three icons.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFg("mainac_vr_manager_fg", (TextView) view, 3);
                        }
                    }, 50);
                } else {
                    showFg("mainac_vr_manager_fg", (TextView) view, 3);
                }
                break;
            case R.id.playback:
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFg("mainac_playback_manager_fg", (TextView) view, 1);
                        }
                    }, 80);
                } else {
                    showFg("mainac_playback_manager_fg", (TextView) view, 1);
                }
                break;
            case R.id.dev_manager:
                // Device manager, serial login and direct switch at once with no delay; only
                // device manager has its own icon (bgType 2).
                showFg("mainac_device_manager_fg", (TextView) view, 2);
                break;
            case R.id.serial_login:
                showFg("mainac_snlofin_manager_fg", (TextView) view, 4);
                break;
            case R.id.direct:
                showFg("mainac_direct_manager_fg", (TextView) view, -1);
                break;

        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Unlike onResume, only the email is shown, and when userInfo is missing the header is
        // left unchanged and the flag is not reset.
        if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
            UserInfo info = (UserInfo) BitdogInterface.getInstance().getData("userInfo");
            if (info != null) {
                user_name.setText(info.getEmail());
                Glide.with(this).load(info.getUserIconPath()).into(head_img);
                showHead(true);
            }

        } else {
            showHead(false);
            user_name.setText(defaultUserName);
        }

    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The base class is asked to show the "menu" tag before the configuration change is passed
        // to super.
        showFragment("menu");
        super.onConfigurationChanged(newConfig);
    }
}
