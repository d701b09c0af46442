/*
 * Shows the account's devices, one row per channel, with multiple choice. It first renders
 * GroupManager's cached list, then asks for a fresh one. BaseActivity routes each broadcast named
 * in getActions to action, which renders the fresh list. items and the adapter's rows are built
 * together, position by position, so the checked positions in the ListView map straight onto items
 * when Finish is tapped.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.ChannelInfoEntity;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.views.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device chooser a video pane's "+" opens: the account's devices, one row per channel, any
 * number checked. Finish returns RESULT_OK with the Bundle extra "devices" holding the
 * ArrayList of ChooseItem (device, channel in playerId) under "devices".
 */
public class ChooseDeviceActivity extends BaseActivity {
    private static final String ALL_DEVICES = "com.pellarel.freeip.getalldeviceaction";
    /**
     * items[i] is the entry behind list row i. show rebuilds the two together so the positions
     * stay aligned.
     */
    private final ArrayList<ChooseItem> items = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        TitleView title = (TitleView) findViewById(R.id.choose_title);
        title.setTitle(R.string.video_choose_title);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitleRightText(R.string.finish);
        title.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ChooseItem> chosen = new ArrayList<>();
                // getCheckedItemPositions works here only because the ListView uses
                // CHOICE_MODE_MULTIPLE.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < items.size(); i++) {
                    // SparseBooleanArray.get gives false for positions never touched, so rows that
                    // were not checked are skipped.
                    if (checked.get(i)) {
                        chosen.add(items.get(i));
                    }
                }
                Bundle b = new Bundle();
                b.putSerializable("devices", chosen);
                setResult(RESULT_OK, new Intent().putExtra("devices", b));
                finish();
            }
        });
        list = (ListView) findViewById(R.id.choose_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Showing the cached list first means the screen is not empty while the fresh request
        // runs.
        show(GroupManager.getInstance().getDevices());
        // The fresh list arrives later in action, which renders it again with show.
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
    }

    private void show(List<EqupInfo> devices) {
        items.clear();
        List<String> rows = new ArrayList<>();
        for (EqupInfo e : devices) {
            // A device with no channels gets one made-up channel, number 1 with an empty name, so
            // it still has a row that can be chosen.
            List<ChannelInfoEntity> channels = e.getInfoEntitys().isEmpty()
                    ? Collections.singletonList(new ChannelInfoEntity(1, "")) : e.getInfoEntitys();
            for (ChannelInfoEntity c : channels) {
                ChooseItem item = new ChooseItem();
                item.setInfo(e);
                item.setPlayerId(c.getChannel());
                items.add(item);
                // The channel name is added only when a device has more than one channel, and the
                // offline tag is added unless getIfOnLine is "1". Example: device "Gate" with
                // channels "Front" and "Back", not online, gives "Gate - Front (…)", where the
                // parentheses hold the device_offline text.
                rows.add(e.getDeviceName() + (channels.size() > 1 ? " - " + c.getChannel_name() : "")
                        + ("1".equals(e.getIfOnLine()) ? "" : " (" + getString(R.string.device_offline) + ")"));
            }
        }
        // The choices are cleared because old checked positions would otherwise point at different
        // items in the new list.
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
    }

    @Override
    public List<String> getActions() {
        return Collections.singletonList(ALL_DEVICES);
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        Bundle b = intent.getBundleExtra("responseDatakey");
        // Only a 200 result that carries a bundle re-renders. Any other reply leaves the current
        // rows as they are.
        if (intent.getIntExtra("com.pellarel.freeipresultKey", -1) == 200 && b != null) {
            show((List<EqupInfo>) b.getSerializable("responseDatakey"));
        }
    }
}
