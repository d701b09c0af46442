/*
 * Shows the devices kept in the local DAO as two-line rows, the name over a formatted line of
 * type, address, port and channels, with an empty view when there are none. The list is read again
 * and the adapter rebuilt in every onResume, so devices added or edited in DirectAddDeviceActivity
 * appear on return. devices is replaced at each resume and is the list that row taps index into,
 * so it must stay in the same order as the rows.
 */
package com.xc.hdscreen.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.db.DAO;
import com.xc.hdscreen.ui.activity.DirectAddDeviceActivity;
import com.xc.hdscreen.ui.views.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The direct devices page (menu tag mainac_direct_manager_fg): the devices stored in DAO. The
 * title's + adds one, a tap on a row edits or deletes it; both go through DirectAddDeviceActivity.
 */
public class DirectDeviceFragment extends BaseFragment {
    private DAO dao;
    private ListView listView;
    /**
     * Must hold the same order as the adapter rows, since a tap's position picks the device to
     * edit from it.
     */
    private List<RtspDeviceInfo> devices = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_direct_device, container, false);
        // Created here, before the first onResume reads from it.
        dao = new DAO(getActivity());
        ListPageFragment.menuTitle(this, view, R.id.direct_title, R.string.menu_direct);
        TitleView title = (TitleView) view.findViewById(R.id.direct_title);
        title.setRightImg(R.drawable.icon_add_3x);
        title.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No device is passed, since there is nothing to edit when adding.
                Action.startDirectAddDeviceActivity(getActivity(), DirectAddDeviceActivity.NormalEnter, null);
            }
        });
        listView = (ListView) view.findViewById(R.id.direct_list);
        listView.setEmptyView(view.findViewById(R.id.direct_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Action.startDirectAddDeviceActivity(getActivity(), DirectAddDeviceActivity.EditDevice, devices.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, not once in onCreateView, so changes made in the add or edit
        // screen show when that screen closes.
        devices = dao.getAllDevices();
        List<Map<String, String>> rows = new ArrayList<>();
        for (RtspDeviceInfo d : devices) {
            Map<String, String> row = new HashMap<>();
            row.put("name", d.getDeviceName());
            // direct_row is a format string that takes type, ip, port and channels in that order.
            row.put("info", getString(R.string.direct_row, d.getDeviceType(), d.getDeviceIp(), d.getDevicePort(), d.getDeviceChannels()));
            rows.add(row);
        }
        // A new adapter each time; the keys name and info map to text1 and text2 of the two-line
        // layout.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
