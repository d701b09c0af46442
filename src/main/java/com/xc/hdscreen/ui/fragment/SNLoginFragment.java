/*
 * Collects a device id, user and password, asks DeviceControllerManager whether the device exists,
 * and on a positive broadcast reply starts SNLoginActivity with an EqupInfo built from the fields.
 * login() checks the fields in order and shows a progress dialog before sending the request;
 * action() closes the dialog for every reply on CHECK_DEVICE. The fields are read again when the
 * reply arrives, so edits made while waiting are what the next screen gets.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.Collections;
import java.util.List;

/**
 * The serial-number login page (menu tag mainac_snlofin_manager_fg): a device's serial number and
 * its local user and password. When the server knows the device (checkDevice), SNLoginActivity
 * plays it with that login.
 */
public class SNLoginFragment extends BaseFragment {
    private static final String CHECK_DEVICE = "com.pellarel.freeip.actionCheckDevice";
    private EditText deviceId;
    private EditText user;
    private EditText password;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sn_login, container, false);
        ListPageFragment.menuTitle(this, v, R.id.sn_title, R.string.menu_serial);
        deviceId = (EditText) v.findViewById(R.id.sn_device_id);
        user = (EditText) v.findViewById(R.id.sn_user);
        password = (EditText) v.findViewById(R.id.sn_password);
        v.findViewById(R.id.sn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return v;
    }

    private void login() {
        // The first field that is empty after trimming picks the message, checking id, then user,
        // then password; 0 means all are filled. E.g. id "  " with an empty user shows only
        // video_sn_id_empty.
        int empty = TextUtils.isEmpty(deviceId.getText().toString().trim()) ? R.string.video_sn_id_empty
                : TextUtils.isEmpty(user.getText().toString().trim()) ? R.string.account_is_null
                : TextUtils.isEmpty(password.getText().toString().trim()) ? R.string.password_is_null : 0;
        if (empty != 0) {
            ToastUtils.ToastMessage(getActivity(), getString(empty));
            return;
        }
        showProgressDialog();
        // Only the id is sent; user and password stay in the fields until the reply arrives.
        DeviceControllerManager.getInstance().checkDevice(deviceId.getText().toString().trim());
    }

    @Override
    public List<String> getActions() {
        return Collections.singletonList(CHECK_DEVICE);
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        dismissProgressDialog();
        Bundle b = intent.getBundleExtra("responseDatakey");
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        // A 200 result and a true flag in the bundle are both needed to go on.
        if (result == 200 && b.getBoolean("responseDatakey")) {
            EqupInfo info = new EqupInfo();
            info.setEqupId(deviceId.getText().toString().trim());
            // The id also serves as the display name.
            info.setDeviceName(info.getEqupId());
            info.setLocalUser(user.getText().toString().trim());
            info.setLocalPwd(password.getText().toString().trim());
            Action.startSNLoginActivity(getActivity(), info);
        } else {
            // 200 with a false flag means the server does not know the device; 401 shows the
            // server's own text from the bundle; any other result, including a missing one (-1),
            // shows the network message.
            ToastUtils.ToastMessage(getActivity(), result == 200 ? getString(R.string.video_sn_unknown)
                    : result == 401 ? b.getString("responseDatakey") : getString(R.string.intent_or_web));
        }
    }
}
