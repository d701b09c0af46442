/*
 * Uses the same load, refresh and broadcast flow as the flat device list, but shows devices as a
 * two-level RecyclerView: each device is a parent row and its cloud channels are its children. A
 * 200 reply is turned into DataTree entries, and a device whose model contains "IPC" gets an empty
 * child list. The one RecyclerAdapter made in initView is reused: each successful reply passes it
 * the new tree with setData and attaches it again. A 404 reply can carry its own message in the
 * bundle, and that message is toasted in place of the generic network text.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.ui.views.secondAryList.RecyclerAdapter;
import com.xc.hdscreen.ui.views.secondAryList.RvDividerItemDecoration;
import com.xc.hdscreen.ui.views.secondAryList.SecondaryListAdapter;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceNvrActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "CloudDeviceNvrActivity";

    private TitleView cloudDeviceTitle;

    private RecyclerView cloudDeviceLv;

    /**
     * Parent/child pairs given to the adapter; a new list is built on every successful reply.
     */
    private List<SecondaryListAdapter.DataTree<CloudDevcieBean, CloudDevcieBean.CloudChannelBean>> cloudDevcieIns;

    private RecyclerAdapter cloudDeviceAdapter;

    private TextView canFresh;

    private RelativeLayout noCloudDevice;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device_nvr);
        initView();
        initRefresh();
        loadCloudDevice();
    }

    private void initView(){
        cloudDeviceTitle = (TitleView) findViewById(R.id.cloud_device_title);
        cloudDeviceTitle.setTitle(R.string.cloud_device);
        cloudDeviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cloudDeviceLv = (RecyclerView) findViewById(R.id.cloud_device_lv);
        canFresh = (TextView) findViewById(R.id.can_fresh);
        noCloudDevice = (RelativeLayout) findViewById(R.id.no_cloud_device);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_swipe_refresh);
        canFresh.setOnClickListener(this);
        canFresh.setEnabled(false);


        // Created once here. action() only calls setData and setAdapter on it, so it must exist
        // before the first reply broadcast arrives.
        cloudDeviceAdapter = new RecyclerAdapter(this);

        cloudDeviceLv.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip a full relayout.
        cloudDeviceLv.setHasFixedSize(true);
        // Draws a divider between vertical rows.
        cloudDeviceLv.addItemDecoration(new RvDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }


    private void loadCloudDevice(){
        DeviceCateManager.getInstance().actionGetAllCloudDeviceList();
    }

    private void initRefresh(){
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the old tree before sending a new request; the reply builds a new list
                // in any case.
                if (cloudDevcieIns != null) {
                    cloudDevcieIns.clear();
                }
                loadCloudDevice();
            }
        });
        // Shows the spinner because the first load starts from onCreate without a pull gesture.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        // Only the retry text is registered here; the failure branches hid the refresh layout, so
        // it is made visible again.
        switch (v.getId()){
            case R.id.can_fresh:
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                loadCloudDevice();
                break;
        }
    }

    @Override
    public List<String> getActions() {
        List<String> datas = new ArrayList<String>();
        // The single broadcast action this screen handles in action().
        datas.add("com.pellarel.freeip.getCloudDeviceList");
        return datas;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.e(TAG,action);
        LogUtil.e(TAG, String.valueOf(intent.getIntExtra("com.pellarel.freeipresultKey", -1)));
        // A missing result extra gives -1 and goes to the default branch.
        switch (intent.getIntExtra("com.pellarel.freeipresultKey", -1)){
            case 200:
                if (action.equals("com.pellarel.freeip.getCloudDeviceList")) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if(bundle != null){
                        LogUtil.e(TAG, "List<CloudDevcieBean>)==" +bundle.getSerializable("responseDatakey"));
                       // The raw device list; each element becomes one DataTree in the loop below.
                       List<CloudDevcieBean> cloudDevcie = (List<CloudDevcieBean>) bundle.getSerializable("responseDatakey");
                        cloudDevcieIns = new ArrayList<>();
                       // IPC devices have no channel level; other devices list their channels
                       for (int i = 0; i < cloudDevcie.size(); i++) {
                           if (cloudDevcie.get(i).getDevice_model().contains("IPC")) {
                               List<CloudDevcieBean.CloudChannelBean> list = new ArrayList<>();
                               // Each IPC device gets its own new empty list, so it has no child
                               // rows.
                               cloudDevcieIns.add(new SecondaryListAdapter.DataTree(cloudDevcie.get(i), list));
                           }else{
                               // Children are taken straight from the bean's channel list.
                               cloudDevcieIns.add(new SecondaryListAdapter.DataTree(cloudDevcie.get(i), cloudDevcie.get(i).getCloudChannelList()));
                           }
                       }

                        LogUtil.e(TAG, "List<CloudDevcieBean>)==" +bundle.getSerializable("responseDatakey"));

                        // cloudDevcieIns was just set to a new list, so it is never null here. An
                        // empty tree prints as "[]" and shows the "no device" panel with retry
                        // disabled.
                        if (cloudDevcieIns != null && cloudDevcieIns.toString().length() > 3) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            noCloudDevice.setVisibility(View.GONE);
                            // setData runs before setAdapter, so the adapter already holds the
                            // tree when the RecyclerView first asks it for rows.
                            cloudDeviceAdapter.setData(cloudDevcieIns);
                            cloudDeviceLv.setAdapter(cloudDeviceAdapter);
                        }else {
                            refreshLayout.setVisibility(View.GONE);
                            noCloudDevice.setVisibility(View.VISIBLE);
                            canFresh.setText(R.string.none_device_open_cloud);
                            canFresh.setEnabled(false);
                        }
                    }

                    // Runs for every 200 list reply, even one without a bundle, so the spinner
                    // always stops.
                    refreshLayout.setRefreshing(false);
                }
                break;

            case 404:

                if (action.equals("com.pellarel.freeip.getCloudDeviceList")) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if(bundle != null){
                        // String.valueOf turns a missing entry into the text "null" instead of
                        // throwing, so the toast shows "null" in that case.
                        String fialureMsg = String.valueOf( bundle.getSerializable("responseDatakey"));
                        ToastUtils.ToastMessage(this, fialureMsg);

                    }else {
                        ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));


                    }
                    // The 404 and default branches both enable the retry text; the empty-list case
                    // keeps it disabled.
                    refreshLayout.setVisibility(View.GONE);
                    noCloudDevice.setVisibility(View.VISIBLE);
                    canFresh.setText(R.string.get_device_failure_can_refresh);
                    canFresh.setEnabled(true);
                    refreshLayout.setRefreshing(false);

                }

                break;

            // Catches every other code, including -1 from a missing extra, whatever the action.
            default:
                ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
                refreshLayout.setVisibility(View.GONE);
                noCloudDevice.setVisibility(View.VISIBLE);
                canFresh.setText(R.string.get_device_failure_can_refresh);
                canFresh.setEnabled(true);
                refreshLayout.setRefreshing(false);
                break;
        }
    }
}
