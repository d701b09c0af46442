/*
 * Lists the users a device is shared with and lets the user stop sharing it with one of them. load
 * requests the list, and the reply fills members and the adapter rows in the same order. A tap
 * asks for confirmation and then sends the removal through bindSharedDevice. A successful removal
 * reply calls load again instead of editing the list in place, so the screen always shows the
 * server's view.
 */
package com.xc.hdscreen.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The users a device (extra "equpInfo") is shared with; a tap, once confirmed, stops sharing it
 * with that user.
 */
public class DeviceUseMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EqupInfo info;
    private List<MemberBean> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // info is read first because load, called at the end of onCreate, needs its id.
        info = (EqupInfo) getIntent().getSerializableExtra("equpInfo");
        setContentView(R.layout.device_list_layout);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.members);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        load();
    }

    private void load() {
        showProgressDialog();
        DeviceControllerManager.getInstance().getBindDeviceUserList(info.getEqupId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // member is final so the dialog's listener can use it. It is captured when the tap
        // happens, before any reload can change members.
        final MemberBean member = members.get(position);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.remove_member, member.getUser_name()))
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        // The progress dialog is shown before the request, and action dismisses it
                        // on whichever reply comes back.
                        DeviceControllerManager.getInstance().bindSharedDevice(info.getEqupId(), member.getUser_id());
                    }
                })
                .setNegativeButton(R.string.negative, null)
                .show();
    }

    @Override
    public List<String> getActions() {
        return Arrays.asList("com.pellarel.freeip.getbinddeviceuserlistaction",
                "com.pellarel.freeip.canclebinddevicebyuseraction");
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        dismissProgressDialog();
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        Bundle bundle = intent.getBundleExtra("responseDatakey");
        // After a successful removal the list is loaded again, which shows the progress dialog
        // again until the list reply arrives.
        if (result == 200 && "com.pellarel.freeip.canclebinddevicebyuseraction".equals(action)) {
            load();
        } else if (result == 200) {
            // Any other 200 reply is the list reply. members is replaced, then the rows are
            // rebuilt in the same order so that tap positions still match.
            members = (List<MemberBean>) bundle.getSerializable("responseDatakey");
            adapter.clear();
            for (MemberBean m : members) {
                adapter.add(m.getUser_name());
            }
        } else if (bundle != null) {
            // On failure, the payload in the bundle is shown as text through String.valueOf, so a
            // missing payload shows "null".
            ToastUtils.ToastMessage(this, String.valueOf(bundle.getSerializable("responseDatakey")));
        } else {
            // When a failure carries no bundle at all, the generic system_error text is shown
            // instead.
            ToastUtils.ToastMessage(this, getString(R.string.system_error));
        }
    }
}
