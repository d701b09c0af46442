/*
 * Robolectric UI tests of the cloud storage screens: flat and tree device lists, the video list's
 * paging, refresh, date search and download, the downloads screen's selection and delete, and the
 * service plans with a gift and payments. Every test starts the server first, and login waits
 * until the profile is cached. The next helper consumes the next started activity and checks its
 * class. The times and names helpers read the visible list and grid. service keeps a single
 * ServiceActivity open at a time, and choosePlan walks the order list and its popups.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.ui.views.DynamicListView;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {

    @Before
    public void setUp() throws Exception {
        // Every test talks to the server through its screens, so it is started before each one.
        TestServer.start();
    }

    /** Logs in through the account manager and loads the profile, as the Mine screen does. */
    static void login(String user, String pwd) throws Exception {
        List<Intent> got = TestServer.listen("com.pellarel.freeip.loginaction");
        // Clearing the cached profile first makes the wait below end only once the new user's
        // profile arrives; otherwise a second login would pass at once on the previous profile.
        StringCache.getInstance().saveBusinessDate("userInfo", null);
        AccountManager.getInstance().loginAction(user, pwd);
        TestServer.idleUntil(() -> !got.isEmpty());
        assertEquals(200, got.get(0).getIntExtra(Action.RESULT_KEY, 0));
        UserControllerManager.getInstance().getUserInfoaction();
        TestServer.idleUntil(() -> StringCache.getInstance().getBusinessDate("userInfo") != null);
    }

    static Intent next(android.app.Activity ac, Class<?> expected) {
        // getNextStartedActivity consumes the intent it returns, so next calls must follow the
        // clicks in the same order.
        Intent started = shadowOf(ac).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListsShowTheCloudDevicesAndLeadToVideosAndService() throws Exception {
        login("alice@mail.test", "alice123");
        CloudDeviceActivity flat = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        ListView lv = (ListView) flat.findViewById(R.id.cloud_device_lv);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View ipc = lv.getAdapter().getView(0, null, lv);
        assertEquals("Front door", text(ipc, R.id.device_name));
        ipc.findViewById(R.id.device_item).performClick();
        Intent video = next(flat, CloudVideoActivity.class);
        // A click on the device row opens the video list for the whole device, marked by channelID
        // "-1"; the service link on row 1 passes channel_id 1.
        assertEquals("1000100001", video.getSerializableExtra("deviceId"));
        assertEquals("-1", video.getSerializableExtra("channelID"));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.to_service).performClick();
        Intent service = next(flat, ServiceActivity.class);
        assertEquals("4000100001", ((EqupInfo) service.getSerializableExtra("equpInfo")).getEqupId());
        assertEquals(1, service.getIntExtra("channel_id", -1));

        CloudDeviceNvrActivity tree = Robolectric.buildActivity(CloudDeviceNvrActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) tree.findViewById(R.id.cloud_device_lv);
        // The tree first shows two rows; clicking the second, the recorder, expands one channel
        // row beneath it, giving three.
        TestServer.idleUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        rv.getChildAt(1).performClick();
        TestServer.idleUntil(() -> rv.getChildCount() == 3);
        View channel = rv.getChildAt(2);
        assertEquals("Dock", text(channel, R.id.device_name));
        channel.performClick();
        assertEquals("2", next(tree, CloudVideoActivity.class).getSerializableExtra("channelID"));
        channel.findViewById(R.id.to_service).performClick();
        assertEquals(1, next(tree, ServiceActivity.class).getIntExtra("channel_id", -1));
        rv.getChildAt(0).performClick();
        assertEquals("-1", next(tree, CloudVideoActivity.class).getSerializableExtra("channelID"));
        // a camera's row taken again for the recorder shows no end time
        RecyclerView.Adapter a = rv.getAdapter();
        // A holder bound first to the camera row and then reused for the recorder row must show an
        // empty end time, so no stale value carries over.
        RecyclerView.ViewHolder row = a.onCreateViewHolder(rv, a.getItemViewType(0));
        a.onBindViewHolder(row, 0);
        a.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.device_time));
    }

    @Test
    public void deviceListShowsItsRetryAndEmptyStates() throws Exception {
        // Before login the load fails: the retry text is enabled with the failure message, and the
        // intent_or_web toast is shown.
        CloudDeviceActivity flat = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        TextView retry = (TextView) flat.findViewById(R.id.can_fresh);
        TestServer.idleUntil(() -> retry.isEnabled());
        assertEquals(flat.getString(R.string.get_device_failure_can_refresh), retry.getText().toString());
        assertEquals(flat.getString(R.string.intent_or_web), ShadowToast.getTextOfLatestToast());
        login("alice@mail.test", "alice123");
        retry.performClick();
        ListView lv = (ListView) flat.findViewById(R.id.cloud_device_lv);
        TestServer.idleUntil(() -> lv.getAdapter() != null);
        assertTrue(lv.isShown() && !retry.isShown());

        // The second account has no cloud devices, so the tip shows none_device_open_cloud but
        // stays disabled and offers no retry.
        login("bob@mail.test", "bob12345");
        CloudDeviceActivity empty = Robolectric.buildActivity(CloudDeviceActivity.class).setup().get();
        TextView tip = (TextView) empty.findViewById(R.id.can_fresh);
        TestServer.idleUntil(() -> tip.getText().length() > 0);
        assertEquals(empty.getString(R.string.none_device_open_cloud), tip.getText().toString());
        assertTrue(tip.isShown() && !tip.isEnabled());
    }

    /** The recording times the video list shows, top to bottom. */
    static List<String> times(ListView lv) {
        List<String> times = new ArrayList<>();
        // The list wraps its rows in a HeaderViewListAdapter, so rows are read from the wrapped
        // adapter, leaving out the header and footer views.
        Adapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            times.add(text(rows.getView(i, null, lv), R.id.video_time));
        }
        return times;
    }

    @Test
    public void videoListPagesSearchesAndDownloadsIntoTheDownloads() throws Exception {
        login("alice@mail.test", "alice123");
        CloudVideoActivity cv = Robolectric.buildActivity(CloudVideoActivity.class,
                new Intent().putExtra("deviceId", "1000100001").putExtra("channelID", "-1")).setup().get();
        DynamicListView lv = (DynamicListView) cv.findViewById(R.id.cloud_video_lv);
        // The first page holds 10 recordings and "more" adds 4, making 14; another "more" only
        // toasts no_more_data, and the count stays at 14.
        TestServer.idleUntil(() -> lv.getAdapter() != null && times(lv).size() == 10);
        lv.findViewById(R.id.dynamic_list_more).performClick();
        TestServer.idleUntil(() -> times(lv).size() == 14);
        List<String> all = times(lv);
        // The toast is reset so the wait below sees only the toast raised by this click.
        ShadowToast.reset();
        lv.findViewById(R.id.dynamic_list_more).performClick();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(cv.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(14, times(lv).size());
        long t = SystemClock.uptimeMillis();
        // A drag from y 5 to y 400 pulls the list down to refresh it, which reloads the first page
        // of 10.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 400, 0));
        TestServer.idleUntil(() -> times(lv).size() == 10);

        // The date is the first 10 characters of the newest recording, read as year 0–4, month 5–7
        // and day 8–10. DatePicker months start at 0, so the month is lowered by 1.
        String day = all.get(0).substring(0, 10);
        cv.findViewById(R.id.title_right_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_wheel)).updateDate(Integer.parseInt(day.substring(0, 4)),
                Integer.parseInt(day.substring(5, 7)) - 1, Integer.parseInt(day.substring(8)));
        ((TimePicker) dialog.findViewById(R.id.time_wheel)).setCurrentHour(0);
        ((TimePicker) dialog.findViewById(R.id.time_wheel)).setCurrentMinute(0);
        dialog.findViewById(R.id.date_sure).performClick();
        List<String> ofDay = new ArrayList<>();
        for (String time : all) {
            if (time.startsWith(day)) {
                ofDay.add(time);
            }
        }
        // With the time at 00:00 the search must return exactly the recordings of that day, in the
        // order they were listed.
        TestServer.idleUntil(() -> times(lv).equals(ofDay));

        View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        row.findViewById(R.id.download_video_img).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "p2p/cloudvideo");
        PopupWindow[] pop = new PopupWindow[1];
        // The wait ends once the progress popup exists and has closed; its bar must then read 100.
        TestServer.idleUntil(() -> (pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && !pop[0].isShowing());
        assertEquals(100, ((ProgressBar) pop[0].getContentView().findViewById(R.id.pop_progress)).getProgress());
        assertEquals(1, dir.list().length);
        // The download is a single 65536-byte file whose name starts with the device id and "#".
        assertTrue(dir.list()[0].startsWith("1000100001#") && new File(dir, dir.list()[0]).length() == 65536);
        // A second download of the same row only toasts video_was_downloaded.
        row.findViewById(R.id.download_video_img).performClick();
        assertEquals(cv.getString(R.string.video_was_downloaded), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.video_item).performClick();
        CloudVideoPlayActivity play = Robolectric.buildActivity(CloudVideoPlayActivity.class,
                next(cv, CloudVideoPlayActivity.class)).setup().get();
        assertEquals(ofDay.get(0), text(play.findViewById(R.id.play_title), R.id.title_text));

        String got = dir.list()[0].replace(".mp4", "");
        // Modified times step back 1000 ms per position of the letter in "ceadb": c 0, e −1000, a
        // −2000, d −3000, b −4000. The expected grid order is therefore newest first, with the
        // real download on top.
        for (String earlier : new String[]{"a", "b", "c", "d", "e"}) {
            File f = new File(dir, earlier + ".mp4");
            assertTrue(f.createNewFile() && f.setLastModified(1700000000000L - "ceadb".indexOf(earlier) * 1000L));
        }
        DownLoadActivity downloads = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        GridView grid = (GridView) downloads.findViewById(R.id.download_video_gv);
        assertEquals("[" + got + ", c, e, a, d, b]", names(grid));
        // The title button enters edit mode; deleting with nothing selected toasts select_videos.
        downloads.findViewById(R.id.download_title).findViewById(R.id.title_right_text).performClick();
        downloads.findViewById(R.id.delete_btn).performClick();
        assertEquals(downloads.getString(R.string.select_videos), ShadowToast.getTextOfLatestToast());
        // Selecting position 1, file c, and deleting it removes only c and closes the edit bar.
        grid.getAdapter().getView(1, null, grid).performClick();
        downloads.findViewById(R.id.delete_btn).performClick();
        TestServer.idleUntil(() -> !downloads.findViewById(R.id.download_bottom).isShown());
        assertEquals("[" + got + ", e, a, d, b]", names(grid));
        downloads.findViewById(R.id.download_title).findViewById(R.id.title_right_text).performClick();
        // After select all, the button's label switches to select_null, and the delete then
        // empties the folder and shows the no-download tip.
        downloads.findViewById(R.id.selece_all).performClick();
        assertEquals(downloads.getString(R.string.select_null), text(downloads.getWindow().getDecorView(), R.id.selece_all));
        downloads.findViewById(R.id.delete_btn).performClick();
        TestServer.idleUntil(() -> downloads.findViewById(R.id.no_download_tip).isShown());
        assertEquals(0, dir.list().length);
    }

    static String names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are File objects; the name is shown without its .mp4 suffix so it matches
            // the expected lists.
            names.add(((File) grid.getItemAtPosition(i)).getName().replace(".mp4", ""));
        }
        return names.toString();
    }

    @Test
    public void videoListAndDownloadsShowTheirEmptyAndErrorStates() throws Exception {
        Intent nvrChannel1 = new Intent().putExtra("deviceId", "4000100001").putExtra("channelID", "1");
        // Before login, the video list for recorder channel 1 ends with the system_error toast.
        CloudVideoActivity failed = Robolectric.buildActivity(CloudVideoActivity.class, nvrChannel1).setup().get();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(failed.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());

        login("alice@mail.test", "alice123");
        // After login the same channel has no recordings: the tip shows none_video_file, and
        // no_more_data is toasted.
        CloudVideoActivity empty = Robolectric.buildActivity(CloudVideoActivity.class, nvrChannel1).setup().get();
        TestServer.idleUntil(() -> empty.findViewById(R.id.no_cloud_video).isShown());
        assertEquals(empty.getString(R.string.none_video_file), text(empty.findViewById(R.id.no_cloud_video), R.id.can_video_fresh));
        assertEquals(empty.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        DownLoadActivity downloads = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        // With nothing in the download folder, the tip is shown and the edit button is hidden.
        assertTrue(downloads.findViewById(R.id.no_download_tip).isShown());
        assertTrue(!downloads.findViewById(R.id.title_right_text).isShown());
    }

    private ActivityController<ServiceActivity> shown;

    /** Opens the service screen of a device; the one before is closed, as every open one hears each reply. */
    ServiceActivity service(String model, String id, int channel) {
        if (shown != null) {
            // The previous screen is taken down through pause, stop and destroy in lifecycle
            // order.
            shown.pause().stop().destroy();
        }
        EqupInfo info = new EqupInfo();
        info.setEquoModle(model);
        info.setEqupId(id);
        info.setUseCloudStorage("0");
        Intent intent = new Intent().putExtra("equpInfo", info).putExtra("channel_id", channel);
        shown = Robolectric.buildActivity(ServiceActivity.class, intent).setup();
        return shown.get();
    }

    /** Waits for the plan list, then picks a plan of a plan type and returns the pay popup, if any. */
    static View choosePlan(ServiceActivity ac, int type, int plan) throws Exception {
        ListView orders = (ListView) ac.findViewById(R.id.order_list);
        TestServer.idleUntil(() -> orders.getAdapter() != null);
        // type picks the row of the order list and plan the row of the plan popup; the latest
        // popup read afterwards is returned to the caller.
        orders.getAdapter().getView(type, null, orders).findViewById(R.id.order_pay).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView plans = (ListView) pop.findViewById(R.id.detail_type_lv);
        plans.getAdapter().getView(plan, null, plans).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void toast(String expected) throws Exception {
        TestServer.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void servicePlansGiftAndPurchases() throws Exception {
        login("alice@mail.test", "alice123");
        ServiceActivity front = service("IPC", "1000100001", 0);
        TextView expiry = (TextView) front.findViewById(R.id.expiration_time);
        // Plan 1 opens a pay popup; paying with the default method is cancelled and toasts
        // payment_cancle.
        View pay = choosePlan(front, 0, 1);
        assertTrue(expiry.isShown());
        pay.findViewById(R.id.pay_now_text).performClick();
        toast(front.getString(R.string.payment_cancle));
        // The toast is reset so that the second wait only succeeds on the cancel raised by the
        // wechat attempt.
        ShadowToast.reset();
        pay = choosePlan(front, 0, 1);
        pay.findViewById(R.id.wechat_pay).performClick();
        pay.findViewById(R.id.pay_now_text).performClick();
        toast(front.getString(R.string.payment_cancle));
        front.findViewById(R.id.service_txt).performClick();
        // The service terms link opens a WebActivity, which must load the terms page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next(front, WebActivity.class)).setup().get();
        assertEquals("http://ip.vendor.example/ys_new/cloud_terms.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        ServiceActivity garden = service("IPC", "1000100002", 0);
        TextView gardenExpiry = (TextView) garden.findViewById(R.id.expiration_time);
        assertTrue(!garden.findViewById(R.id.img_vip).isShown());
        // Plan 0 on this device is taken without payment: get_the_success is toasted, the VIP
        // badge appears, and then the expiry time is shown.
        choosePlan(garden, 0, 0);
        toast(garden.getString(R.string.get_the_success));
        assertTrue(garden.findViewById(R.id.img_vip).isShown());
        TestServer.idleUntil(() -> gardenExpiry.isShown());

        ServiceActivity gate = service("NVR", "4000100001", 0);
        TextView gateExpiry = (TextView) gate.findViewById(R.id.expiration_time);
        // This call makes the next PayPal payment succeed, so the recorder purchase toasts
        // pay_success and shows its expiry time.
        com.xc.hdscreen.utils.facebook.PayPalHelper.approveNextPayment();
        choosePlan(gate, 0, 1).findViewById(R.id.pay_now_text).performClick();
        toast(gate.getString(R.string.pay_success));
        assertTrue(gateExpiry.isShown());
    }
}
