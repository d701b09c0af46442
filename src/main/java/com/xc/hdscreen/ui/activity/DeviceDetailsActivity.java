/*
 * Shows the details of one device passed in as a Node and lets the user rename, regroup, share or
 * delete it and change its settings. onCreate fills the fixed fields from the node through
 * showContent. For an online device the user owns, onResume then asks DeviceNativeManager for the
 * device settings and DeviceControllerManager for the bound member list. Replies arrive as
 * broadcasts named in getActions and are handled in action, which parses them into deviceData and
 * redraws through initDeviceData and notifyStreamSetting. Edits go out as set requests whose
 * replies are parsed again, so the setting handlers assume one settings reply has already filled
 * deviceData.
 */
package com.xc.hdscreen.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.DeviceNativeInfo;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.bean.StreamBean;
import com.xc.hdscreen.bean.TimeBean;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.DeviceNativeManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.adapter.TimeListAdapter;
import com.xc.hdscreen.ui.dialog.DeviceChannelOrDatePop;
import com.xc.hdscreen.ui.dialog.TimeChoosePop;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.DateToWeekUtil;
import com.xc.hdscreen.utils.ListViewUtil;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable row is routed to this activity's onClick, and every async reply to action. The
 * screen's state lives in node, deviceData, streamChoose and moWeekChoose, and each redraw reads
 * these rather than the views.
 */
public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceDetailsActivity";

    /**
     * A null context or node starts nothing. The node goes in as the serializable extra "node",
     * which onCreate reads back; onCreate finishes at once if the node or its device info is
     * missing.
     */
    public static void startDeviceDetailsActivity(Context ctx, Node node) {
        if (ctx != null && node != null) {

            Intent i = new Intent(ctx, DeviceDetailsActivity.class);

            i.putExtra("node", node);

            ctx.startActivity(i);
        }
    }

    private TitleView titleview;
    private Node node;
    private TextView device_serial, device_type, device_name, group, dev_share;
    private LinearLayout mDeviceShareLayout, mDeviceSaveLl, cloudAlbum, cloudService, mServiceLl;
    private TextView deleteBtn;
    private ImageView deviceAlarmSwitchImg, mGroupRightArrows;
    /**
     * isDeviceOn is set by showContent from the online flag and gates onResume and the alarm
     * switch. isDevcieShare is set in onCreate from cateId. hasMoveTime is set by initDeviceData
     * when the device reports a weekly motion schedule.
     */
    private boolean isDeviceOn = false, isDevcieShare = false, hasMoveTime = false;

    private LinearLayout mDeviceInfoSet, mOldDeviceLl;
    private TextView mMoveWeekChoose, mTFCardformat, mAvlCap, mTotalCap;
    private ListView mAlarmTimeList;
    private LinearLayout mDeviceFactoryLl, mJudgeAlarmSwitchLl, mDeviceRestartLl;
    private LinearLayout mEncodeLl, mDeviceCodeFormatLl, mDeviceCodeTypeLl, mDeviceResolutionLl, mPlusModeLayout;
    private TextView mCodeFormatTx, mCodeTypeTx, mResolutionTx, mPlusTx, mFrameSize;
    private ImageView mPlusOpen;
    private SeekBar mFramePb;
    private List<StreamBean> streamBeans;
    private SwipeRefreshLayout deviceInfoRefresh;
    /**
     * Day names from R.array.week_array. moWeekChoose indexes this array and also the device's
     * weekly schedule list, so both lists must line up day for day.
     */
    private String[] weekList;
    private DeviceChannelOrDatePop channelpop;
    /**
     * The values 3, 4, 5 and 1 are passed to initPop as dataType, and the popup's item handler
     * switches on them to decide what the chosen position means.
     */
    private static final int DEVICECODEFORMAT = 3;
    private static final int DEVICECODETYPE = 4;
    private static final int DEVICERESOLUTION = 5;
    private static final int ARLMWEEK = 1;
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CHANGE_DEVICE_NAME_REQUEST = 0x90;
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 0x4bf;
    private static final int CHANGE_DEVICE_GROUP_REQUEST =0X11B;
    /**
     * Tags for initCheckDevice. SET_DEVICE_PWD stores new local credentials after a server check,
     * and the other three send a device command once the entered credentials match the ones in
     * deviceData.
     */
    private static final String SET_DEVICE_TF_CARD = "SET_DEVICE_TF_CARD";
    private static final String SET_DEVICE_PWD = "SET_DEVICE_PWD";
    private static final String SET_DEVICE_FECTORY_RESET = "SET_DEVICE_FECTORY_RESET";
    private static final String SET_DEVICE_RESTART = "SET_DEVICE_RESTART";
    private ChangedDeviceAccoutInfoDialog checkDevice;
    /**
     * Reused across motion-switch clicks. Only the "motDetOn" key is written, and each toggle
     * overwrites it with the value opposite to the device's current state.
     */
    private Map<String, Object> setDeviceParam = new HashMap<>();
    /**
     * Filled from the bound-user-list reply. Its size is what the share row shows.
     */
    private List<MemberBean> sharedData = new ArrayList<>();
    /**
     * Null until the first successful settings reply. Each later settings or set reply replaces
     * it, and the views are redrawn from it.
     */
    private DeviceNativeInfo deviceData;
    private String cateId;
    /**
     * moWeekChoose starts at today's weekday index, so the schedule opens on the current day.
     * streamChoose starts at 0, the main stream.
     */
    private int moWeekChoose = 0, streamChoose = 0;
    /**
     * Created on the first schedule redraw and then refilled with setData, so the ListView keeps
     * one adapter.
     */
    private TimeListAdapter moTimeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        // The node is read back as the Serializable that startDeviceDetailsActivity put in.
        if (i != null && i.hasExtra("node")) {
            node = (Node) i.getSerializableExtra("node");
        }
        // Without a node carrying device info, no layout is set and the activity finishes.
        if (node != null && node.getDeviceInfo() != null) {

            moWeekChoose = DateToWeekUtil.DataToWeek();

            weekList = getResources().getStringArray(R.array.week_array);

            setContentView(R.layout.activity_device_details);

            titleview = (TitleView) findViewById(R.id.title);

            titleview.setTitle(R.string.device_details);

            titleview.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DeviceDetailsActivity.this.finish();
                }
            });
            // All views are looked up before any of them is used. showContent and initRefresh,
            // called below, depend on these fields.
            device_serial = (TextView) findViewById(R.id.device_id);
            device_type = (TextView) findViewById(R.id.device_type);
            device_name = (TextView) findViewById(R.id.device_name);
            group = (TextView) findViewById(R.id.group);
            dev_share = (TextView) findViewById(R.id.device_share);
            cloudAlbum = (LinearLayout) findViewById(R.id.cloud_picture);
            cloudService = (LinearLayout) findViewById(R.id.cloud_service_ll);
            deleteBtn = (TextView) findViewById(R.id.delete_btn);
            deviceAlarmSwitchImg = (ImageView) findViewById(R.id.device_alarm_switch_img);
            mDeviceStatus = (TextView) findViewById(R.id.device_status);
            mServiceLl = (LinearLayout) findViewById(R.id.service_ll);
            mDeviceShareLayout = (LinearLayout) findViewById(R.id.device_share_layout);
            mDeviceSaveLl = (LinearLayout) findViewById(R.id.device_save_ll);
            mDeviceInfoSet = (LinearLayout) findViewById(R.id.device_info_set);
            mOldDeviceLl = (LinearLayout) findViewById(R.id.old_device_ll);
            mGroupRightArrows = (ImageView) findViewById(R.id.group_right_arrows);
            mMoveWeekChoose = (TextView) findViewById(R.id.move_week_choose);
            mAlarmTimeList = (ListView) findViewById(R.id.alarm_time_list);
            mJudgeAlarmSwitchLl = (LinearLayout) findViewById(R.id.judge_alarm_switch_ll);
            mDeviceFactoryLl = (LinearLayout) findViewById(R.id.device_factory_ll);
            mDeviceRestartLl = (LinearLayout) findViewById(R.id.device_restart_ll);
            mAvlCap = (TextView) findViewById(R.id.avl_cap);
            mTotalCap = (TextView) findViewById(R.id.total_cap);
            mTFCardformat = (TextView) findViewById(R.id.format);
            mDeviceCodeFormatLl = (LinearLayout) findViewById(R.id.device_code_format_ll);
            mDeviceCodeTypeLl = (LinearLayout) findViewById(R.id.device_code_type_ll);
            mDeviceResolutionLl = (LinearLayout) findViewById(R.id.device_resolution_ll);
            mEncodeLl = (LinearLayout) findViewById(R.id.encode_ll);
            mPlusModeLayout = (LinearLayout) findViewById(R.id.plus_mode_layout);
            mCodeFormatTx = (TextView) findViewById(R.id.code_format_tx);
            mCodeTypeTx = (TextView) findViewById(R.id.code_type_tx);
            mResolutionTx = (TextView) findViewById(R.id.resolution_tx);
            mFrameSize = (TextView) findViewById(R.id.frame_size);
            mPlusTx = (TextView) findViewById(R.id.plus_tx);
            mPlusOpen = (ImageView) findViewById(R.id.plus_open);
            deviceInfoRefresh = (SwipeRefreshLayout) findViewById(R.id.device_info_refresh);
            mFramePb = (SeekBar) findViewById(R.id.frame_pb);
            // Each row registered here is handled by the onClick switch on its view id.
            findViewById(R.id.device_name_layout).setOnClickListener(this);
            findViewById(R.id.group_layout).setOnClickListener(this);
            mDeviceShareLayout.setOnClickListener(this);
            cloudService.setOnClickListener(this);
            cloudAlbum.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            deviceAlarmSwitchImg.setOnClickListener(this);
            mMoveWeekChoose.setOnClickListener(this);
            mTFCardformat.setOnClickListener(this);
            mDeviceFactoryLl.setOnClickListener(this);
            mDeviceRestartLl.setOnClickListener(this);
            mDeviceCodeFormatLl.setOnClickListener(this);
            mDeviceCodeTypeLl.setOnClickListener(this);
            mDeviceResolutionLl.setOnClickListener(this);
            mPlusOpen.setOnClickListener(this);
            // Logs whether the device is a shared one, the same cateId test made just below.
            LogUtil.e("DeviceDetailsActivityissharedevice", node.getDeviceInfo().getCateId().equals("1") + "");
            // cateId "1" marks a device shared with this account
            if (node.getDeviceInfo().getCateId().equals("1")) {
                isDevcieShare = true;
                mDeviceShareLayout.setVisibility(View.GONE);
                mServiceLl.setVisibility(View.GONE);
                mGroupRightArrows.setVisibility(View.GONE);
            } else {
                isDevcieShare = false;
                // For devices the user owns, "1" in the cloud flags shows the cloud album row and
                // the cloud service row; any other value hides them.
                if (node.getDeviceInfo().getUseCloudStorage().equals("1")) {
                    cloudAlbum.setVisibility(View.VISIBLE);
                } else {
                    cloudAlbum.setVisibility(View.GONE);
                }
                if (node.getDeviceInfo().getCanUseCloudStorage().equals("1")) {
                    mServiceLl.setVisibility(View.VISIBLE);
                } else {
                    mServiceLl.setVisibility(View.GONE);
                }
            }

            // The storage, motion and settings sections stay hidden until a settings reply
            // arrives; initDeviceData reveals them.
            mDeviceSaveLl.setVisibility(View.GONE);
            mDeviceInfoSet.setVisibility(View.GONE);
            mOldDeviceLl.setVisibility(View.GONE);

            // showContent sets isDeviceOn here, before onResume reads it.
            showContent();
            initRefresh();
        } else {
            finish();
        }
    }

    /**
     * Runs on every return to the screen, so settings and member count are fetched again, but only
     * for an online device the user owns. The progress dialog shown here is dismissed when the
     * bound-user-list reply reaches action.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isDeviceOn && !isDevcieShare) {
            // requestDeviceInfo is not tied to the serial check below; only the member-list
            // request is.
            requestDeviceInfo();
            String serial = node.getDeviceInfo().getEqupId();
            if (serial != null) {
                showProgressDialog();
                DeviceControllerManager.getInstance().getBindDeviceUserList(node.getDeviceInfo().getEqupId());
            }
        }
    }

    /**
     * Drops the refresh spinner to 24dp converted to pixels; at a density of 2.0 that is 48px. A
     * pull asks for the settings again, and action stops the spinner on the settings reply or on a
     * 404 or 601 result.
     */
    private void initRefresh() {
        deviceInfoRefresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        deviceInfoRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDeviceInfo();
            }
        });
        deviceInfoRefresh.setRefreshing(false);
    }

    /**
     * Bound in onCreate with the other views; showContent writes the online or offline text into
     * it.
     */
    private TextView mDeviceStatus;

    /**
     * Copies the fixed device fields from the node into the views, skipping null values, and sets
     * isDeviceOn. It makes no requests.
     */
    @SuppressLint("StringFormatInvalid")
    private void showContent() {

        String deviceType = node.getDeviceInfo().getEquoModleStr();
        if (deviceType != null) {
            device_type.setText(deviceType);
            node.getDeviceInfo().getDeviceDetatilType();
        }
        // Kept for the group row click, which ignores shared devices, those with cateId "1".
        cateId = node.getDeviceInfo().getCateId();
        if (cateId.equals("1")) {
            findViewById(R.id.device_share_layout).setVisibility(View.GONE);
            findViewById(R.id.group_right_arrows).setVisibility(View.GONE);
        }

        String serial = node.getDeviceInfo().getEqupId();
        if (serial != null) {
            device_serial.setText(serial);
        }
        // "1" marks the device online, shown with a green dot; any other value shows it offline
        // with a gray dot and blocks the alarm switch.
        if (node.getDeviceInfo().getIfOnLine().equals("1")) {
            mDeviceStatus.setText(R.string.device_online);
            mDeviceStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.green),
                    null, null, null);
            isDeviceOn = true;
        } else {
            mDeviceStatus.setText(R.string.device_offline);
            mDeviceStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray),
                    null, null, null);
            isDeviceOn = false;
        }
        String deviceName = node.getDeviceInfo().getDeviceName();
        if (deviceName != null) {
            device_name.setText(deviceName);
        }

        String cateName = node.getDeviceInfo().getCateName();
        if (cateName != null) {
            group.setText(cateName);
        }
    }

    /**
     * Asks for the device settings with the local user and password stored on the node's device
     * info. The answer arrives later as the getnadevpa broadcast, whose 402 error code opens the
     * credential dialog to store new ones.
     */
    private void requestDeviceInfo() {
        DeviceNativeManager.getInstance().getDeviceSetting(node.getDeviceInfo().getEqupId(),
                node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd());
    }

    /**
     * Dispatches on view id. Rows that change device settings read deviceData or streamBeans, so
     * they rely on a settings reply having arrived, which also makes their sections visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_name_layout:
                if (node != null) {
                    // 150 is passed as the input limit, and the entered name comes back in
                    // onActivityResult under CHANGE_DEVICE_NAME_REQUEST.
                    InputSomethingTextActivity.startInputSomethingTextActivityForResult(this,
                            getString(R.string.change_dev_name), getString(R.string.change_dev_name_tips),
                            device_name.getText().toString().trim(), 150, CHANGE_DEVICE_NAME_REQUEST,
                            node.getDeviceInfo().getEqupId());
                }
                break;
            case R.id.group_layout:
                if (node != null) {
                    // Shared devices keep their group, so the click does nothing for them.
                    if (!cateId.equals("1")) {
                        Intent g = new Intent(this, ChooseGroupActivity.class);
                        // The group screen returns the new group name as "change_group_only",
                        // which onActivityResult shows.
                        g.putExtra("group_edit_only", true);
                        g.putExtra("deviceid", node.getDeviceInfo().getEqupId());
                        g.putExtra("devicename", node.getDeviceInfo().getDeviceName());
                        startActivityForResult(g,CHANGE_DEVICE_GROUP_REQUEST);
                    }
                }
                break;
            case R.id.device_share_layout:

                // onCreate hides this row for shared devices, so only an owner reaches the member
                // screen.
                Intent share = new Intent(this, DeviceUseMemberActivity.class);
                share.putExtra("equpInfo", node.getDeviceInfo());
                startActivity(share);

                break;

            case R.id.cloud_picture:
                // "-1": a camera has no channels, as the cloud device list opens it, so both name
                // its downloads alike.
                Action.startCloudVideoActivity(this, node.getDeviceInfo().getEqupId(), "-1");
                break;
            case R.id.cloud_service_ll:

                Action.startServiceActivity(this, node.getDeviceInfo(), 0);
                break;
            case R.id.format:
                // Formatting the card first asks for the device credentials; the command is sent
                // only when they match.
                initCheckDevice(SET_DEVICE_TF_CARD);
                break;
            case R.id.device_alarm_switch_img:
                LogUtil.e("DeviceDetailsActivity==isDeviceOn", isDeviceOn + "");
                // An offline device gets a toast instead of a request.
                if (!isDeviceOn) {
                    ToastUtils.ToastMessage(this, getString(R.string.device_is_off));
                    return;
                }

                if (node == null || node.getDeviceInfo() == null || deviceData == null) {
                    return;
                }
                // Sends the opposite of the device's current motion-detection state. The switch
                // image changes only after the set reply reparses deviceData and initDeviceData
                // redraws.
                showProgressDialog();
                if (deviceData.isMotDetOn()) {
                    setDeviceParam.put("motDetOn", false);
                    DeviceNativeManager.getInstance().setDeviceSetting(node.getDeviceInfo().getEqupId(),
                            node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                            setDeviceParam,1);
                } else {
                    setDeviceParam.put("motDetOn", true);
                    DeviceNativeManager.getInstance().setDeviceSetting(node.getDeviceInfo().getEqupId(),
                            node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                            setDeviceParam,1);
                }
                break;
            case R.id.move_week_choose:

                // Picking a day only redraws the schedule for that day; nothing is sent to the
                // device.
                List<String> moveWeekDatas = Arrays.asList(weekList);
                initPop(moveWeekDatas, ARLMWEEK);
                break;
            case R.id.device_code_format_ll:

                // The picker opens only with two or more streams. Labels exist for indexes 0 to 2,
                // so two streams give the list main and second, and the chosen position becomes
                // streamChoose.
                if (streamBeans.size() > 1) {
                    List<String> typeDatas = new ArrayList<>();
                    for (int i = 0; i < streamBeans.size(); i++) {
                        switch (i) {
                            case 0:
                                typeDatas.add(getString(R.string.main_stream));
                                break;
                            case 1:
                                typeDatas.add(getString(R.string.second_stream));
                                break;
                            case 2:
                                typeDatas.add(getString(R.string.third_stream));
                                break;
                        }
                    }
                    initPop(typeDatas, DEVICECODEFORMAT);
                }
                break;
            case R.id.plus_open:
                // Sends the inverse of the current plus-mode state together with the current code
                // type index. The image is redrawn from the set reply, not here.
                if (deviceData.isIsopen()) {
                    showProgressDialog();
                    Map<String, Object> params = new HashMap<>();
                    params.put("now_code_type", deviceData.getNowCodeType());
                    params.put("isopen", false);
                    params.put("enable", true);
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(node.getDeviceInfo().getEqupId(),
                            node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                            params,0);
                } else {
                    showProgressDialog();
                    Map<String, Object> params = new HashMap<>();
                    params.put("now_code_type", deviceData.getNowCodeType());
                    params.put("isopen", true);
                    params.put("enable", true);
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(node.getDeviceInfo().getEqupId(),
                            node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                            params,0);
                }
                break;
            case R.id.device_code_type_ll:

                // With one code type there is nothing to pick, so the popup opens only for two or
                // more.
                if (deviceData.getExistCodeType().size() > 1) {
                    initPop(deviceData.getExistCodeType(), DEVICECODETYPE);
                }
                break;
            case R.id.device_resolution_ll:

                // Offers the resolutions of the stream chosen in streamChoose, and the picked
                // index is sent back for that same stream.
                initPop(streamBeans.get(streamChoose).getResolutionList(), DEVICERESOLUTION);

                break;
            case R.id.device_factory_ll:

                initCheckDevice(SET_DEVICE_FECTORY_RESET);

                break;
            case R.id.device_restart_ll:

                initCheckDevice(SET_DEVICE_RESTART);

                break;
            case R.id.delete_btn:
                if (node != null && node.getDeviceInfo() != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.deleteDevice);
                    // Devices using cloud storage get a different warning text. Confirming sends
                    // the unbind request, and its deldevice reply makes action refresh the group
                    // list and close this screen.
                    if ("1".equals(node.getDeviceInfo().getUseCloudStorage())) {
                        alert.setMessage(R.string.ensuredelete_isVIP);
                    } else {
                        alert.setMessage(R.string.ensuredelete);
                    }
                    alert.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String deviceId = node.getDeviceInfo().getEqupId();
                            if (deviceId != null) {
                                showProgressDialog();
                                DeviceControllerManager.getInstance().breakDeviceAction(deviceId);
                            }
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                break;
        }
    }

    /**
     * Binds the row click to the list just shown, so a tap opens the time picker for that day's
     * slot at the tapped position. notifyMoveData calls it after every data change so the closure
     * holds the current list.
     */
    private void moveTimeListener(List<TimeBean> datas) {
        if (moTimeAdapter != null) {
            moTimeAdapter.setOnItemClickListener(new TimeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    initTimePop(datas, position);
                }
            });
        }
    }

    /**
     * Opens a credential dialog titled with the device id and acts on its complete button. Empty
     * fields keep the dialog open and focus the empty field. SET_DEVICE_PWD checks the pair with
     * the server on a worker thread, while the other tags compare it with the credentials reported
     * in deviceData.
     */
    private void initCheckDevice(final String tag) {
        checkDevice = new ChangedDeviceAccoutInfoDialog(DeviceDetailsActivity.this);
        checkDevice.setTitle(node.getDeviceInfo().getEqupId());
        checkDevice.show();
        checkDevice.setCompleteOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String account = checkDevice.getInputAccount();
                final String password = checkDevice.getInputPassword();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(DeviceDetailsActivity.this, R.string.account_is_null, Toast.LENGTH_SHORT)
                            .show();
                    checkDevice.requestInputAccountFocus();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(DeviceDetailsActivity.this, R.string.password_is_null, Toast.LENGTH_SHORT)
                            .show();
                    checkDevice.requestInputPasswordFocus();
                } else if (tag.equals(SET_DEVICE_PWD)) {
                    showProgressDialog();
                    // The trimmed inputs are both sent and later stored, so node and server hold
                    // the same values.
                    final Map<String, String> params = new HashMap<>();
                    params.put("device_id", node.getDeviceInfo().getEqupId());
                    params.put("local_user", account.trim());
                    params.put("local_pwd", password.trim());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare gives this worker thread a message queue, and
                            // Looper.loop dispatches it until the answer's callback quits it.
                            Looper.prepare();
                            HttpInferaceFactory.getPostResponse(
                                    "https://ip.vendor.example/ys_new/index.php?r=as/device/checkDeviceLocalUserPwd",
                                    params,
                                    new HttpInferaceFactory.postCallBack() {
                                        @Override
                                        public void responseSuccess(final String response) {
                                            DeviceDetailsActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (TextUtils.isEmpty(response)) {
                                                        dismissProgressDialog();
                                                        Toast.makeText(DeviceDetailsActivity.this,
                                                                R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        try {
                                                            JSONObject json = new JSONObject(response);
                                                            if (json != null) {
                                                                // Code 0 means the pair was accepted. It is stored
                                                                // on the node's device info and the settings are
                                                                // requested again; the progress dialog stays up
                                                                // until that reply's handler in action dismisses it.
                                                                if (json.optInt("code") == 0) {
                                                                    Toast.makeText(DeviceDetailsActivity.this,
                                                                            R.string.action_success,
                                                                            Toast.LENGTH_SHORT).show();
                                                                    node.getDeviceInfo().setLocalUser(params.get("local_user"));
                                                                    node.getDeviceInfo().setLocalPwd(params.get("local_pwd"));
                                                                    requestDeviceInfo();
                                                                } else {
                                                                    // Any other code shows the server's "msg" text and
                                                                    // ends the wait.
                                                                    dismissProgressDialog();
                                                                    String msg = json.optString("msg");
                                                                    Toast.makeText(DeviceDetailsActivity.this, msg,
                                                                            Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            dismissProgressDialog();
                                                            Toast.makeText(DeviceDetailsActivity.this,
                                                                    R.string.operateFaile, Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    }
                                                }
                                            });
                                            Looper.myLooper().quitSafely();
                                        }

                                        @Override
                                        public void responseError(int errorCode) {
                                            DeviceDetailsActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissProgressDialog();
                                                    Toast.makeText(DeviceDetailsActivity.this, R.string.operateFaile,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            Looper.myLooper().quitSafely();
                                        }
                                    });
                            // The inputs are cleared from the worker thread, and the dialog itself
                            // is dismissed right after the thread starts, without waiting for the
                            // answer.
                            checkDevice.clear();
                            Looper.loop();
                        }
                    }).start();
                    checkDevice.dismiss();
                } else {
                    // The entered values are compared untrimmed with the user and password the
                    // device reported. A mismatch shows an error and closes the dialog without
                    // sending anything.
                    if (account.equals(deviceData.getDevUserName()) && password.equals(deviceData
                            .getDevPassWord())) {
                        showProgressDialog();
                        switch (tag) {
                            // Card format goes through setDeviceSetting, while factory reset and
                            // restart below go through setDeviceChannelSetting. Each reply comes
                            // back as a set broadcast handled in action.
                            case SET_DEVICE_TF_CARD:
                                Map<String, Object> Param = new HashMap<>();
                                Param.put("tfCardFormat", true);
                                DeviceNativeManager.getInstance().setDeviceSetting(
                                        node.getDeviceInfo().getEqupId(),
                                        node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                                        Param,0);
                                break;
                            case SET_DEVICE_FECTORY_RESET:
                                // This local map shadows the field of the same name, so the motion
                                // toggle's map is left untouched.
                                Map<String, Object> setDeviceParam = new HashMap<>();
                                setDeviceParam.put("factory_reset", true);
                                DeviceNativeManager.getInstance().setDeviceChannelSetting(
                                        node.getDeviceInfo().getEqupId(),
                                        node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                                        setDeviceParam,0);
                                break;
                            case SET_DEVICE_RESTART:
                                Map<String, Object> setReParam = new HashMap<>();
                                // When the set reply's parsed data reports a restart, action calls
                                // deviceRestartEnd instead of dismissing the dialog.
                                setReParam.put("restart", true);
                                DeviceNativeManager.getInstance().setDeviceChannelSetting(
                                        node.getDeviceInfo().getEqupId(),
                                        node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                                        setReParam,0);
                                break;

                        }
                        checkDevice.dismiss();
                    } else {
                        Toast.makeText(DeviceDetailsActivity.this, R.string.error_device, Toast.LENGTH_SHORT)
                                .show();
                        checkDevice.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Drops the native session for the device's serial, because the device is going down, and
     * announces the restart. A background thread then waits 3000 ms before dismissing the progress
     * dialog and finishing on the UI thread. The interrupt is only printed, so the finish still
     * happens.
     */
    private void deviceRestartEnd() {
        LogUtil.i("=====================post", "deviceData" + deviceData.getSerialNum());
        NativeMediaPlayer.JniDeleteDevSession(deviceData.getSerialNum());
        ToastUtils.ToastMessage(this, getString(R.string.device_restarting));
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        DeviceDetailsActivity.this.finish();
                    }
                });

            }
        }.start();
    }

    /**
     * Builds a new popup each time, shown at the bottom of the window over the delete button's
     * window. The chosen position is read by dataType, and the popup is dismissed after any item.
     */
    private void initPop(List<String> datas, final int dataType) {
        channelpop = new DeviceChannelOrDatePop(this, datas);
        channelpop.showAtLocation(deleteBtn, Gravity.BOTTOM, 0, 0);
        channelpop.setChannelItemClickListener(new DeviceChannelOrDatePop.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (dataType) {
                    // Changes only the shown day.
                    case ARLMWEEK:
                        moWeekChoose = position;
                        notifyMoveData();
                        break;
                    // Changes only which stream's values are shown; nothing is sent until a value
                    // of that stream is edited.
                    case DEVICECODEFORMAT:
                        streamChoose = position;
                        notifyStreamSetting(streamChoose);
                        break;
                    // The position is an index into the device's existing code types, the same
                    // list the popup showed.
                    case DEVICECODETYPE:
                        showProgressDialog();
                        Map<String, Object> Param = new HashMap<>();
                        Param.put("enable", true);
                        Param.put("now_code_type", position);
                        DeviceNativeManager.getInstance().setDeviceChannelSetting(node.getDeviceInfo().getEqupId(),
                                node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                                Param,0);
                        break;
                    // The position indexes the chosen stream's resolution list and is sent
                    // together with that stream's index.
                    case DEVICERESOLUTION:
                        showProgressDialog();
                        Map<String, Object> param = new HashMap<>();
                        param.put("stream", streamChoose);
                        param.put("now_resolution", position);
                        DeviceNativeManager.getInstance().setDeviceChannelSetting(node.getDeviceInfo().getEqupId(),
                                node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                                param,0);
                        break;
                    default:
                        break;
                }
                channelpop.dismiss();
            }
        });
    }

    /**
     * Opens a start and end picker for one schedule slot of the shown day. OK with a changed slot
     * rebuilds the whole day's slot list, replacing only the edited entry, and sends it with
     * week_day; an unchanged slot just closes the picker.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initTimePop(final List<TimeBean> data, final int position) {
        final TimeChoosePop timeChoosePop = new TimeChoosePop(this, data.get(position));
        timeChoosePop.showAsDropDown(titleview, Gravity.CENTER, 0, 0);
        timeChoosePop.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeChoosePop.dismiss();
            }
        });
        timeChoosePop.setOnOkClickListener(new TimeChoosePop.OnOkClickListener() {
            @Override
            public void onOkClick(View view, TimeBean changeTime) {
                LogUtil.e("timeChoosePop==changeTime", changeTime.toString());
                LogUtil.e("timeChoosePop==timebeen", data.get(position).toString());
                LogUtil.e("timeChoosePop", changeTime.toString().equals(data.get(position).toString()) + "");
                // Change is detected by comparing the toString output of the edited and original
                // slots.
                if (!changeTime.toString().equals(data.get(position).toString())) {
                    showProgressDialog();
                    Map<String, Object> Param = new HashMap<>();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // Example: slots 00:00–08:00 and 12:00–18:00 with index 1 edited to
                        // 12:00–23:59 are sent as [{motst 00:00, motet 08:00}, {motst 12:00, motet
                        // 24:00}]. Only the edited slot's end is translated.
                        for (int i = 0; i < data.size(); i++) {
                            if (i != position) {
                                JSONObject js = new JSONObject();
                                js.put("motst", data.get(i).getStartT());
                                js.put("motet", data.get(i).getEndT());
                                jsonArray.put(js);
                            } else {
                                JSONObject jOs = new JSONObject();
                                jOs.put("motst", changeTime.getStartT());
                                // an end of 23:59 is sent as 24:00
                                if (changeTime.getEndT().equals("23:59")) {
                                    jOs.put("motet", "24:00");
                                } else {
                                    jOs.put("motet", changeTime.getEndT());
                                }
                                jsonArray.put(jOs);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The schedule goes in as a JSONArray under "time", and moWeekChoose names the
                    // day it replaces.
                    Param.put("time", jsonArray);
                    Param.put("week_day", moWeekChoose);
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(node.getDeviceInfo().getEqupId(),
                            node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                            Param,0);
                }
                timeChoosePop.dismiss();
            }
        });
    }

    /**
     * Redraws the schedule for day moWeekChoose, which must be a valid index both into weekList
     * and into the device's weekly list. The row click is bound again afterwards, and the list
     * height is recomputed only after the new rows are set.
     */
    private void notifyMoveData() {
        mMoveWeekChoose.setText(weekList[moWeekChoose]);
        List<TimeBean> datas = deviceData.getWeekMoList().get(moWeekChoose).getTimeList();
        LogUtil.e("MoveData====", datas.toString());
        if (moTimeAdapter == null) {
            moTimeAdapter = new TimeListAdapter(this, datas);
            mAlarmTimeList.setAdapter(moTimeAdapter);
        } else {
            moTimeAdapter.setData(datas);
        }
        moveTimeListener(datas);
        ListViewUtil.setListViewHeightBasedOnChildren(mAlarmTimeList);
    }

    /**
     * Redraws the encoding section for stream codeStream from deviceData and hides it when no
     * streams are reported. The callers pass streamChoose, so codeStream and streamChoose refer to
     * the same stream. Reading streamBeans here also refreshes the list the stream and resolution
     * pickers use.
     */
    private void notifyStreamSetting(int codeStream) {
        streamBeans = deviceData.getStreamBeans();
        if (streamBeans != null && streamBeans.size() > 0) {
            mEncodeLl.setVisibility(View.VISIBLE);
            switch (codeStream) {
                case 0:
                    mCodeFormatTx.setText(R.string.main_stream);
                    break;
                case 1:
                    mCodeFormatTx.setText(R.string.second_stream);
                    break;
                case 2:
                    mCodeFormatTx.setText(R.string.third_stream);
                    break;
            }
            // With plus mode supported, the label is the current code type with "+" added unless
            // it already ends in "+". For example "H.265" shows as "H.265+", while "H.264+" stays
            // as it is.
            if (deviceData.isIssupport()) {
                mPlusModeLayout.setVisibility(View.VISIBLE);
                mPlusOpen.setImageResource(deviceData.isIsopen() ? R.drawable.icon_you_nor : R.drawable
                        .icon_zuo_nor);
                if (deviceData.getExistCodeType().get(deviceData.getNowCodeType()).endsWith("+")) {
                    mPlusTx.setText(deviceData.getExistCodeType().get(deviceData.getNowCodeType()));
                } else {
                    mPlusTx.setText(deviceData.getExistCodeType().get(deviceData.getNowCodeType()) + "+");
                }
            } else {
                mPlusModeLayout.setVisibility(View.GONE);
            }
            mCodeTypeTx.setText(deviceData.getExistCodeType().get(deviceData.getNowCodeType()));
            final StreamBean streamBean = streamBeans.get(codeStream);
            // An MJPEG code type on the main stream shows a fixed 1080P and blocks the resolution
            // picker by making the row unclickable and hiding its third child. Any other case
            // shows the current entry of the stream's resolution list and re-enables both.
            if (deviceData.getExistCodeType().get(deviceData.getNowCodeType()).contains("MJPEG") &&
                    streamChoose == 0) {
                mResolutionTx.setText("1080P");
                mDeviceResolutionLl.setClickable(false);
                mDeviceResolutionLl.getChildAt(2).setVisibility(View.GONE);
            } else {
                mResolutionTx.setText(streamBean.getResolutionList().get(streamBean.getNowResolution()));
                mDeviceResolutionLl.setClickable(true);
                mDeviceResolutionLl.getChildAt(2).setVisibility(View.VISIBLE);
            }
            // The bar runs from 0 to the stream's total rate and starts at the current rate; for
            // example 15 of 25 shows "15/25".
            mFramePb.setMax(streamBean.getTotleRate());
            mFramePb.setProgress(streamBean.getNowRate());
            mFrameSize.setText(streamBean.getNowRate() + "/" + streamBean.getTotleRate());
            mFramePb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A rate of 0 is never shown, because 0 is read as 1, so dragging to the left
                    // end shows "1/25".
                    int i = progress == 0 ? 1 : progress;
                    mFrameSize.setText(i + "/" + streamBean.getTotleRate());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Sends the rate only when the drag ends. A 0 is first moved to 1, so the value
                // sent matches the label. The listener is replaced on every redraw, so streamBean
                // is the stream currently shown.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    showProgressDialog();
                    Map<String, Object> Param = new HashMap<>();
                    Param.put("stream", streamChoose);
                    if (seekBar.getProgress() == 0) {
                        seekBar.setProgress(1);
                    }
                    Param.put("now_rate", seekBar.getProgress());
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(node.getDeviceInfo().getEqupId(),
                            node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(),
                            Param,0);
                }
            });
        } else {
            mEncodeLl.setVisibility(View.GONE);
        }
    }

    /**
     * A reported weekly schedule reveals the storage row with the card capacities and marks
     * hasMoveTime. The switch image follows the motion flag. The settings block under mOldDeviceLl
     * is shown every time.
     */
    private void initDeviceData() {
        if (deviceData.getWeekMoList() != null && deviceData.getWeekMoList().size() > 0) {
            mDeviceSaveLl.setVisibility(View.VISIBLE);
            // The capacities are shown as reported, with "G" appended.
            mAvlCap.setText(deviceData.getTfCardAvlCap() + "G");
            mTotalCap.setText(deviceData.getTfCardTotalCap() + "G");
            hasMoveTime = true;
        } else {
            hasMoveTime = false;
        }
        if (deviceData.isMotDetOn()) {
            deviceAlarmSwitchImg.setImageResource(R.drawable.icon_you_nor);
            if (hasMoveTime) {
                mDeviceInfoSet.setVisibility(View.VISIBLE);
                mJudgeAlarmSwitchLl.setVisibility(View.VISIBLE);
                notifyMoveData();
            }
        } else {
            // With motion detection off, the schedule is still redrawn, but mJudgeAlarmSwitchLl
            // ends up hidden because the GONE below comes after the VISIBLE here.
            if (hasMoveTime) {
                mDeviceInfoSet.setVisibility(View.VISIBLE);
                mJudgeAlarmSwitchLl.setVisibility(View.VISIBLE);
                notifyMoveData();
            }
            deviceAlarmSwitchImg.setImageResource(R.drawable
                    .icon_zuo_nor);
            mJudgeAlarmSwitchLl.setVisibility(View.GONE);
        }
        mOldDeviceLl.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on RESULT_OK with data. A new name updates the label and reloads the group device
     * list, a new group updates the group label, and a channel result replaces the node with the
     * one in the returned bundle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG,"requestCode=="+requestCode+";;;resultCode=="+resultCode+";;;data===="+data);
        if (resultCode == RESULT_OK&&data!=null) {
            if (requestCode == CHANGE_DEVICE_NAME_REQUEST) {
                String name = data.getStringExtra("input_something");
                if (name != null) {
                    device_name.setText(name);
                    GroupManager.getInstance().getGroupDevice(0, 0, 1);
                }
            }else if(requestCode==CHANGE_DEVICE_GROUP_REQUEST){
                String groupStr=data.getStringExtra("change_group_only");
                if(groupStr!=null){
                    group.setText(groupStr);
                }
            }else if(requestCode ==CHANGE_DEVICE_CHANNEL_REQUEST){
                Bundle bundle=data.getBundleExtra("change_channel_name");
                if(bundle!=null){
                    node= (Node) bundle.getSerializable("node");
                }
            }
        }
    }

    /**
     * The broadcast actions this screen answers in action. Each request made here has its reply
     * under one of them: member list, delete, session ready, cloud order, settings read and the
     * two kinds of settings write.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.pellarel.freeip.getbinddeviceuserlistaction");
        actions.add("com.pellarel.freeip.deldevice");
        actions.add("com.pellarel.freeip.getsessionsuccess");
        actions.add("com.pellarel.freeip.checkwechatorder");
        actions.add("com.pellarel.freeip.getnadevpa");
        actions.add("com.pellarel.freeip.setnadevpa");
        actions.add("com.pellarel.freeip.setchanneldevpa");
        return actions;
    }

    /**
     * The result extra sorts each reply into success, 404 or 601, and the action name picks the
     * handler within that group.
     */
    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);

        // Only result values 200 (0 from DeviceNativeManager), 404 and 601 are acted on. Any other
        // result is ignored, and code is read only for logging.
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        int code = intent.getIntExtra(action, -1);
        LogUtil.debugLog("devicedetails##action = %s , result = %d,code = %d", action, result, code);
        if (result == 200 || result == 0) {
            LogUtil.debugLog("devicedetails##action = %s , success action result = %d,code = %d", action, result, code);
            // Stores the member list and shows its count, closing the dialog opened in onResume.
            if ("com.pellarel.freeip.getbinddeviceuserlistaction".equals(action)) {
                dismissProgressDialog();
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    sharedData = (List<MemberBean>) bundle.getSerializable("responseDatakey");
                }
                if (sharedData != null) {
                    dev_share.setText(String.valueOf(sharedData.size()));
                }
            } else if ("com.pellarel.freeip.deldevice".equals(action)) {
                dismissProgressDialog();

                GroupManager.getInstance().getGroupDevice(0, 0, 1);

                finish();
            } else if ("com.pellarel.freeip.checkwechatorder".equals(action)) {
                dismissProgressDialog();
                Bundle bundle = intent.getBundleExtra("responseDatakey");

                if (bundle != null) {
                    String useCloud = (String) bundle.getSerializable("useCloud");
                    node.getDeviceInfo().setUseCloudStorage(useCloud);
                }
            } else if (action.equals("com.pellarel.freeip.getnadevpa")) {
                dismissProgressDialog();
                deviceInfoRefresh.setRefreshing(false);
                Bundle responseBundle = intent.getBundleExtra("responseDatakey");
                if (responseBundle != null) {
                    String getDataInfo = responseBundle.getString("responseDatakey");
                    if (getDataInfo != null && JniResponseBean.jsonData != null && JniResponseBean.jsonData.contains("motDetOn")) {
                        LogUtil.e("getDeviceInfo=========", "111111111");
                        deviceData = DeviceNativeInfo.parse(getDataInfo);
                        if (deviceData != null) {
                            LogUtil.e("getDeviceInfo=========", "222222222");
                            initDeviceData();
                            notifyStreamSetting(streamChoose);
                        }
                    }
                }

            } else if (action.equals("com.pellarel.freeip.getsessionsuccess")) {
                requestDeviceInfo();
            } else if (action.equals("com.pellarel.freeip.setnadevpa") || action.equals("com.pellarel.freeip.setchanneldevpa")) {
                Bundle responseBundle = intent.getBundleExtra("responseDatakey");
                if (responseBundle != null) {
                    JniResponseBean serializable = (JniResponseBean) responseBundle.getSerializable
                            ("responseDatakey");
                    String deviceSetJson = JniResponseBean.jsonData;
                    if (deviceSetJson != null) {
                        deviceData = deviceData.parseParam(deviceSetJson);
                        if (deviceData != null) {
                            initDeviceData();
                            notifyStreamSetting(streamChoose);
                            System.out.println("argarg== " + deviceSetJson);
                            if (deviceData.isRestart()) {
                                deviceRestartEnd();
                            } else {
                                dismissProgressDialog();
                            }
                        }
                    }
                } else {
                    dismissProgressDialog();
                }
            }
        } else if (result == 404) {
            LogUtil.debugLog("devicedetails##action = %s , error result = %d,code = %d", action, result, code);
            dismissProgressDialog();
            if ("com.pellarel.freeip.deldevice".equals(action)) {
                Bundle responseBundle = intent.getBundleExtra("responseDatakey");
                if (responseBundle != null) {
                    String fialureMsg = String.valueOf(responseBundle.getSerializable("responseDatakey"));
                    ToastUtils.ToastMessage(this, fialureMsg);
                }
            } else if ("com.pellarel.freeip.getnadevpa".equals(action)) {
                deviceInfoRefresh.setRefreshing(false);
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                // The inner error code picks the action: 402 asks for new local credentials, and
                // 401 or 442 drop the native session when deviceData is known. A missing bundle
                // gives -1, which matches neither.
                int codeError = bundle == null ? -1 : (Integer) bundle.getSerializable("responseDatakey");
                if (codeError == 402) {
                    initCheckDevice(SET_DEVICE_PWD);
                } else if ((codeError == 401 || codeError == 442) && deviceData != null) {
                    NativeMediaPlayer.JniDeleteDevSession(deviceData.getSerialNum());
                }
            } else if ("com.pellarel.freeip.setnadevpa".equals(action) || "com.pellarel.freeip.setchanneldevpa".equals(action)) {
                // A failed write only shows a toast; deviceData and the views keep their last
                // values.
                ToastUtils.ToastMessage(this, getString(R.string.operateFaile));
            }
        } else if (result == 601) {
            // 601 ends both the dialog and the refresh spinner and shows a system error toast.
            dismissProgressDialog();
            deviceInfoRefresh.setRefreshing(false);
            ToastUtils.ToastMessage(this, getString(R.string.system_error));
        }

    }
}
