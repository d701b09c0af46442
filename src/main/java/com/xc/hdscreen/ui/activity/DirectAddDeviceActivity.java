/*
 * Lets the user add a device record or edit an existing one, with name, address, port, user name,
 * password, channel count and a type of IPC, DVR or NVR. The intent's "type" extra picks the mode
 * and its "content" extra carries the record to edit. onCreate reads both through initView,
 * selects a type with chooseType and fills the fields. Saving runs validate, which either builds a
 * new record with a random UUID and inserts it through DAO, unless the same address and port are
 * already stored, or writes the changes back into the passed record. The title's right text
 * deletes the passed record by its uuid.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.net.HttpInferaceFactory;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class DirectAddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TitleView directAddDeviceTitle;
    private EditText deviceName;
    private EditText deviceAddress;
    private EditText deviceRtsp;
    private EditText deviceUsername;
    private EditText devicePsw;
    private EditText deviceChannelNumber;
    private TextView saveBtn;
    private TextView addIpc;
    private TextView addDvr;
    private TextView addXvr;
    /**
     * Channel count written into the record on save. Both save branches replace it with the parsed
     * field value, so the default of 4 lasts only until a save.
     */
    private int selectedChannel = 4;//默认选择四通道
    /**
     * Type string "IPC", "DVR" or "NVR", set by chooseType (and from the stored record when
     * editing). The channel watcher caps input by it and the save stores it.
     */
    private String deviceType;

    /**
     * Mode from the "type" extra: NormalEnter for adding, EditDevice for editing, -1 when the
     * extra is missing. validate treats every value other than EditDevice as adding.
     */
    private int enterType = -1;
    /**
     * Record passed in the "content" extra. It fills the fields when editing, and an edit save
     * changes it in place and passes it to DAO.updateDevice.
     */
    private RtspDeviceInfo changeInfo;
    private DAO dao;
    /**
     * Fresh record built by each save in adding mode.
     */
    private RtspDeviceInfo info;
    private Context context;

    /**
     * Values of the "type" intent extra.
     */
    public static final int EditDevice = 2;
    public static final int NormalEnter = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_add_device);
        context = this;
        dao = new DAO(this);
        // initView must run first: it reads enterType and changeInfo from the intent and binds
        // every view used below.
        initView();
        // Adding always starts as IPC. Any other mode fills fields only when a record was passed;
        // otherwise the fields stay empty and no type is chosen.
        if (enterType == NormalEnter)//添加直连设备
            chooseType(1);//默认是IPC
        else if (changeInfo != null) {
            // Both branches pick the type button from the stored type, falling back to NVR for
            // anything that is neither IPC nor DVR.
            if ("0".equals(changeInfo.getUuid())) {//不显示地址和端口
                if ("IPC".equals(changeInfo.getDeviceType()))
                    chooseType(1);
                else if (changeInfo.getDeviceType().equals("DVR"))
                    chooseType(2);
                else
                    chooseType(3);
                // Field text is set after chooseType, so the stored channel count replaces the
                // default that chooseType wrote.
                deviceName.setText(changeInfo.getDeviceName());
                deviceChannelNumber.setText(String.valueOf(changeInfo.getDeviceChannels()));
                deviceUsername.setText(changeInfo.getUserName());
                devicePsw.setText(changeInfo.getUserPwd());
                // Hidden, but still filled: the save checks and stores them.
                deviceAddress.setText(changeInfo.getDeviceIp());
                deviceRtsp.setText(String.valueOf(changeInfo.getDevicePort()));
                deviceAddress.setVisibility(View.GONE);
                deviceRtsp.setVisibility(View.GONE);
            } else {//直连设备的修改
                if ("IPC".equals(changeInfo.getDeviceType()))
                    chooseType(1);
                else if ("DVR".equals(changeInfo.getDeviceType()))
                    chooseType(2);
                else
                    chooseType(3);
                deviceChannelNumber.setText(String.valueOf(changeInfo.getDeviceChannels()));
                deviceAddress.setText(changeInfo.getDeviceIp());
                deviceName.setText(changeInfo.getDeviceName());
                deviceRtsp.setText(String.valueOf(changeInfo.getDevicePort()));
                deviceType = changeInfo.getDeviceType();
                deviceUsername.setText(changeInfo.getUserName());
                devicePsw.setText(changeInfo.getUserPwd());
            }
        }
    }

    /**
     * Reads the mode and record from the intent, binds every view, sets the title for adding or
     * editing and wires the listeners. onCreate depends on all of this being done before it
     * chooses a type.
     */
    private void initView() {
        Intent i = getIntent();
        enterType = i.getIntExtra("type", -1);
        changeInfo = (RtspDeviceInfo) i.getSerializableExtra("content");
        directAddDeviceTitle = (TitleView) findViewById(R.id.direct_add_device_title);
        // Only the edit title gets the delete text on the right.
        if (enterType == NormalEnter)
            directAddDeviceTitle.setTitle(R.string.add_direct_device);
        else {
            directAddDeviceTitle.setTitle(R.string.change_info);
            directAddDeviceTitle.setTitleRightText(R.string.delete);
        }
        directAddDeviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        directAddDeviceTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored record with the passed uuid, then closes the screen whether
                // or not a record was passed.
                if (changeInfo != null && dao != null) {
                    dao.deleteDevice(changeInfo.getUuid());
                } else {
                    finish();
                }
                finish();
            }
        });
        deviceName = (EditText) findViewById(R.id.device_name);
        deviceAddress = (EditText) findViewById(R.id.device_address);
        deviceRtsp = (EditText) findViewById(R.id.device_rtsp);
        deviceUsername = (EditText) findViewById(R.id.device_username);
        devicePsw = (EditText) findViewById(R.id.device_psw);
        deviceChannelNumber = (EditText) findViewById(R.id.device_channel_number);
        saveBtn = (TextView) findViewById(R.id.save_btn);
        addIpc = (TextView) findViewById(R.id.add_ipc);
        addDvr = (TextView) findViewById(R.id.add_dvr);
        addXvr = (TextView) findViewById(R.id.add_xvr);
        // Caps the channel count by type as it is typed or set. More than 32 for DVR or more than
        // 64 for NVR clears the field and shows the limit; IPC has no cap here. For example, 40 is
        // cleared under DVR but kept under NVR.
        deviceChannelNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString().trim();
                // An empty field is left alone; validate rejects it on save.
                if (!s.equals("")) {
                    int count;
                    try {
                        count = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        // past the int range (or no number): past either cap
                        count = Integer.MAX_VALUE;
                    }
                    // chooseType assigns deviceType before writing the channel text, so its own
                    // text changes always see the new type. With no type at all, the screen
                    // closes.
                    if (deviceType == null) {
                        finish();
                    } else if (deviceType.equals("DVR")) {
                        if (count > 32) {
                            deviceChannelNumber.setText("");
                            ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 32));
                        }
                    } else if (deviceType.equals("NVR")) {
                        if (count > 64) {
                            deviceChannelNumber.setText("");
                            ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 64));
                        }
                    }
                }
            }
        });
        addDvr.setOnClickListener(this);
        addIpc.setOnClickListener(this);
        addXvr.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Type buttons act only while adding; when editing, the type stays the one loaded from the
        // record. Save runs validate.
        switch (v.getId()) {
            case R.id.add_ipc:
                if (enterType == NormalEnter)
                    chooseType(1);
                break;
            case R.id.add_dvr:
                if (enterType == NormalEnter)
                    chooseType(2);
                break;
            case R.id.add_xvr:
                if (enterType == NormalEnter)
                    chooseType(3);
                break;
            case R.id.save_btn:
                validate();
                break;
            default:
                break;
        }
    }

    /**
     * Marks one of the three type buttons as selected and sets the type, channel field and port
     * hint to match. 1 is IPC with a fixed channel count of 1 that cannot be focused by touch; 2
     * is DVR and 3 is NVR, both editable and defaulting to 4 channels. Any other value changes
     * nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void chooseType(int state) {
        switch (state) {
            case 1:
                // deviceType is assigned before the channel text is set, so the watcher checks the
                // new type's cap.
                deviceType = "IPC";
                addDvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setTextColor(getResources().getColor(R.color.white));
                addXvr.setTextColor(getResources().getColor(R.color.find_text));
                // The selected button loses its background and turns white; the others get the
                // find_text color and their segment backgrounds. setBackground needs API level 16,
                // which is why this method carries the annotation.
                addIpc.setBackground(null);
                addDvr.setBackgroundResource(R.color.picture_bg);
                addXvr.setBackgroundResource(R.drawable.dirvice_right);
                deviceChannelNumber.setFocusableInTouchMode(false);
                // Setting the text fires the channel watcher; IPC has no cap there.
                deviceChannelNumber.setText("1");
                deviceRtsp.setHint(R.string.hint_rtsp);
                break;
            case 2:
                deviceType = "DVR";
                addDvr.setTextColor(getResources().getColor(R.color.white));
                addIpc.setTextColor(getResources().getColor(R.color.find_text));
                addXvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setBackgroundResource(R.drawable.dirvice_left);
                addDvr.setBackground(null);
                addXvr.setBackgroundResource(R.drawable.dirvice_right);
                deviceChannelNumber.setFocusableInTouchMode(true);
                deviceRtsp.setHint(R.string.hint_server);
                // 4 is within the DVR cap of 32, so the watcher keeps it.
                deviceChannelNumber.setText("4");
                break;
            case 3:
                deviceType = "NVR";
                addDvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setTextColor(getResources().getColor(R.color.find_text));
                addXvr.setTextColor(getResources().getColor(R.color.white));
                addIpc.setBackgroundResource(R.drawable.dirvice_left);
                addDvr.setBackgroundResource(R.color.picture_bg);
                addXvr.setBackground(null);
                deviceChannelNumber.setFocusableInTouchMode(true);
                deviceRtsp.setHint(R.string.hint_rtsp);
                deviceChannelNumber.setText("4");
                break;
        }
    }

    /**
     * Posts the device id to the device-info endpoint and reports through the listener. A JSON
     * code of 0 calls success(), and any other code calls error with that code and the response's
     * msg. A body that is not JSON, or a failed request, calls error(-1, "").
     */
    private void getDeviceInfoByDid(final String deviceId, final RequestListener requestListener) {
        String url = "http://device-api.example/ys_new/index.php?r=as/account/getDeviceInfoByDid ";
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        HttpInferaceFactory.getPostResponse(url, params, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String content) {
                try {
                    JSONObject jobject = new JSONObject(content);
                    // optInt returns 0 when "code" is missing, so a JSON object without it counts
                    // as success.
                    int code = jobject.optInt("code");
                    if (code == 0) {
                        if (requestListener != null) {
                            requestListener.success();
                        }
                    } else {
                        String msg = jobject.optString("msg");
                        if (requestListener != null) {
                            requestListener.error(code, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestListener != null)
                        requestListener.error(-1, "");
                }
            }

            @Override
            public void responseError(int error) {
                if (requestListener != null)
                    requestListener.error(-1, "");
            }
        });
    }

    /**
     * Result callbacks for getDeviceInfoByDid; a null listener is allowed and skipped.
     */
    public interface RequestListener {
        void success();

        void error(int code, String msg);
    }

    /**
     * Checks the fields in order and stops at the first empty one with a toast: name, address and
     * port share one message, and channel count has its own. User name and password may be empty.
     * It then either inserts a new record or updates the passed one, and closes the screen unless
     * the insert finds a duplicate.
     */
    private void validate() {
        String name = deviceName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.ToastMessage(this, getString(R.string.rtspInputError));
            return;
        }

        String address = deviceAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.ToastMessage(this, getString(R.string.rtspInputError));
            return;
        }
        String rtsp = deviceRtsp.getText().toString().trim();
        if (TextUtils.isEmpty(rtsp)) {
            ToastUtils.ToastMessage(this, getString(R.string.rtspInputError));
            return;
        }
        String username = deviceUsername.getText().toString().trim();
        String psw = devicePsw.getText().toString().trim();
        String number = deviceChannelNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtils.ToastMessage(this, getString(R.string.rtspChann));
            return;
        }
        info = new RtspDeviceInfo();
        // Any mode other than EditDevice, including a missing extra, inserts a new record.
        if (enterType != EditDevice) {
            UUID uuid = UUID.randomUUID();
            info.setUuid(uuid.toString());
            if (number.equals("")) {
                selectedChannel = 1;
            } else {
                try {
                    // A channel text that is not an int, such as "abc", falls back to 1.
                    selectedChannel = Integer.parseInt(number);
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedChannel = 1;
                }
            }
            info.setDeviceChannels(selectedChannel);
            info.setDeviceIp(address);
            LogUtil.e("deviceNmae", name);
            info.setDeviceName(name);
            if (rtsp.equals("")) {
                info.setDevicePort(0);
            } else {
                try {
                    // A port that does not parse, such as "554x", is stored as 0, and the
                    // duplicate check below then looks up that 0.
                    info.setDevicePort(Integer.parseInt(rtsp));
                } catch (Exception e) {
                    e.printStackTrace();
                    info.setDevicePort(0);
                }
            }
            // A record with the same address and port blocks the insert, and the screen stays open
            // so the user can change them.
            boolean exist = dao.ifDeviceExist(address, info.getDevicePort());
            if (exist) {
                Toast.makeText(this, R.string.devicehasbind, Toast.LENGTH_SHORT).show();
            } else {
                // Type and credentials are set only once the record is known to be new.
                info.setDeviceType(deviceType);
                info.setUserName(username);
                info.setUserPwd(psw);
                dao.addDevice(info);
                finish();
            }
        } else {
            // Editing updates the passed record in place without a duplicate check, so it keeps
            // its uuid; it also takes the current deviceType.
            if (number.equals("")) {
                selectedChannel = 1;
            } else {
                try {
                    selectedChannel = Integer.parseInt(number);
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedChannel = 1;
                }
            }
            changeInfo.setDeviceChannels(selectedChannel);
            changeInfo.setDeviceIp(address);
            LogUtil.e("deviceNmae", name);
            changeInfo.setDeviceName(name);
            if (rtsp.equals("")) {
                changeInfo.setDevicePort(0);
            } else {
                try {
                    changeInfo.setDevicePort(Integer.parseInt(rtsp));
                } catch (Exception e) {
                    e.printStackTrace();
                    changeInfo.setDevicePort(0);
                }
            }
            changeInfo.setDeviceType(deviceType);
            changeInfo.setUserName(username);
            changeInfo.setUserPwd(psw);
            dao.updateDevice(changeInfo);
            ToastUtils.ToastMessage(this, getString(R.string.change_info_success));
            finish();
        }
    }
}
