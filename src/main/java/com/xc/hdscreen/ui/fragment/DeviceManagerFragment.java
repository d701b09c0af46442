/*
 * Lists the devices GroupManager holds, with name, id and online status, and opens a details page
 * for the device that is tapped. The list starts from a copy of GroupManager's current devices; a
 * reload is then requested on create and each time the page shows. The reply arrives as a
 * broadcast on the action from getActions, and action() replaces the list's contents with it. The
 * device type decides which details activity opens.
 */
package com.xc.hdscreen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.ui.activity.DeviceNVRDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device manager page: the account's devices as GroupManager loads them (name, id, online).
 * A tap opens the settings of an IPC or of a multi-channel recorder.
 */
public class DeviceManagerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ArrayAdapter<EqupInfo> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.device_list_layout, container, false);
        ListPageFragment.menuTitle(this, root, R.id.title, R.string.menu_device);
        // Resource id 0 is passed because getView inflates device_item itself; the copy lets
        // adapter.clear and addAll change only this list.
        adapter = new ArrayAdapter<EqupInfo>(getActivity(), 0, new ArrayList<>(GroupManager.getInstance().getDevices())) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.device_item, parent, false);
                }
                EqupInfo e = getItem(position);
                ((TextView) view.findViewById(R.id.device_name)).setText(e.getDeviceName());
                ((TextView) view.findViewById(R.id.device_id)).setText(e.getEqupId());
                ((TextView) view.findViewById(R.id.device_status)).setText(
                        "1".equals(e.getIfOnLine()) ? R.string.device_online : R.string.device_offline);
                return view;
            }
        };
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The same request that onShow makes; its result arrives later through action().
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
        return root;
    }

    @Override
    public void onShow() {
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EqupInfo e = adapter.getItem(position);
        // Only type "IPC" goes to DeviceDetailsActivity; every other type, null included, opens
        // the recorder page with the device wrapped as the "node" extra.
        if ("IPC".equals(e.getDeviceType())) {
            DeviceDetailsActivity.startDeviceDetailsActivity(getActivity(), new Node(e));
        } else {
            startActivity(new Intent(getActivity(), DeviceNVRDetailActivity.class).putExtra("node", new Node(e)));
        }
    }

    @Override
    public List<String> getActions() {
        return Collections.singletonList("com.pellarel.freeip.getalldeviceaction");
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        Bundle bundle = intent.getBundleExtra("responseDatakey");
        // Cleared first, so a reply without a bundle leaves an empty list rather than stale rows.
        adapter.clear();
        if (bundle != null) {
            // The list is stored in the bundle under the same key the bundle itself came under.
            adapter.addAll((List<EqupInfo>) bundle.getSerializable("responseDatakey"));
        }
    }
}
