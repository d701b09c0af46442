/*
 * Lists the account's VR devices as "name (id)" rows and opens the tapped one in SNLoginActivity.
 * Each onShow requests the list and shows a progress dialog. The reply, broadcast on VR_DEVICES,
 * replaces devices and the rows together, so tap positions line up with devices.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The VR page (menu tag mainac_vr_manager_fg): the account's VR devices (getVrDeviceAction),
 * loaded when the page shows; a tap plays the device in its live preview (SNLoginActivity).
 */
public class VRFragment extends ListPageFragment {
    private static final String VR_DEVICES = "com.pellarel.freeip.getvrdeviceaction";
    private List<EqupInfo> devices = new ArrayList<>();

    @Override
    int title() {
        return R.string.menu_vr;
    }

    @Override
    int emptyText() {
        return R.string.video_no_vr;
    }

    @Override
    void tap(int position) {
        Action.startSNLoginActivity(getActivity(), devices.get(position));
    }

    @Override
    public void onShow() {
        super.onShow();
        // Dismissed in action(), which runs for every reply on VR_DEVICES.
        showProgressDialog();
        DeviceControllerManager.getInstance().getVrDeviceAction();
    }

    @Override
    public List<String> getActions() {
        return Collections.singletonList(VR_DEVICES);
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        dismissProgressDialog();
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        // 601 also gets the network message; then, like every result other than 200, it clears the
        // list.
        if (result == 601) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.intent_or_web));
        }
        // Any result other than 200 gives an empty list, so the page shows emptyText.
        devices = result == 200 ? (List<EqupInfo>) intent.getBundleExtra("responseDatakey").getSerializable("responseDatakey")
                : new ArrayList<EqupInfo>();
        List<String> rows = new ArrayList<>();
        for (EqupInfo e : devices) {
            rows.add(e.getDeviceName() + " (" + e.getEqupId() + ")");
        }
        show(rows);
    }
}
