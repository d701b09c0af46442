/*
 * Shows and edits the settings of a multi-channel recorder device handed in as a serialized Node
 * under the intent extra "node", and finishes at once when none is given. Loading is a chain of
 * broadcast answers. onResume asks for the bound-user list (skipped for shared devices), and that
 * answer fills the share count and the cloud channel list, then calls requestDeviceInfo. That
 * answer is parsed into deviceData and, for a smart device, calls requestDeviceChannelInfo, whose
 * answer fills jniResponseBean and reveals the schedule, storage and stream sections. Each edit
 * goes out through DeviceNativeManager, and its answer is handled in action(), which redraws from
 * the new data. channelID, streamChoose and the weekday indexes are shared by pickers, redraw
 * helpers and requests.
 */
package com.xc.hdscreen.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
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
import com.xc.hdscreen.bean.ChannelInfoEntity;
import com.xc.hdscreen.bean.DeviceNativeInfo;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.bean.StreamBean;
import com.xc.hdscreen.bean.TimeBean;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.DeviceNativeManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.adapter.DiskInfoAdapter;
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
 * @描述: 设备设置-NVR
 */
public class DeviceNVRDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceNVRDetailActivity";


    /**
     * Passed to initTimePop as timeType: MOVE_TIME_CHANGE selects the motst/motet keys and
     * moWeekChoose, and any other value selects the smartst/smartet keys and smartWeekchoose.
     */
    private static final int MOVE_TIME_CHANGE = 1;//移动时间段切换
    private static final int SMART_TIME_CHANGE = 2;//智能侦测时间段切换
    /**
     * Request codes that onActivityResult matches to tell the name, group and channel-name editors
     * apart; they only need to be distinct from each other.
     */
    private static final int CHANGE_DEVICE_NAME_REQUEST = 144;
    private static final int CHANGE_DEVICE_GROUP_REQUEST = 283;
    private static final int CHANGE_DEVICE_CHANNEL_REQUEST = 1215;
    /**
     * The first four tags are handed to initCheckDevice to choose what happens after the account
     * check. setDeviceTag is only ever assigned SET_MOVE_CHANNEL_SWITCH, so the setnadevpa answer
     * handlers can tell a motion-switch answer from any other.
     */
    private static final String SET_DEVICE_FECTORY_RESET = "SET_DEVICE_FECTORY_RESET";
    private static final String SET_DEVICE_RESTART = "SET_DEVICE_RESTART";
    private static final String SET_MOVE_CHANNEL_SWITCH = "SET_MOVE_CHANNEL_SWITCH";//移动侦测通道开关设置
    private static final String SET_DEVICE_TF_CARD = "SET_DEVICE_TF_CARD";//设置TF卡格式化
    /**
     * With this tag, initCheckDevice sends the typed account to the server check instead of
     * comparing it with deviceData. The getnadevpa failure branch opens it for error code 402.
     */
    private static final String SET_DEVICE_PWD = "SET_DEVICE_PWD";//重新设置设备账号密码
    /**
     * Set from the intent in initData; when it or its device info is null the activity finishes,
     * so the handlers after that assume a usable node.
     */
    private Node mNode;
    private TitleView mTitle;
    private LinearLayout mDeviceInfoSet;
    private LinearLayout mGroupLayout;
    private TextView mGroup;
    private TextView mDeviceType;
    private TextView mDeviceShare;
    private LinearLayout mDeviceShareLayout;
    private LinearLayout mDeviceIdLayout;
    private TextView mDeviceId;
    private TextView mDeviceStatus;
    private TextView mDeviceChannelName;
    private ImageView mGroupRightArrows;
    private LinearLayout mDeviceNameLayout;
    private TextView mDeviceName;
    private LinearLayout mDeviceAlarmSwitchLayout;
    private ImageView mDeviceAlarmSwitchImg;
    private LinearLayout mDeviceSmartSwitchLayout;
    private ImageView mDeviceSmartSwitchImg;
    private TextView mDeleteBtn;
    private LinearLayout mOldDeviceLl;
    private LinearLayout mAdvanceLl;
    private Context mContext;
    private ListView diskInfoList;
    /**
     * True only when the node's online flag equals "1". It decides whether a channel switch on a
     * new device asks the device for settings or only updates the cloud rows.
     */
    private boolean isDeviceOn;
    /**
     * True when the node's category id is "1". Shared devices hide the share row and the group
     * arrow, ignore group taps and skip the bound-user request in onResume.
     */
    private boolean isDevcieShare;
    private SwipeRefreshLayout deviceInfoRefresh;
    /**
     * Members from the bound-user answer; only its size is shown, in mDeviceShare.
     */
    private List<MemberBean> sharedData;
    private LinearLayout mServiceLl;
    private TextView mDeviceChannel;
    private LinearLayout mCloudPicture;
    private LinearLayout mDeviceFactoryLl;
    private LinearLayout mDeviceRestartLl;
    /**
     * Account and password dialog built fresh by each initCheckDevice call and dismissed once an
     * outcome is chosen.
     */
    private ChangedDeviceAccoutInfoDialog checkDevice;
    /**
     * Parsed from the getnadevpa answer. It supplies the per-channel motion flags, the disk list,
     * the serial number used to drop the native session, and the account that initCheckDevice
     * compares against. It stays null until that answer arrives.
     */
    private DeviceNativeInfo deviceData;
    private LinearLayout mDeviceSaveLl;
    private LinearLayout mDeviceChannelLl;
    private LinearLayout mDeviceChannelNameLl;
    private LinearLayout mJudgeAlarmSwitchLl;
    private LinearLayout mJudgeSmartSwitchLl;
    private LinearLayout mDeviceCodeFormatLl;
    private LinearLayout mDeviceCodeTypeLl;
    private LinearLayout mDeviceResolutionLl;
    private LinearLayout mDeviceQualityLl;
    private LinearLayout mCloudServiceLl;
    private LinearLayout mEncodeLl;
    private LinearLayout mPlusModeLayout;
    private TextView mCodeFormatTx;
    private TextView mCodeTypeTx;
    private TextView mResolutionTx;
    private TextView mQualityTx;
    private TextView mFrameSize;
    private TextView mPlusTx;
    private TextView mChannelLinkError;
    private ImageView mPlusOpen;
    /**
     * The last picker opened by initPop; each call replaces it, and its item listener dismisses it
     * before acting on the chosen position.
     */
    private DeviceChannelOrDatePop channelpop;
    private ListView mAlarmTimeList;
    private TextView mMoveWeekChoose;
    private ListView mSmartTimeList;
    private TextView mSmartWeekChoose;
    private SeekBar mFramePb;
    /**
     * Created on the first notifyMoveData/notifySmartData call and reused afterwards through
     * setData, so the ListViews keep one adapter each.
     */
    private TimeListAdapter moTimeAdapter;
    private TimeListAdapter smartTimeAdapter;
    /**
     * Localized weekday names; moWeekChoose and smartWeekchoose index both this array and the
     * per-weekday schedule lists in jniResponseBean, so both must use the same day order.
     */
    private String[] weekList;
    /**
     * Copied from jniResponseBean by notifyStreamSetting; streamChoose indexes it, and its size
     * decides whether the stream picker opens.
     */
    private List<StreamBean> streamBeans;
    /**
     * Per-channel motion-detection flags for non-smart devices, indexed by channelID. The whole
     * list is sent back when one flag is toggled.
     */
    private List<Boolean> nvrDeOnList;
    private String setDeviceTag = "";
    /**
     * Replaced by each setnadevpa, getchanneldevpa and setchanneldevpa answer. Switch taps, the
     * plus toggle, the code-type picker and the redraw helpers read it directly, so those taps
     * need one such answer first.
     */
    private JniResponseBean jniResponseBean;
    /**
     * Starts true and becomes false only when the getnadevpa answer reports a smart device. It
     * picks the old list-based motion switch or the per-channel one.
     */
    private boolean isOldDevice = true;
    /**
     * Set by notifyChannelCloudService. When true, tapping the cloud-service row shows a toast
     * instead of opening the service screen.
     */
    private boolean isChangeDeviceCode = false;
    private List<ChannelInfoEntity> channelList;
    /**
     * Zero-based channel index; the UI, cloud lists and channel-name editor use channelID + 1, so
     * channel 0 shows as "1".
     */
    private int channelID = 0;
    private int moWeekChoose = 0;
    private int smartWeekchoose = 0;
    /**
     * Index of the selected stream: 0 main, 1 second, 2 third. It is sent as "stream" with
     * resolution, quality and frame-rate changes.
     */
    private int streamChoose = 0;
    /**
     * One-based channel numbers as strings, for example ["1","3"]. It is replaced by the
     * bound-user answer and compared with String.valueOf(channelID + 1) to decide the service
     * rows.
     */
    private List<String> channelOpenCloud = new ArrayList<>();
    /**
     * dataType values for initPop; each selects how the picked position is used in its item
     * listener.
     */
    private static final int CHANNEL = 0;
    private static final int ARLMWEEK = 1;
    private static final int SMARTWEEK = 2;
    private static final int DEVICECODEFORMAT = 3;
    private static final int DEVICECODETYPE = 4;
    private static final int DEVICERESOLUTION = 5;
    private static final int DEVICEQUALITY = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because initData writes into the bound views. Both
        // weekday indexes start at the value DateToWeekUtil gives for today.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_nvrdetail);
        mContext = this;
        moWeekChoose = DateToWeekUtil.DataToWeek();
        smartWeekchoose = DateToWeekUtil.DataToWeek();
        initView();
        initData();
        initRefresh();

    }

    @Override
    protected void onResume() {
        // Runs on each resume, so returning from the member screen re-reads the share count and
        // restarts the loading chain for non-shared devices. Shared devices load only through
        // pull-to-refresh or a session-success broadcast.
        super.onResume();
        LogUtil.e("DeviceNVRDetailActivityisDevcieShare:::::", String.valueOf(isDevcieShare));
        if (!isDevcieShare && mNode != null && mNode.getDeviceInfo() != null) {
            DeviceControllerManager.getInstance().getBindDeviceUserList(mNode.getDeviceInfo().getEqupId());
        }

    }


    private void initView() {
        // Binds every view once. All clickable rows share this activity's onClick, which switches
        // on the view id, and the title's back button just finishes.
        mTitle = (TitleView) findViewById(R.id.title);
        mDeviceName = (TextView) findViewById(R.id.device_name);
        mDeviceNameLayout = (LinearLayout) findViewById(R.id.device_name_layout);
        mGroup = (TextView) findViewById(R.id.group);
        mGroupRightArrows = (ImageView) findViewById(R.id.group_right_arrows);
        mGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
        mDeviceType = (TextView) findViewById(R.id.device_type);
        mDeviceId = (TextView) findViewById(R.id.device_id);
        mDeviceIdLayout = (LinearLayout) findViewById(R.id.device_id_layout);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mDeviceShare = (TextView) findViewById(R.id.device_share);
        mDeviceShareLayout = (LinearLayout) findViewById(R.id.device_share_layout);
        mCloudPicture = (LinearLayout) findViewById(R.id.cloud_picture);

        mServiceLl = (LinearLayout) findViewById(R.id.service_ll);

        mDeviceSaveLl = (LinearLayout) findViewById(R.id.device_save_ll);

        mDeviceChannel = (TextView) findViewById(R.id.device_channel);
        mDeviceChannelLl = (LinearLayout) findViewById(R.id.device_channel_ll);
        mDeviceChannelName = (TextView) findViewById(R.id.device_channel_name);
        mDeviceChannelNameLl = (LinearLayout) findViewById(R.id.device_channel_name_ll);

        mCloudServiceLl = (LinearLayout) findViewById(R.id.cloud_service_ll);

        mDeviceAlarmSwitchImg = (ImageView) findViewById(R.id.device_alarm_switch_img);
        mDeviceAlarmSwitchLayout = (LinearLayout) findViewById(R.id.device_alarm_switch_layout);
        mMoveWeekChoose = (TextView) findViewById(R.id.move_week_choose);
        mAlarmTimeList = (ListView) findViewById(R.id.alarm_time_list);
        mJudgeAlarmSwitchLl = (LinearLayout) findViewById(R.id.judge_alarm_switch_ll);

        mDeviceSmartSwitchImg = (ImageView) findViewById(R.id.device_smart_switch_img);
        mDeviceSmartSwitchLayout = (LinearLayout) findViewById(R.id.device_smart_switch_layout);
        mSmartWeekChoose = (TextView) findViewById(R.id.smart_week_choose);
        mSmartTimeList = (ListView) findViewById(R.id.smart_time_list);
        mJudgeSmartSwitchLl = (LinearLayout) findViewById(R.id.judge_smart_switch_ll);

        mDeviceFactoryLl = (LinearLayout) findViewById(R.id.device_factory_ll);
        mDeviceRestartLl = (LinearLayout) findViewById(R.id.device_restart_ll);
        mDeviceInfoSet = (LinearLayout) findViewById(R.id.device_info_set);
        mDeleteBtn = (TextView) findViewById(R.id.delete_btn);
        mOldDeviceLl = (LinearLayout) findViewById(R.id.old_device_ll);
        mAdvanceLl = (LinearLayout) findViewById(R.id.advance_ll);

        diskInfoList = (ListView) findViewById(R.id.disk_info_list);

        mDeviceCodeFormatLl = (LinearLayout) findViewById(R.id.device_code_format_ll);
        mDeviceCodeTypeLl = (LinearLayout) findViewById(R.id.device_code_type_ll);
        mDeviceResolutionLl = (LinearLayout) findViewById(R.id.device_resolution_ll);
        mDeviceQualityLl = (LinearLayout) findViewById(R.id.device_quality_ll);
        mEncodeLl = (LinearLayout) findViewById(R.id.encode_ll);
        mPlusModeLayout = (LinearLayout) findViewById(R.id.plus_mode_layout);
        mCodeFormatTx = (TextView) findViewById(R.id.code_format_tx);
        mCodeTypeTx = (TextView) findViewById(R.id.code_type_tx);
        mResolutionTx = (TextView) findViewById(R.id.resolution_tx);
        mQualityTx = (TextView) findViewById(R.id.quality_tx);
        mFrameSize = (TextView) findViewById(R.id.frame_size);
        mPlusTx = (TextView) findViewById(R.id.plus_tx);
        mChannelLinkError = (TextView) findViewById(R.id.channel_link_error);
        mPlusOpen = (ImageView) findViewById(R.id.plus_open);
        deviceInfoRefresh = (SwipeRefreshLayout) findViewById(R.id.device_info_refresh);
        mFramePb = (SeekBar) findViewById(R.id.frame_pb);


        mDeviceNameLayout.setOnClickListener(this);
        mGroupLayout.setOnClickListener(this);
        mDeviceShareLayout.setOnClickListener(this);
        mDeviceChannelLl.setOnClickListener(this);
        mDeviceChannelNameLl.setOnClickListener(this);
        mMoveWeekChoose.setOnClickListener(this);
        mSmartWeekChoose.setOnClickListener(this);
        mDeviceAlarmSwitchImg.setOnClickListener(this);
        mDeviceSmartSwitchImg.setOnClickListener(this);
        mDeviceRestartLl.setOnClickListener(this);
        mDeviceFactoryLl.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mCloudServiceLl.setOnClickListener(this);
        mCloudPicture.setOnClickListener(this);
        mDeviceCodeFormatLl.setOnClickListener(this);
        mDeviceCodeTypeLl.setOnClickListener(this);
        mDeviceResolutionLl.setOnClickListener(this);
        mDeviceQualityLl.setOnClickListener(this);
        mPlusOpen.setOnClickListener(this);
        mChannelLinkError.setOnClickListener(this);
        mTitle.setTitle(R.string.device_details);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent i = getIntent();
        // The node arrives as a Serializable extra, so the views below show the values it had when
        // it was sent, not live ones.
        if (i != null && i.hasExtra("node")) {
            mNode = (Node) i.getSerializableExtra("node");
        }
        if (mNode != null && mNode.getDeviceInfo() != null) {
            weekList = getResources().getStringArray(R.array.week_array);
            mDeviceName.setText(mNode.getDeviceInfo().getDeviceName());
            mGroup.setText(mNode.getDeviceInfo().getCateName());
            mDeviceType.setText(mNode.getDeviceInfo().getEquoModleStr());
            mDeviceId.setText(mNode.getDeviceInfo().getEqupId());
            channelList = mNode.getDeviceInfo().getInfoEntitys();
            // channelID is still 0 here, so the first channel's name is shown when the list is
            // non-empty; an empty or null list leaves the default text.
            if (channelList != null && channelList.size() > 0) {
                mDeviceChannelName.setText(channelList.get(channelID).getChannel_name());
            }
            // Shown one-based: channel index 0 appears as "1".
            mDeviceChannel.setText(String.valueOf(channelID + 1));
            // Only the exact string "1" counts as online; any other value shows the offline label
            // and gray dot and clears isDeviceOn.
            if (mNode.getDeviceInfo().getIfOnLine().equals("1")) {

                mDeviceStatus.setText(R.string.device_online);
                mDeviceStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.green), null, null, null);
                isDeviceOn = true;
            } else {
                mDeviceStatus.setText(R.string.device_offline);
                mDeviceStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gray), null, null, null);
                isDeviceOn = false;
            }
            LogUtil.e("DeviceNVRDetailActivityissharedevice", String.valueOf(mNode.getDeviceInfo().getCateId().equals("1")));
            //判断是否为共享设备
            if (mNode.getDeviceInfo().getCateId().equals("1")) {
                isDevcieShare = true;
                // A shared device hides the share row and the group arrow, matching onClick
                // ignoring group taps when isDevcieShare is set.
                mDeviceShareLayout.setVisibility(View.GONE);
                mGroupRightArrows.setVisibility(View.GONE);
            } else {
                isDevcieShare = false;
            }

            // Every settings section starts hidden. Later answers reveal them: getnadevpa the
            // old-device block, getchanneldevpa the info, advance and storage blocks, and the
            // cloud list the service rows.
            mServiceLl.setVisibility(View.GONE);
            mCloudServiceLl.setVisibility(View.GONE);
            mDeviceSaveLl.setVisibility(View.GONE);
            mDeviceInfoSet.setVisibility(View.GONE);
            mAdvanceLl.setVisibility(View.GONE);
            mOldDeviceLl.setVisibility(View.GONE);
        } else {
            // Without a node or its device info there is nothing to show, and most handlers
            // dereference mNode.getDeviceInfo(), so the screen closes.
            finish();
        }

    }

    /**
     * Re-registers the item listener each time the motion list changes so that it captures the
     * current day's list; taps then edit that list. Nothing happens while the adapter is still
     * null.
     */
    private void moveTimeListener(final List<TimeBean> datas) {
        if (moTimeAdapter != null) {
            moTimeAdapter.setOnItemClickListener(new TimeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int p) {
                    initTimePop(datas, p, MOVE_TIME_CHANGE);
                }
            });
        }

    }

    /**
     * Same as moveTimeListener for the smart-detection list; the captured list is the one
     * notifySmartData just shown.
     */
    private void smartTimerListener(final List<TimeBean> datas) {
        if (smartTimeAdapter != null) {
            smartTimeAdapter.setOnItemClickListener(new TimeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int p) {
                    initTimePop(datas, p, SMART_TIME_CHANGE);
                }
            });
        }

    }


    /**
     * 初始化手动刷新
     */
    private void initRefresh() {
        // Moves the refresh spinner down by 24dp converted to pixels, for example 48px at density
        // 2.0.
        deviceInfoRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        deviceInfoRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only re-requests the device settings; the spinner stops when a getnadevpa
                // answer or a 601 result comes back.
                requestDeviceInfo();

            }
        });
        // Makes sure no spinner shows until the user pulls.
        deviceInfoRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the text editor prefilled with the shown name; the result comes back in
            // onActivityResult under CHANGE_DEVICE_NAME_REQUEST.
            case R.id.device_name_layout:
                if (mNode != null) {
                    InputSomethingTextActivity.startInputSomethingTextActivityForResult(DeviceNVRDetailActivity.this,
                            getString(R.string.change_dev_name)
                            , getString(R.string.change_dev_name_tips),
                            mDeviceName.getText().toString().trim(),
                            150,
                            CHANGE_DEVICE_NAME_REQUEST, mNode.getDeviceInfo().getEqupId());
                }
                break;
            case R.id.group_layout:
                // Group changes are only offered for devices the user owns; the chooser returns
                // the new group name under "change_group_only".
                if (mNode != null && !isDevcieShare) {
                    Intent g = new Intent(mContext, ChooseGroupActivity.class);
                    g.putExtra("group_edit_only", true);
                    g.putExtra("deviceid", mNode.getDeviceInfo().getEqupId());
                    g.putExtra("devicename", mNode.getDeviceInfo().getDeviceName());
                    startActivityForResult(g, CHANGE_DEVICE_GROUP_REQUEST);
                }
                break;
            case R.id.device_share_layout:
                // Opens the member screen with the device info; the count is refreshed when this
                // screen resumes.
                Intent share = new Intent(this, DeviceUseMemberActivity.class);
                share.putExtra("equpInfo", mNode.getDeviceInfo());
                startActivity(share);
                break;
            case R.id.cloud_picture:
                // The cloud video screen gets the one-based channel number as a string, so index 2
                // is passed as "3".
                LogUtil.d("DeviceNVRDetailActivity.onClick", String.valueOf(channelID + 1));
                Action.startCloudVideoActivity(this, mNode.getDeviceInfo().getEqupId(), String.valueOf(channelID + 1));
                break;
            case R.id.cloud_service_ll:
                // isChangeDeviceCode is true when the channel's code type is not 7 or 8 but the
                // channel has cloud service; then only a toast is shown.
                if (isChangeDeviceCode) {
                    ToastUtils.ToastMessage(mContext, getString(R.string.code_device_type));
                    return;
                }
                Action.startServiceActivity(this, mNode.getDeviceInfo(), channelID);
                break;

            case R.id.device_alarm_switch_img:
                // Shows progress before sending. Old devices flip the flag for channelID inside
                // nvrDeOnList and send the whole list as "motDetOn". For example [true,false,true]
                // with channelID 1 becomes [true,true,true]. A 404 answer flips it back. The loop
                // acts only at i == channelID, so one request is sent.
                showProgressDialog();
                if (isOldDevice) {
                    for (int i = 0; i < nvrDeOnList.size(); i++) {
                        if (i == channelID) {
                            nvrDeOnList.set(i, !nvrDeOnList.get(channelID));
                            Map<String, Object> setDeviceParam = new HashMap<>();
                            setDeviceParam.put("motDetOn", nvrDeOnList);
                            setDeviceTag = SET_MOVE_CHANNEL_SWITCH;
                            DeviceNativeManager.getInstance().setDeviceSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), setDeviceParam, DeviceNativeManager.TYPENVR);

                        }
                    }


                } else {
                    // New devices send the inverse of the channel's current "motswitch"; the
                    // setchanneldevpa answer redraws the switch and schedule.
                    Map<String, Object> setDeviceParam = new HashMap<>();
                    setDeviceParam.put("motswitch", !jniResponseBean.isMotswitch());
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), setDeviceParam, channelID);
                }

                break;
            case R.id.move_week_choose:
                // Both weekday pickers show the same names; the chosen position becomes the
                // weekday index.
                List<String> moveWeekDatas = Arrays.asList(weekList);
                initPop(moveWeekDatas, ARLMWEEK);
                break;

            case R.id.device_smart_switch_img:
                // Sends the inverse of the channel's current smart switch; the redraw comes with
                // the setchanneldevpa answer.
                showProgressDialog();
                Map<String, Object> Param = new HashMap<>();
                Param.put("smartswitch", !jniResponseBean.isSmartswitch());
                DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), Param, channelID);
                break;
            case R.id.smart_week_choose:
                List<String> smartWeekDatas = Arrays.asList(weekList);
                initPop(smartWeekDatas, SMARTWEEK);

                break;
            case R.id.device_code_format_ll:
                // The picker opens only when the device has several streams; indexes 0, 1 and 2
                // get the main, second and third labels, in that order.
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
                // Both branches send the current code-type index together with the opposite of the
                // current plus state, so the device keeps its type while plus mode toggles.
                if (jniResponseBean.isIsopen()) {
                    showProgressDialog();
                    Map<String, Object> params = new HashMap<>();
                    params.put("now_code_type", jniResponseBean.getNowCodeType());
                    params.put("isopen", false);
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), params, channelID);
                } else {
                    showProgressDialog();
                    Map<String, Object> params = new HashMap<>();
                    params.put("now_code_type", jniResponseBean.getNowCodeType());
                    params.put("isopen", true);
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), params, channelID);
                }


                break;
            case R.id.device_code_type_ll:
                // Opens only when there is more than one code type; the chosen position is sent as
                // the new "now_code_type" index.
                if (jniResponseBean.getExistCodeType().size() > 1) {
                    initPop(jniResponseBean.getExistCodeType(), DEVICECODETYPE);
                }
                break;
            case R.id.device_resolution_ll:
                // Lists the resolutions of the selected stream; the chosen position is sent as
                // "now_resolution" together with streamChoose.
                initPop(streamBeans.get(streamChoose).getResolutionList(), DEVICERESOLUTION);
                break;
            case R.id.device_factory_ll:

                // Factory reset and restart first require the device account; -1 marks that no
                // disk row is involved.
                initCheckDevice(SET_DEVICE_FECTORY_RESET, -1);

                break;
            case R.id.device_restart_ll:
                initCheckDevice(SET_DEVICE_RESTART, -1);
                break;
            case R.id.delete_btn:
                // The confirm text differs when the node's cloud-storage flag is "1". Confirming
                // calls breakDeviceAction, and the deldevice answer refreshes the group list and
                // closes the screen.
                if (mNode != null && mNode.getDeviceInfo() != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.deleteDevice);
                    if ("1".equals(mNode.getDeviceInfo().getUseCloudStorage())) {
                        alert.setMessage(R.string.ensuredelete_isVIP);
                    } else {
                        alert.setMessage(R.string.ensuredelete);
                    }
                    alert.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String deviceId = mNode.getDeviceInfo().getEqupId();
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
            case R.id.device_channel_ll:
                // Builds one-based labels from the channel count, for example 4 channels give "1"
                // to "4". The picked position comes back zero-based as the new channelID.
                List<String> channelNumber = new ArrayList<>();
                for (int i = 0; i < mNode.getDeviceInfo().getChannelSum(); i++) {
                    channelNumber.add(String.valueOf(i + 1));
                }
                initPop(channelNumber, CHANNEL);
                break;
            case R.id.device_channel_name_ll:
                // The editor gets the one-based channel number; the returned name is written into
                // channelList at the current channelID.
                InputSomethingTextActivity.startInputSomethingTextActivityForResult(DeviceNVRDetailActivity.this,
                        getString(R.string.channel_list),
                        getString(R.string.input_channel_name),
                        mDeviceChannelName.getText().toString().trim(),
                        403,
                        CHANGE_DEVICE_CHANNEL_REQUEST, mNode.getDeviceInfo().getEqupId(), String.valueOf(channelID + 1));
                break;
            case R.id.channel_link_error:
                // Retry button shown when the channel link is down; it simply asks for the channel
                // settings again.
                showProgressDialog();
                requestDeviceChannelInfo();

                break;
            case R.id.device_quality_ll:
                // Channel type 1 gets no quality picker; notifyStreamSetting greys the quality
                // text for the same type.
                if (!(jniResponseBean.getChannelType() == 1)) {
                    List<String> qualityDatas = Arrays.asList(getResources().getStringArray(R.array.quality_array));
                    initPop(qualityDatas, DEVICEQUALITY);
                }

                break;
        }
    }

    private void initPop(List<String> datas, final int dataType) {
        // A new picker is created for each call and anchored to the bottom of the window through
        // mDeleteBtn. The position handed back is a zero-based index into datas.
        channelpop = new DeviceChannelOrDatePop(this, datas);
        channelpop.showAtLocation(mDeleteBtn, Gravity.BOTTOM, 0, 0);
        channelpop.setChannelItemClickListener(new DeviceChannelOrDatePop.ChannelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                channelpop.dismiss();
                switch (dataType) {
                    case CHANNEL:
                        // Old devices redraw the channel locally from nvrDeOnList and channelList.
                        // New devices re-request the channel settings when online, and the answer
                        // redraws everything. Offline new devices only update the service row.
                        channelID = position;
                        if (isOldDevice) {
                            // Skips the switch image when the flag list is missing or shorter than
                            // the chosen index.
                            if (nvrDeOnList != null && nvrDeOnList.size() > channelID) {
                                if (nvrDeOnList.get(channelID)) {
                                    mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_you_nor);
                                } else {
                                    mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                                }
                            }

                            mDeviceChannel.setText(String.valueOf(channelID + 1));

                            mDeviceChannelName.setText(channelList.get(channelID).getChannel_name());
                        } else {
                            if (isDeviceOn) {
                                showProgressDialog();
                                requestDeviceChannelInfo();

                            } else {
                                // channelOpenCloud comes from the bound-user-list answer; it is
                                // empty until then (and for a shared device).
                                for (int i = 0; i < channelOpenCloud.size(); i++) {
                                    if (channelOpenCloud.get(i).equals(String.valueOf(channelID + 1))) {
                                        mServiceLl.setVisibility(View.VISIBLE);
                                        break;
                                    } else {

                                        mServiceLl.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        break;
                    case ARLMWEEK:
                        // Only the view changes; the new weekday's schedule is read from the
                        // cached jniResponseBean without a request.
                        moWeekChoose = position;
                        notifyMoveData();
                        break;
                    case SMARTWEEK:
                        smartWeekchoose = position;
                        notifySmartData();
                        break;
                    case DEVICECODEFORMAT:
                        // Changing stream redraws from cached data; only later resolution, quality
                        // or frame-rate edits send streamChoose to the device.
                        streamChoose = position;
                        notifyStreamSetting(streamChoose);
                        break;
                    case DEVICECODETYPE:
                        // The position of the chosen code type is sent as its index.
                        showProgressDialog();
                        Map<String, Object> Param = new HashMap<>();
                        Param.put("now_code_type", position);
                        DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), Param, channelID);
                        break;
                    case DEVICERESOLUTION:
                        // Sends the stream index with the chosen resolution index; the answer
                        // redraws through notifyStreamSetting.
                        showProgressDialog();
                        Map<String, Object> param = new HashMap<>();
                        param.put("stream", streamChoose);
                        param.put("now_resolution", position);
                        DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), param, channelID);

                        break;
                    case DEVICEQUALITY: //码流图像参数
                        // Position indexes quality_array, which is also used to display the
                        // current quality.
                        showProgressDialog();
                        Map<String, Object> params = new HashMap<>();
                        params.put("stream", streamChoose);
                        params.put("quality", position);
                        DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), params, channelID);
                        break;
                }


            }
        });

    }

    private void initTimePop(final List<TimeBean> data, final int p, final int timeType) {
        // Opens the editor for entry p of the shown day list. On OK, a changed entry is compared
        // with the old one by toString. If it differs, the whole day is rebuilt with entry p
        // replaced and sent with that weekday's index.
        final TimeChoosePop timeChoosePop = new TimeChoosePop(this, data.get(p));

        timeChoosePop.showAsDropDown(mTitle, Gravity.CENTER, 0, 0);
        timeChoosePop.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeChoosePop.dismiss();
            }
        });
        timeChoosePop.setOnOkClickListener(new TimeChoosePop.OnOkClickListener() {
            @Override
            public void onOkClick(View view, TimeBean changeTime) {
                timeChoosePop.dismiss();
                LogUtil.e("timeChoosePop==changeTime", changeTime.toString());
                LogUtil.e("timeChoosePop==timebeen", data.get(p).toString());
                LogUtil.e("timeChoosePop", String.valueOf(changeTime.toString().equals(data.get(p).toString())));
                // An unchanged selection sends nothing and shows no progress.
                if (!changeTime.toString().equals(data.get(p).toString())) {
                    showProgressDialog();
                    if (timeType == MOVE_TIME_CHANGE) {
                        Map<String, Object> Param = new HashMap<>();
                        JSONArray jsonArray = new JSONArray();
                        try {
                            // Every entry of the day is sent, in list order, so the device
                            // receives the full schedule, not just the edit. For example, editing
                            // entry 1 of [00:00-08:00, 20:00-22:00] to 18:00-23:59 sends
                            // [{00:00,08:00},{18:00,24:00}].
                            for (int i = 0; i < data.size(); i++) {
                                if (i != p) {
                                    JSONObject js = new JSONObject();
                                    js.put("motst", data.get(i).getStartT());
                                    js.put("motet", data.get(i).getEndT());
                                    jsonArray.put(js);


                                } else {
                                    JSONObject jOs = new JSONObject();
                                    jOs.put("motst", changeTime.getStartT());
                                    // Only the edited entry maps a 23:59 end to "24:00"; other
                                    // entries are sent with the end they already have.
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
                        Param.put("time", jsonArray);
                        // week_day is the weekday index the user is viewing, the same one that
                        // picked this list.
                        Param.put("week_day", moWeekChoose);

                        DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), Param, channelID);
                    } else {
                        // Smart-detection schedule: the same rebuild as above, but with
                        // smartst/smartet keys and smartWeekchoose.
                        Map<String, Object> Param = new HashMap<>();
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < data.size(); i++) {
                                if (i != p) {
                                    JSONObject js = new JSONObject();
                                    js.put("smartst", data.get(i).getStartT());
                                    js.put("smartet", data.get(i).getEndT());
                                    jsonArray.put(js);


                                } else {
                                    JSONObject jOs = new JSONObject();
                                    jOs.put("smartst", changeTime.getStartT());
                                    if (changeTime.getEndT().equals("23:59")) {

                                        jOs.put("smartet", "24:00");
                                    } else {
                                        jOs.put("smartet", changeTime.getEndT());
                                    }
                                    jsonArray.put(jOs);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Param.put("time", jsonArray);
                        Param.put("week_day", smartWeekchoose);

                        DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), Param, channelID);
                    }

                }


            }
        });
    }

    private void initCheckDevice(final String tag, final int diskIndex) {
        // Asks for the device account, titled with the device id. Empty fields show a toast, move
        // focus and keep the dialog open. SET_DEVICE_PWD checks the input with the server. The
        // other tags compare it with deviceData and send the matching command. diskIndex is read
        // only for SET_DEVICE_TF_CARD.
        checkDevice = new ChangedDeviceAccoutInfoDialog(mContext);
        checkDevice.setTitle(mNode.getDeviceInfo().getEqupId());
        checkDevice.show();
        checkDevice.setCompleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = checkDevice.getInputAccount();
                String password = checkDevice.getInputPassword();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(mContext, R.string.account_is_null, Toast.LENGTH_SHORT).show();
                    checkDevice.requestInputAccountFocus();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(mContext, R.string.password_is_null, Toast.LENGTH_SHORT).show();
                    checkDevice.requestInputPasswordFocus();
                } else {
                    if (tag.equals(SET_DEVICE_PWD)) {
                        showProgressDialog();
                        // The trimmed inputs are posted with the device id; on success they also
                        // become the node's stored local account.
                        final Map<String, String> params = new HashMap<>();
                        params.put("device_id", mNode.getDeviceInfo().getEqupId());


                        params.put("local_user", account.trim());
                        params.put("local_pwd", password.trim());
                        // The post runs on its own thread so the UI thread is not blocked; its
                        // callbacks switch back with runOnUiThread before touching views.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Looper.prepare gives this worker thread a message queue, and
                                // Looper.loop at the end of run then services it until the
                                // answer's callback quits it.
                                Looper.prepare();
                                HttpInferaceFactory.getPostResponse("https://service.example/ys_new/index.php?r=as/device/checkDeviceLocalUserPwd", params, new HttpInferaceFactory.postCallBack() {

                                    @Override
                                    public void responseSuccess(final String arg0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (TextUtils.isEmpty(arg0)) {
                                                    dismissProgressDialog();
                                                    Toast.makeText(DeviceNVRDetailActivity.this, R.string.operateFaile, Toast.LENGTH_SHORT).show();

                                                } else {
                                                    try {
                                                        JSONObject json = new JSONObject(arg0);
                                                        if (json != null) {
                                                            // Code 0 stores the new account in the node and
                                                            // re-requests device info with it; the getnadevpa
                                                            // answer dismisses the progress dialog. Other codes
                                                            // show the server's msg.
                                                            if (json.optInt("code") == 0) {
                                                                Toast.makeText(DeviceNVRDetailActivity.this, R.string.action_success, Toast.LENGTH_SHORT).show();
                                                                mNode.getDeviceInfo().setLocalUser(params.get("local_user"));
                                                                mNode.getDeviceInfo().setLocalPwd(params.get("local_pwd"));
                                                                requestDeviceInfo();
                                                            } else {

                                                                dismissProgressDialog();
                                                                String msg = json.optString("msg");
                                                                Toast.makeText(DeviceNVRDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        dismissProgressDialog();
                                                        Toast.makeText(DeviceNVRDetailActivity.this, R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            }
                                        });
                                        // Ends Looper.loop below so the worker thread can finish
                                        // after the callback.
                                        Looper.myLooper().quitSafely();
                                    }


                                    //  请求失败回调方法
                                    @Override
                                    public void responseError(final int arg0) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                Toast.makeText(DeviceNVRDetailActivity.this, R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        Looper.myLooper().quitSafely();
                                    }


                                });
                                // Clears the typed fields while the request is in flight; the
                                // dialog is dismissed right after the thread starts, without
                                // waiting for the answer.
                                checkDevice.clear();
                                Looper.loop();
                            }
                        }).start();
                        checkDevice.dismiss();
                    } else if (account.equals(deviceData.getDevUserName()) && password.equals(deviceData.getDevPassWord())) {
                        showProgressDialog();
                        switch (tag) {
                            case SET_DEVICE_FECTORY_RESET:
                                Map<String, Object> setDeviceParam = new HashMap<>();


                                setDeviceParam.put("factory_reset", true);
                                // Reset and restart are sent as channel settings for the current
                                // channel; a restart answer leads to deviceRestartEnd.
                                DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), setDeviceParam, channelID);

                                break;
                            case SET_DEVICE_RESTART:
                                Map<String, Object> setReParam = new HashMap<>();

                                setReParam.put("restart", true);
                                DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), setReParam, channelID);
                                break;

                            case SET_DEVICE_TF_CARD:
                                Map<String, Object> Param = new HashMap<>();

                                // diskIndex is the tapped row of the disk list. The format
                                // request is always sent for channel 0.
                                Param.put("DiskPort", deviceData.getDiskInfoList().get(diskIndex).getDiskPort());
                                // The port comes from the disk list entry at the tapped row.
                                DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), Param, 0);
                                break;
                        }
                        checkDevice.dismiss();
                    } else {
                        // A mismatch closes the dialog with an error toast, so the user must tap
                        // the action again to retry.
                        Toast.makeText(mContext, R.string.error_device, Toast.LENGTH_SHORT).show();
                        checkDevice.dismiss();

                    }
                }
            }
        });

    }


    private void requestDeviceInfo() {
        LogUtil.e(TAG, "requestDeviceInfo==333");
        // Uses the node's current local account; the answer comes back as a getnadevpa broadcast
        // handled in action().
        DeviceNativeManager.getInstance().getDeviceSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd());

    }

    private void requestDeviceChannelInfo() {
        // Asks for the settings of channelID at call time; the answer comes back as
        // getchanneldevpa and redraws the channel sections.
        DeviceNativeManager.getInstance().getDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), channelID);

    }

    /**
     * 刷新数据
     */
    private void notifyMoveData() {
        // The weekday index picks both the label and that day's schedule from jniResponseBean. The
        // adapter is created once and then given new data. The listener is rebound to the new
        // list, and the height is recomputed from the rows.
        mMoveWeekChoose.setText(weekList[moWeekChoose]);
        List<TimeBean> datas = jniResponseBean.getWeekMoList().get(moWeekChoose).getTimeList();
        LogUtil.e("MoveData====", datas.toString());
        if (moTimeAdapter == null) {
            moTimeAdapter = new TimeListAdapter(mContext, datas);
            mAlarmTimeList.setAdapter(moTimeAdapter);
        } else {
            moTimeAdapter.setData(datas);
        }
        moveTimeListener(datas);
        ListViewUtil.setListViewHeightBasedOnChildren(mAlarmTimeList);
    }

    private void notifyChannelCloudService() {
        // The service row shows when the current one-based channel is in channelOpenCloud. Each
        // non-match before a match hides it, and an empty list leaves it as it was. For example,
        // ["1","3"] with channelID 2 matches "3" and shows the row.
        if (channelOpenCloud != null) {
            for (int i = 0; i < channelOpenCloud.size(); i++) {
                if (channelOpenCloud.get(i).equals(String.valueOf(channelID + 1))) {
                    mServiceLl.setVisibility(View.VISIBLE);
                    break;
                } else {

                    mServiceLl.setVisibility(View.GONE);
                }
            }

            if (jniResponseBean != null) {
                // Code types 7 and 8 always show the cloud-service row and allow opening it. Other
                // types show it only for a channel in the cloud list, and then isChangeDeviceCode
                // makes a tap show a toast instead.
                switch (jniResponseBean.getCodeType()) {
                    case 7:
                    case 8:
                        mCloudServiceLl.setVisibility(View.VISIBLE);
                        isChangeDeviceCode = false;
                        break;
                    default: //其他时候  如果是已购买显示
                        for (int i = 0; i < channelOpenCloud.size(); i++) {
                            if (channelOpenCloud.get(i).equals(String.valueOf(channelID + 1))) {
                                isChangeDeviceCode = true;
                                break;
                            } else {
                                isChangeDeviceCode = false;
                            }
                        }
                        if (isChangeDeviceCode) {
                            mCloudServiceLl.setVisibility(View.VISIBLE);
                        } else {
                            mCloudServiceLl.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }

    }

    private void notifySmartData() {
        // Same flow as notifyMoveData for the smart-detection schedule and smartWeekchoose.
        mSmartWeekChoose.setText(weekList[smartWeekchoose]);
        List<TimeBean> datas = jniResponseBean.getWeekSmarList().get(smartWeekchoose).getTimeList();
        LogUtil.e("SmartData====", datas.toString());
        if (smartTimeAdapter == null) {
            smartTimeAdapter = new TimeListAdapter(mContext, datas);
            mSmartTimeList.setAdapter(smartTimeAdapter);
        } else {
            smartTimeAdapter.setData(datas);
        }
        smartTimerListener(datas);
        ListViewUtil.setListViewHeightBasedOnChildren(mSmartTimeList);
    }

    @SuppressLint("ResourceAsColor")
    private void notifyStreamSetting(int codeStream) {

        // Reads the streams from the latest jniResponseBean and hides the whole encoding block
        // when there are none. codeStream picks the label and the stream whose values are shown.
        streamBeans = jniResponseBean.getStreamBeans();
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
                default:
                    mCodeFormatTx.setText(R.string.main_stream);
                    break;
            }
            // The plus row shows only when supported. Its label is the current code type with a
            // "+" added unless it already ends in one, so "X" shows "X+" and "X+" stays.
            if (jniResponseBean.isIssupport()) {
                mPlusModeLayout.setVisibility(View.VISIBLE);
                mPlusOpen.setImageResource(jniResponseBean.isIsopen() ? R.drawable.icon_you_nor : R.drawable.icon_zuo_nor);
                if (jniResponseBean.getExistCodeType().get(jniResponseBean.getNowCodeType()).endsWith("+")) {
                    mPlusTx.setText(jniResponseBean.getExistCodeType().get(jniResponseBean.getNowCodeType()));
                } else {
                    mPlusTx.setText(jniResponseBean.getExistCodeType().get(jniResponseBean.getNowCodeType()) + "+");
                }
            } else {
                mPlusModeLayout.setVisibility(View.GONE);
            }
            // Code type and resolution are both stored as indexes into their name lists.
            mCodeTypeTx.setText(jniResponseBean.getExistCodeType().get(jniResponseBean.getNowCodeType()));
            final StreamBean streamBean = streamBeans.get(codeStream);
            mResolutionTx.setText(streamBean.getResolutionList().get(streamBean.getNowResolution()));
            // A negative quality hides the row. Otherwise the value indexes quality_array, so it
            // must lie within that array.
            if (streamBean.getQuality() < 0) {
                mDeviceQualityLl.setVisibility(View.GONE);
            } else {
                mQualityTx.setText(getResources().getStringArray(R.array.quality_array)[streamBean.getQuality()]);
                if (jniResponseBean.getChannelType() == 1) {
                    mQualityTx.setTextColor(getResources().getColor(R.color.hint_color));

                } else {

                    mQualityTx.setTextColor(Color.parseColor("#999999"));
                }
            }
            // The bar runs from 0 to the stream's total rate; the label reads "now/total", for
            // example "15/25".
            mFramePb.setMax(streamBean.getTotleRate());
            mFramePb.setProgress(streamBean.getNowRate());
            mFrameSize.setText(streamBean.getNowRate() + "/" + streamBean.getTotleRate());
            mFramePb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The label never shows 0: dragging to 0 with total 25 shows "1/25".
                    if (i == 0) {
                        i = 1;
                    }
                    mFrameSize.setText(i + "/" + streamBean.getTotleRate());

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only releasing the bar sends a request. A 0 is raised to 1 before "now_rate"
                    // is read, so the device never receives 0.
                    showProgressDialog();
                    Map<String, Object> Param = new HashMap<>();
                    Param.put("stream", streamChoose);
                    if (seekBar.getProgress() == 0) {
                        seekBar.setProgress(1);
                    }
                    Param.put("now_rate", seekBar.getProgress());
                    DeviceNativeManager.getInstance().setDeviceChannelSetting(mNode.getDeviceInfo().getEqupId(), mNode.getDeviceInfo().getLocalUser(), mNode.getDeviceInfo().getLocalPwd(), Param, channelID);
                }
            });
        } else {

            mEncodeLl.setVisibility(View.GONE);
        }

    }

    /**
     * 重启结束
     */
    private void deviceRestartEnd() {
        // Drops the native session for the device's serial number, tells the user it is
        // restarting, and waits 3000 ms on a background thread. Then, on the UI thread, it
        // dismisses progress and closes the screen.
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

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * 修改设备名、分组名和通道名返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data counts; a cancelled editor leaves the shown values unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "requestCode==" + requestCode + ";;;resultCode==" + resultCode + ";;;data====" + data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == CHANGE_DEVICE_NAME_REQUEST) {
                String name = data.getStringExtra("input_something");
                if (name != null) {
                    mDeviceName.setText(name);
                    // After a rename, the group device list is reloaded so other screens see the
                    // new name.
                    GroupManager.getInstance().getGroupDevice(0, 0, 1);
                }

            } else if (requestCode == CHANGE_DEVICE_GROUP_REQUEST) {
                String groupStr = data.getStringExtra("change_group_only");
                if (groupStr != null) {
                    mGroup.setText(groupStr);
                }
            } else if (requestCode == CHANGE_DEVICE_CHANNEL_REQUEST) {

                String channelName = data.getStringExtra("input_something");
                if (channelName != null) {

                    // Updates the cached channel entry too, so switching channels away and back
                    // keeps the new name.
                    channelList.get(channelID).setChannel_name(channelName);
                    mDeviceChannelName.setText(channelName);
                }

            }
        }

    }


    @Override
    public List<String> getActions() {
        // action() below branches on each of these names; an answer for any other name is not
        // handled there.
        List<String> actions = new ArrayList<String>();
        actions.add("com.pellarel.freeip.getbinddeviceuserlistaction");
        actions.add("com.pellarel.freeip.changeChannelNameaction");
        actions.add("com.pellarel.freeip.getnadevpa");
        actions.add("com.pellarel.freeip.setnadevpa");
        actions.add("com.pellarel.freeip.getsessionsuccess");
        actions.add("com.pellarel.freeip.getchanneldevpa");
        actions.add("com.pellarel.freeip.setchanneldevpa");
        actions.add("com.pellarel.freeip.deldevice");

        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.e(TAG, "getNativeDeviceParamsAction" + action);
        // The result code defaults to -1 when missing. 200 and 0 mean success, 404 failure, and
        // 601 is treated as a system error.
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        intent.getIntExtra(action, -1);
        Bundle bundle;
        // Results other than 200 (0 from DeviceNativeManager), 404 and 601 are ignored. This
        // includes the -1 default used when the result extra is missing.
        if (result == 200 || result == 0) {
            // Bound-user answer: shows the member count, replaces the cloud channel list and
            // redraws the cloud rows, then continues the loading chain with requestDeviceInfo.
            // With no member list, nothing changes.
            if ("com.pellarel.freeip.getbinddeviceuserlistaction".equals(action)) {
                Bundle data = intent.getBundleExtra("responseDatakey");
                if (data != null) {
                    sharedData = (List<MemberBean>) data.getSerializable("responseDatakey");
                    channelOpenCloud = (List<String>) data.getSerializable("responseDatakey2");
                    if (sharedData != null) {


                        mDeviceShare.setText(String.valueOf(sharedData.size()));

                        notifyChannelCloudService();

                        LogUtil.e(TAG, "requestDeviceInfo==1111");
                        requestDeviceInfo();

                    }
                }
            } else if ("com.pellarel.freeip.deldevice".equals(action)) {
                // After a delete, the group list is reloaded and the screen closes.
                GroupManager.getInstance().getGroupDevice(0, 0, 1);
                finish();
            } else if (action.equals("com.pellarel.freeip.getnadevpa")) {
                LogUtil.e(TAG, "getNativeDeviceParamsAction");

                // Any device-info answer stops both the progress dialog and the pull spinner
                // before its content is checked.
                dismissProgressDialog();
                deviceInfoRefresh.setRefreshing(false);
                bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    String getDataInfo = bundle.getString("responseDatakey");
                    if (getDataInfo != null) {
                        deviceData = DeviceNativeInfo.parse(getDataInfo);
                        if (deviceData != null) {
                            LogUtil.e(TAG, "getDataInfo");
                            nvrDeOnList = deviceData.getMotNVRDetOn();
                            // At least two motion flags are needed to treat the answer as this
                            // device; otherwise the old-device block is hidden. A non-smart device
                            // then shows the flag for channelID, while a smart one builds the disk
                            // list and requests channel settings.
                            if (nvrDeOnList != null && nvrDeOnList.size() > 1) {

                                LogUtil.e("DeviceNVRDetailActivitydeviceData", String.valueOf(!deviceData.issmart()));

                                if (!deviceData.issmart()) {
                                    isOldDevice = true;
                                    mOldDeviceLl.setVisibility(View.VISIBLE);
                                    if (nvrDeOnList.get(channelID)) {
                                        mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_you_nor);
                                    } else {
                                        mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                                    }
                                } else {
                                    LogUtil.e(TAG, "newDevice");
                                    isOldDevice = false;
                                    DiskInfoAdapter diskInfoAdapter = new DiskInfoAdapter(mContext, deviceData.getDiskInfoList());
                                    diskInfoList.setAdapter(diskInfoAdapter);
                                    ListViewUtil.setListViewHeightBasedOnChildren(diskInfoList);
                                    // Tapping disk row p asks for the device account and then
                                    // formats that disk through SET_DEVICE_TF_CARD.
                                    diskInfoAdapter.setOnItemClickListener(new DiskInfoAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int p) {
                                            DeviceNVRDetailActivity.this.initCheckDevice(SET_DEVICE_TF_CARD, p);
                                        }
                                    });

                                    requestDeviceChannelInfo();


                                }
                            } else {
                                mOldDeviceLl.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else if (action.equals("com.pellarel.freeip.getsessionsuccess")) {
                LogUtil.e(TAG, "requestDeviceInfo==2222");
                // A new native session restarts the device-info request, which also covers shared
                // devices that skip the bound-user step.
                requestDeviceInfo();
            } else if (action.equals("com.pellarel.freeip.setnadevpa")) {
                bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    jniResponseBean = (JniResponseBean) bundle.getSerializable("responseDatakey");
                    if (jniResponseBean != null) {
                        // A restart answer goes to deviceRestartEnd, which keeps progress showing
                        // until the screen closes. Otherwise only the motion-channel switch
                        // redraws its image from nvrDeOnList. setDeviceTag keeps its value
                        // afterwards.
                        if (jniResponseBean.isReStart()) {
                            deviceRestartEnd();
                        } else {
                            dismissProgressDialog();
                            switch (setDeviceTag) {
                                case SET_MOVE_CHANNEL_SWITCH:
                                    if (nvrDeOnList.get(channelID)) {
                                        mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_you_nor);
                                    } else {
                                        mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                                    }
                                    break;

                            }

                        }

                    }
                }

            } else if (action.equals("com.pellarel.freeip.getchanneldevpa")) {
                dismissProgressDialog();

                bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    jniResponseBean = (JniResponseBean) bundle.getSerializable("responseDatakey");
                    if (jniResponseBean != null) {
                        // Channel answer: the number and name are shown first so they follow
                        // channelID even when the link is down.
                        mDeviceChannel.setText(String.valueOf(channelID + 1));
                        mDeviceChannelName.setText(channelList.get(channelID).getChannel_name());
                        // Link status 0 hides the settings, shows the retry text, sets the service
                        // row from the cloud list, hides cloud service and stops there.
                        if (jniResponseBean.getChannelLinkStatus() == 0) {

                            mOldDeviceLl.setVisibility(View.GONE);
                            mDeviceInfoSet.setVisibility(View.GONE);
                            mChannelLinkError.setVisibility(View.VISIBLE);
                            for (int i = 0; i < channelOpenCloud.size(); i++) {
                                if (channelOpenCloud.get(i).equals(String.valueOf(channelID + 1))) {
                                    mServiceLl.setVisibility(View.VISIBLE);
                                    break;
                                } else {

                                    mServiceLl.setVisibility(View.GONE);
                                }
                            }
                            mCloudServiceLl.setVisibility(View.GONE);
                            return;
                        } else {
                            mChannelLinkError.setVisibility(View.GONE);
                            mOldDeviceLl.setVisibility(View.VISIBLE);
                            // The storage block appears only when the last device-info answer
                            // listed at least one disk.
                            if (deviceData != null && deviceData.getDiskInfoList() != null && deviceData.getDiskInfoList().size() > 0) {
                                mDeviceSaveLl.setVisibility(View.VISIBLE);

                            }
                            mDeviceInfoSet.setVisibility(View.VISIBLE);
                            mAdvanceLl.setVisibility(View.VISIBLE);
                            if (jniResponseBean.isMotswitch()) {
                                mJudgeAlarmSwitchLl.setVisibility(View.VISIBLE);
                                mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_you_nor);
                                notifyMoveData();
                            } else {
                                mJudgeAlarmSwitchLl.setVisibility(View.GONE);
                                mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                            }
                            notifyChannelCloudService();

                            notifyStreamSetting(streamChoose);
                            // A missing or empty smart schedule hides the smart switch and
                            // schedule; otherwise the switch state decides whether the schedule is
                            // shown.
                            if (jniResponseBean.getWeekSmarList() == null || jniResponseBean.getWeekSmarList().size() == 0) {
                                mDeviceSmartSwitchLayout.setVisibility(View.GONE);
                                mJudgeSmartSwitchLl.setVisibility(View.GONE);
                            } else {
                                if (jniResponseBean.isSmartswitch()) {

                                    mJudgeSmartSwitchLl.setVisibility(View.VISIBLE);
                                    mDeviceSmartSwitchImg.setImageResource(R.drawable.icon_you_nor);
                                    notifySmartData();
                                } else {

                                    mJudgeSmartSwitchLl.setVisibility(View.GONE);
                                    mDeviceSmartSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                                }
                            }
                        }
                    }
                }
            } else if (action.equals("com.pellarel.freeip.setchanneldevpa")) {
                dismissProgressDialog();

                bundle = intent.getBundleExtra("responseDatakey");
                if (bundle != null) {
                    jniResponseBean = (JniResponseBean) bundle.getSerializable("responseDatakey");
                    if (jniResponseBean != null) {
                        LogUtil.e("setNativeDevicChanneleParamsAction", jniResponseBean.toString());
                        LogUtil.e("channelIDset", channelID + "");
                        // Set answer: a restart ends through deviceRestartEnd. Otherwise it
                        // redraws the switches, schedules and stream like the get answer, but
                        // leaves the storage, advance and cloud rows as they were.
                        if (jniResponseBean.isReStart()) {
                            deviceRestartEnd();
                            return;
                        }
                        if (jniResponseBean.getChannelLinkStatus() == 0) {
                            mOldDeviceLl.setVisibility(View.GONE);
                            mDeviceInfoSet.setVisibility(View.GONE);
                            mChannelLinkError.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            mChannelLinkError.setVisibility(View.GONE);
                            mOldDeviceLl.setVisibility(View.VISIBLE);
                            mDeviceInfoSet.setVisibility(View.VISIBLE);

                            if (jniResponseBean.isMotswitch()) {
                                mJudgeAlarmSwitchLl.setVisibility(View.VISIBLE);
                                mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_you_nor);
                                notifyMoveData();
                            } else {
                                mJudgeAlarmSwitchLl.setVisibility(View.GONE);
                                mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                            }
                            if (jniResponseBean.isSmartswitch()) {

                                mJudgeSmartSwitchLl.setVisibility(View.VISIBLE);
                                mDeviceSmartSwitchImg.setImageResource(R.drawable.icon_you_nor);
                                notifySmartData();
                            } else {

                                mJudgeSmartSwitchLl.setVisibility(View.GONE);
                                mDeviceSmartSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                            }
                            notifyStreamSetting(streamChoose);

                        }

                    }
                }
            }
        } else if (result == 404) {
            dismissProgressDialog();
            if ("com.pellarel.freeip.getbinddeviceuserlistaction".equals(action)) {
                Bundle data = intent.getBundleExtra("responseDatakey");
                if (data != null) {
                    String fialureMsg = String.valueOf(data.getSerializable("responseDatakey"));
                    ToastUtils.ToastMessage(this, fialureMsg);
                }
            } else if ("com.pellarel.freeip.setnadevpa".equals(action)) {

                // Failed set of the motion list: flips the flag at channelID back, undoing the
                // local change from onClick. For example, true becomes false when sent and returns
                // to true on 404.
                switch (setDeviceTag) {
                    case SET_MOVE_CHANNEL_SWITCH:
                        nvrDeOnList.set(channelID, !nvrDeOnList.get(channelID));
                        if (nvrDeOnList.get(channelID)) {

                            mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_you_nor);
                        } else {
                            mDeviceAlarmSwitchImg.setImageResource(R.drawable.icon_zuo_nor);
                        }
                        break;
                    default:

                        // Other failed device sets still end the screen when the last
                        // jniResponseBean carried a restart flag.
                        if (jniResponseBean.isReStart()) {
                            deviceRestartEnd();
                        }
                        break;
                }
            } else if ("com.pellarel.freeip.deldevice".equals(action)) {
                Bundle data = intent.getBundleExtra("responseDatakey");
                if (data != null) {
                    String fialureMsg = String.valueOf(data.getSerializable("responseDatakey"));
                    ToastUtils.ToastMessage(this, fialureMsg);

                }
            } else if ("com.pellarel.freeip.setchanneldevpa".equals(action)) {
                // A failed channel set leaves the shown values and only reports a link error.
                ToastUtils.ToastMessage(this, getString(R.string.link_device_error));

            } else if ("com.pellarel.freeip.getnadevpa".equals(action)) {


                dismissProgressDialog();
                deviceInfoRefresh.setRefreshing(false);
                Bundle data = intent.getBundleExtra("responseDatakey");
                // The error code comes from the bundle, or -1 without one. Code 402 opens the
                // account dialog in SET_DEVICE_PWD mode so the user can enter new credentials.
                // Codes 401 and 442 drop the native session when deviceData is known.
                int codeError = data == null ? -1 : (Integer) data.getSerializable("responseDatakey");
                if (codeError == 402) {
                    initCheckDevice(SET_DEVICE_PWD, -1);
                } else if (codeError == 401 || codeError == 442) {
                    if (deviceData != null) {
                        NativeMediaPlayer.JniDeleteDevSession(deviceData.getSerialNum());
                    }
                }

            } else {
                // A 404 for any action without its own branch shows a generic system error.
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
            }


        } else if (result == 601) {
            // 601 stops both spinners for every action; only the bound-user and delete actions
            // also show a toast.
            dismissProgressDialog();
            deviceInfoRefresh.setRefreshing(false);
            if ("com.pellarel.freeip.getbinddeviceuserlistaction".equals(action) || "com.pellarel.freeip.deldevice".equals(action)) {
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
            }

        }
    }

}
