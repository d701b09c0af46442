/*
 * Shows the account's cloud devices as a flat list, with pull-to-refresh and a panel for the empty
 * or failed case. onCreate looks up the views, shows the refresh spinner and asks
 * DeviceCateManager for the list. The reply arrives later as a broadcast, which action() handles
 * by showing either the list inside the SwipeRefreshLayout or the noCloudDevice panel. The
 * canFresh text in that panel also works as a retry button, enabled only by the failure branches.
 * setRefreshing(false) is called only inside action(), so the spinner keeps turning until a reply
 * broadcast arrives.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.ui.adapter.CloudDeviceAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "CloudDeviceActivity";

    private TitleView cloudDeviceTitle;

    private ListView cloudDeviceLv;

    /**
     * Holds the list from the latest reply; each reply assigns a new object here instead of
     * filling the old one.
     */
    private List<CloudDevcieBean> cloudDevcieIns;

    private CloudDeviceAdapter cloudDeviceAdapter;

    private TextView canFresh;

    private RelativeLayout noCloudDevice;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device);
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
        cloudDeviceLv = (ListView) findViewById(R.id.cloud_device_lv);
        canFresh = (TextView) findViewById(R.id.can_fresh);
        noCloudDevice = (RelativeLayout) findViewById(R.id.no_cloud_device);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_swipe_refresh);
        canFresh.setOnClickListener(this);
        // Starts disabled, so tapping the panel text does nothing until a failure reply enables
        // it.
        canFresh.setEnabled(false);
    }


    private void loadCloudDevice(){
        DeviceCateManager.getInstance().actionGetAllCloudDeviceList();
    }

    private void initRefresh(){
        // Sets the spinner's resting position to 24dp, converted to pixels for this screen's
        // density; setRefreshing(true) shows the spinner there.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cloudDevcieIns != null) {
                    cloudDevcieIns.clear();
                }
                loadCloudDevice();
            }
        });
        // Shows the spinner at once because onCreate sends the first load without any pull
        // gesture.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        // Only the retry text uses this listener; the refresh layout is made visible again because
        // the failure branches hid it.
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
        // Lists the single broadcast action this screen reacts to; action() receives the matching
        // broadcasts.
        List<String> datas = new ArrayList<String>();
        datas.add("com.pellarel.freeip.getCloudDeviceList");
        return datas;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.e(TAG,action);
        LogUtil.e(TAG, String.valueOf(intent.getIntExtra("com.pellarel.freeipresultKey", -1)));
        // A missing result extra reads as -1 and falls into the default branch. Code 200 fills the
        // list only for the list action. Code 501 shows the retry panel only for that action, and
        // every other code shows it for any action.
        switch (intent.getIntExtra("com.pellarel.freeipresultKey", -1)){
            case 200:
                if (action.equals("com.pellarel.freeip.getCloudDeviceList")) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if(bundle != null){
                        LogUtil.e(TAG, "List<CloudDevcieBean>)==" +bundle.getSerializable("responseDatakey"));

                        if (cloudDevcieIns != null) {
                            cloudDevcieIns.clear();
                        }

                       // The list comes out of the nested bundle under the same key name that the
                       // bundle itself was stored under.
                       cloudDevcieIns = (List<CloudDevcieBean>) bundle.getSerializable("responseDatakey");

                        LogUtil.e(TAG, "List<CloudDevcieBean>)==" +bundle.getSerializable("responseDatakey"));

                        // an empty list prints as "[]"
                        if(cloudDevcieIns != null && cloudDevcieIns.toString().length() > 3 ) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            noCloudDevice.setVisibility(View.GONE);
                            // A new adapter is built for every successful reply instead of
                            // updating the old one.
                            cloudDeviceAdapter = new CloudDeviceAdapter(this, cloudDevcieIns);
                            cloudDeviceLv.setAdapter(cloudDeviceAdapter);


                        }else {
                            refreshLayout.setVisibility(View.GONE);
                            noCloudDevice.setVisibility(View.VISIBLE);
                            canFresh.setText(R.string.none_device_open_cloud);
                            canFresh.setEnabled(false);
                        }
                    }

                    // Runs for every 200 list reply, even one without a bundle, so the spinner
                    // stops in that case too.
                    refreshLayout.setRefreshing(false);
                }
                break;
            case 501:
                if(action.equals("com.pellarel.freeip.getCloudDeviceList")){
                    ToastUtils.ToastMessage(this, getString(R.string.intent_or_web));
                    refreshLayout.setVisibility(View.GONE);
                    noCloudDevice.setVisibility(View.VISIBLE);
                    canFresh.setText(R.string.get_device_failure_can_refresh);
                    canFresh.setEnabled(true);
                    refreshLayout.setRefreshing(false);
                }
                break;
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
