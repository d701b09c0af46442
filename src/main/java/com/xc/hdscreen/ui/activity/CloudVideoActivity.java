/*
 * Lists a device's cloud recordings for one channel in a DynamicListView that supports
 * pull-to-refresh and load-more, plus a date search from the title's right button. The device id
 * and channel come from the launching Intent; without a device id the screen finishes before
 * anything loads. refresh() and loadMore() both call actionGetCloudVideoList and differ only in
 * the offset they pass, either "0" or the vl_id of the last loaded item. isRefreshMode tells
 * action() whether the reply replaces or extends datas. Date searches call
 * actionGetDevcieCloudByTime, and a non-empty result replaces datas. One adapter is built on datas
 * from the first non-empty reply; later replies change datas and call notifyDataSetChanged.
 */
package com.xc.hdscreen.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.ui.adapter.CloudVideoAdapter;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.hdscreen.view.wheel.DateChooseWheelViewDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudVideoActivity extends BaseActivity implements DynamicListView.DynamicListViewListener{

    private static final String TAG = "CloudVideoActivity" ;

    private TitleView cloudVideoTitle;

    private CloudVideoAdapter adapter;
    /**
     * True means the next list reply replaces datas; false means it is appended. It is set just
     * before each request.
     */
    private boolean isRefreshMode = true;
    /**
     * Never reassigned; every reply is cleared into or appended to this same list object.
     */
    private List<CloudVideoBean> datas = new ArrayList<>();

    private TextView canVideoFresh;

    private RelativeLayout noCloudVideo;

    private Context context;

    /**
     * Device id from the Intent; if it stays null, initView finishes the screen.
     */
    private String devicId;

    private DynamicListView cloudVideoLv;
    /**
     * Defaults to "1"; initView overwrites it from the Intent.
     */
    private String channelID = "1";
    /**
     * Passed to the adapter; true only when the Intent gave a channel other than "-1".
     */
    private boolean hasChannel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        context = this;
        initView();
        // initView has already called finish(), but onCreate goes on running; returning here skips
        // initClick and initRefresh, whose views were never looked up.
        if (devicId == null) {
            return;
        }
        initClick();
        initRefresh();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the first non-empty reply, so before that there is nothing
        // to redraw.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void initView(){
        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra("deviceId")) {
                // Both extras are read as Serializable values and cast to String.
                devicId = (String) i.getSerializableExtra("deviceId");
                channelID = (String) i.getSerializableExtra("channelID");
                // "-1" means the device has no channels; query channel 1
                if (channelID.equals("-1")) {
                    hasChannel = false;
                    channelID = "1";
                }else {
                    hasChannel = true;
                }
            }
        }
        if(devicId == null){
            finish();
        }else {
            cloudVideoTitle = (TitleView) findViewById(R.id.cloud_video_title);
            cloudVideoTitle.setRightImg(R.drawable.icon_date3x);
            cloudVideoTitle.setTitle(R.string.cloud_picture);
            cloudVideoTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            cloudVideoLv = (DynamicListView) findViewById(R.id.cloud_video_lv);
            canVideoFresh = (TextView) findViewById(R.id.can_video_fresh);
            noCloudVideo = (RelativeLayout) findViewById(R.id.no_cloud_video);
        }
    }

    private void initRefresh(){
        cloudVideoLv.setOnRefreshListener(this);
        cloudVideoLv.setDoMoreWhenBottom(false);
        cloudVideoLv.setOnMoreListener(this);
        // The first load starts here, with isRefreshMode set to true.
        refresh();
    }

    private void initClick(){

        cloudVideoTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog returns the chosen time as text, and dataOne turns it into the
                // seconds string the search takes. If parsing fails, searchTime is null and is
                // passed on unchanged.
                final DateChooseWheelViewDialog startDateChooseDialog =
                        new DateChooseWheelViewDialog(context,
                                new DateChooseWheelViewDialog.DateChooseInterface() {
                                    @Override
                                    public void getDateTime(String time, boolean longTimeChecked) {
                                        LogUtil.e(TAG+"==time", time);
                                        LogUtil.e(TAG+"==time", dataOne(time));
                                        String searchTime = dataOne(time);
                                        showProgressDialog();
                                        // This search sends no channel; its result comes back as
                                        // the actionGetDevcieCloudByTime broadcast.
                                        DeviceCateManager.getInstance().actionGetDevcieCloudByTime(devicId,searchTime);
                                    }
                                });
                startDateChooseDialog.setDateDialogTitle(getString(R.string.search_time));
                startDateChooseDialog.showDateChooseDialog();
            }
        });

        canVideoFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads from offset "0" and hides the empty panel while it waits.
                refresh();
                noCloudVideo.setVisibility(View.GONE);
            }
        });
    }

    private void refresh(){
        isRefreshMode = true;
        showProgressDialog();
        // Offset "0" asks for the first page; loadMore passes the last item's vl_id instead.
        DeviceCateManager.getInstance().actionGetCloudVideoList(devicId, "0", channelID);
    }

    private void loadMore(){
        // With nothing loaded there is no last id, so load-more falls back to a full refresh.
        if(datas.size() > 0){
            isRefreshMode = false;
            try {
                // The next page is requested after the vl_id of the last item now in datas, which
                // may be the end of a date-search result.
                String value = datas.get(datas.size() - 1).getVl_id();
                showProgressDialog();
                DeviceCateManager.getInstance().actionGetCloudVideoList(devicId, value, channelID);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh();
            }
        }else{
            refresh();
        }
    }


    @Override

    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh){
            refresh();
        }else{
            loadMore();
        }
        // Returns true for both refresh and load-more.
        return true;
    }

    // Converts a "yyyy-MM-dd-HH-mm" time to a Unix timestamp in seconds
    private String dataOne(String time){

        SimpleDateFormat  sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        Date date;
        String times = null;
        try {
            date = sdr.parse(time);
            long l = date.getTime();
            // A 13-digit millisecond value keeps its first 10 digits, so the last three
            // (milliseconds) are dropped. On a parse error, times stays null.
            times = String.valueOf(l).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return times;
    }
    @Override
    public void onBackPressed() {
        // While the download popup is showing, back removes the video file instead of leaving
        if (adapter != null && adapter.mDownLoadPopupWindow !=null && adapter.mDownLoadPopupWindow.isShowing()) {
            adapter.deleteVideoFile();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public List<String> getActions() {
        // Two actions: the paged list and the date search, both handled in action().
        List<String> datas = new ArrayList<String>();
        datas.add("com.pellarel.freeip.getCloudVideoList");
        datas.add("com.pellarel.freeip.actionGetDevcieCloudByTime");
        return datas;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // A missing result extra gives -1, which sends the reply to the failure branches below.
        int result = intent.getIntExtra("com.pellarel.freeipresultKey",-1);
        LogUtil.e(TAG, String.valueOf(result));
        if (result == 200) {
            if ("com.pellarel.freeip.getCloudVideoList".equals(action)) {
                dismissProgressDialog();
                Bundle b = intent.getBundleExtra("responseDatakey");

                LogUtil.e(TAG, "datas" + b);

            if (b != null) {


                List<CloudVideoBean> moredatas = (List<CloudVideoBean>) b.getSerializable("responseDatakey");
                LogUtil.e(TAG,"moredatas" + moredatas );

               assert moredatas != null;
                // An empty page only shows a toast here and then goes on, so in refresh mode datas
                // is cleared and the empty panel appears.
                if(moredatas.toString().length() <= 3){
                    ToastUtils.ToastMessage(this , getString(R.string.no_more_data)
                    );
                }
                if (datas != null) {


                    LogUtil.e(TAG, String.valueOf(isRefreshMode));
                    if (isRefreshMode) {
                        datas.clear();
                    }
                    datas.addAll(moredatas);
                    // Tests the combined list, so an empty extra page keeps the rows already
                    // shown.
                    if (datas.toString().length() <= 3) {
                        canVideoFresh.setText(getString(R.string.none_video_file));
                        noCloudVideo.setVisibility(View.VISIBLE);
                        canVideoFresh.setEnabled(false);
                    } else {
                        noCloudVideo.setVisibility(View.GONE);
                        canVideoFresh.setEnabled(true);
                        // The first non-empty reply builds the adapter on datas; later replies
                        // only notify it.
                        if (adapter == null) {

                            LogUtil.e(TAG, "adapter==datas" + datas);
                            adapter = new CloudVideoAdapter(this, datas, cloudVideoTitle,hasChannel);

                            cloudVideoLv.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
            } else if ("com.pellarel.freeip.actionGetDevcieCloudByTime".equals(action)) {
                dismissProgressDialog();
                Bundle b = intent.getBundleExtra("responseDatakey");

                LogUtil.e(TAG, "actionGetDevcieCloudByTimedatas" + b);

                if (b != null) {


                    List<CloudVideoBean> moredatas = (List<CloudVideoBean>) b.getSerializable("responseDatakey");
                    LogUtil.e(TAG, "actionGetDevcieCloudByTimemoredatas" + moredatas);

                   assert moredatas != null;
                    // An empty search result only shows a toast and leaves the current rows as
                    // they are.
                    if(moredatas.toString().length() <= 3){
                        ToastUtils.ToastMessage(this , getString(R.string.no_record)
                        );
                    }else {

                        if (datas != null) {
                            // A non-empty search replaces the whole list without changing
                            // isRefreshMode, so a later load-more continues from the search
                            // result's last vl_id.
                            datas.clear();
                            datas.addAll(moredatas);
                            if (adapter == null) {
                                adapter = new CloudVideoAdapter(this, datas, cloudVideoTitle, hasChannel);
                                cloudVideoLv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if ("com.pellarel.freeip.getCloudVideoList".equals(action)) {
            // A failed list reply closes the progress dialog. The error toast appears only when
            // nothing is loaded yet, so a failed page keeps the rows already shown.
            dismissProgressDialog();
            if(datas == null || datas.isEmpty()){
                Toast.makeText(this, R.string.system_error , Toast.LENGTH_SHORT).show();

            }
        }else if ("com.pellarel.freeip.actionGetDevcieCloudByTime".equals(action)) {
            // A failed date search always shows the error toast, whatever is loaded.
            dismissProgressDialog();

            Toast.makeText(this , R.string.system_error , Toast.LENGTH_SHORT).show();

        }
    }

}
