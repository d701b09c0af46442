/*
 * Shows a grid of demo devices loaded through TestDeviceControllerManager. Creating the view shows
 * a progress dialog and requests the device parameters, and pulling the swipe-refresh layout
 * clears the list and requests them again. The reply is handled in action() for the action name
 * getActions() returns: on success a new DemoAdapter is built from the list in the response
 * bundle, on code 601 a toast is shown, and either way the refresh spinner is stopped.
 */
package com.xc.hdscreen.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseFragment;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.manage.TestDeviceControllerManager;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.adapter.DemoAdapter;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DemoFragment extends BaseFragment {

    private DemoAdapter        demoAdapter;
    private TitleView          demoTitle;
    private GridView           demoDevice;
    private List<DemoInfo>     demoInfos;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TestDeviceControllerManager testDeviceControllerManager;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The progress dialog is shown only for this first load; a refresh relies on the swipe
        // spinner instead.
        View v = inflater.inflate(R.layout.fragment_demo_layout, null);
        testDeviceControllerManager = TestDeviceControllerManager.getInstance();

        initView(v);

        showProgressDialog();
        loadDemo();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadDemo() {
        // Only the request is made here; its result is handled in action().
        testDeviceControllerManager.actionGetDemoDeviceParams();
    }

    private void initView(View v) {
        demoTitle = (TitleView) v.findViewById(R.id.demo_title);
        demoDevice = (GridView) v.findViewById(R.id.demodevice);
        demoInfos = new ArrayList<>();

        demoTitle.setTitle(R.string.demo);
        demoTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        demoTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ac = getActivity();
                // The menu opens only when the host is MainActivity and the screen is in portrait;
                // in landscape a toast asks for portrait instead.
                if(ac!=null&&ac instanceof MainActivity) {
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        Toast.makeText(ac,R.string.switch_portrait,Toast.LENGTH_SHORT).show();
                    }else {
                         MainActivity main = (MainActivity) ac;
                         main.openMenu();
                    }
                }
            }

        });

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.grid_swipe_refresh);
        // The spinner's end position is 24 dp converted to pixels with the display density, e.g.
        // 48 px at density 2.0.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The grid keeps its current adapter until a successful reply sets a new one.
                if (demoInfos != null) {
                    demoInfos.clear();
                }
                loadDemo();
            }
        });
    }

    @Override
    public List<String> getActions() {
        // The same action string is checked again in action() before any result is used.
        List<String> actions = new ArrayList<>();
        actions.add("com.pellarel.freeip.getdemodeviceparams");

        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.e("DemoActivity   action",action);
        LogUtil.e("DemoActivity", String.valueOf(intent.getIntExtra("com.pellarel.freeipresultKey", -1)));

        // The code defaults to -1 when the extra is missing, which matches no case, so such
        // broadcasts change nothing.
        switch (intent.getIntExtra("com.pellarel.freeipresultKey", -1)) {
            // 601 is handled as a failed load: the dialog closes, the intent_or_web message is
            // shown and the spinner stops.
            case 601:
                if (action.equals("com.pellarel.freeip.getdemodeviceparams")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(getActivity(), getString(R.string.intent_or_web));
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
            case 200://有返回参数
                if (action.equals("com.pellarel.freeip.getdemodeviceparams")){
                    // The device list is read from the bundle under the same key name as the
                    // bundle itself; without a bundle only the spinner is stopped.
                    Bundle bundle = intent.getBundleExtra("responseDatakey");

                    if (null != bundle) {
                        LogUtil.e("devicebundle0 groupList", String.valueOf(bundle.getSerializable("responseDatakey")));
                        if (demoInfos != null) {
                            demoInfos.clear();
                        }
                        // Replaced by the list from the bundle, and a new adapter is built for
                        // each load. A null list ends the dialog and the spinner and keeps the grid.
                        demoInfos = (List<DemoInfo>) bundle.getSerializable("responseDatakey");
                        if (demoInfos == null){
                            dismissProgressDialog();
                            swipeRefreshLayout.setRefreshing(false);
                            break;
                        }
                        demoAdapter = new DemoAdapter(getActivity(), demoInfos);
                        demoDevice.setAdapter(demoAdapter);
                        dismissProgressDialog();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
        {

        }
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
        {


        }
    }
}
