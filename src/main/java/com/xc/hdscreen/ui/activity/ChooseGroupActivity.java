/*
 * Two steps share one action handler. Creating the screen loads the groups, and tapping a group
 * asks for the device to be moved into it. Both replies arrive through action and are told apart
 * by their action string. A progress dialog is shown before each request and dismissed on any
 * reply, success or not. groups and the adapter rows are filled in the same order, so a tapped
 * position indexes groups directly.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the account's device groups; a tap moves the device (extra "deviceid") into that group and
 * returns the group's name as the String extra "change_group_only".
 */
public class ChooseGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<CateItem> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The tapped group is saved before the move request so that the reply handler can return its
     * name.
     */
    private CateItem chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_layout);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.choose_group);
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
        showProgressDialog();
        DeviceCateManager.getInstance().actionGetFenzuAction();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid for groups because the adapter rows were added in the same order
        // as groups.
        chosen = groups.get(position);
        showProgressDialog();
        DeviceCateManager.getInstance().actionChangeDeviceCateAction(getIntent().getStringExtra("deviceid"), chosen.getCateId());
    }

    @Override
    public List<String> getActions() {
        return Arrays.asList("com.pellarel.freeip.getfenzuaction", "com.pellarel.freeip.cahngedeviceaction");
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        dismissProgressDialog();
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        // On any result other than 200, a toast is shown and the screen stays open: 401 shows
        // operateFaile, and every other code shows system_error.
        if (result != 200) {
            ToastUtils.ToastMessage(this, getString(result == 401 ? R.string.operateFaile : R.string.system_error));
        } else if ("com.pellarel.freeip.getfenzuaction".equals(action)) {
            // The list of groups is replaced as a whole, then the adapter rows are rebuilt from it
            // in order.
            groups = (List<CateItem>) intent.getBundleExtra("responseDatakey").getSerializable("responseDatakey");
            adapter.clear();
            for (CateItem c : groups) {
                adapter.add(c.cateName);
            }
        } else {
            // Any 200 reply that is not the groups reply is the move reply, and chosen was set by
            // the tap that sent it.
            setResult(RESULT_OK, new Intent().putExtra("change_group_only", chosen.cateName));
            finish();
        }
    }
}
