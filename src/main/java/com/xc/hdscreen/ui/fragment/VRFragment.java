package com.xc.hdscreen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The VR page (menu tag mainac_vr_manager_fg): the account's VR devices (getVrDeviceAction),
 * loaded when the page shows; a tap plays the device in its live preview (SNLoginActivity).
 */
public class VRFragment extends BaseFragment {
    private static final String VR_DEVICES = "com.pellarel.freeip.getvrdeviceaction";
    private List<EqupInfo> devices = new ArrayList<>();
    private ListView list;
    private TextView empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_page, container, false);
        TitleView title = (TitleView) v.findViewById(R.id.page_title);
        title.setTitle(R.string.menu_vr);
        title.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openMenu();
            }
        });
        empty = (TextView) v.findViewById(R.id.page_empty);
        empty.setText(R.string.video_no_vr);
        list = (ListView) v.findViewById(R.id.page_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Action.startSNLoginActivity(getActivity(), devices.get(position));
            }
        });
        onShow();
        return v;
    }

    @Override
    public void onShow() {
        super.onShow();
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
        if (result == 601) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.intent_or_web));
        }
        devices = result == 200 ? (List<EqupInfo>) intent.getBundleExtra("responseDatakey").getSerializable("responseDatakey")
                : new ArrayList<EqupInfo>();
        List<String> rows = new ArrayList<>();
        for (EqupInfo e : devices) {
            rows.add(e.getDeviceName() + " (" + e.getEqupId() + ")");
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        empty.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
