/*
 * Exercises the camera settings screen against the test server, logged in as alice. The static
 * helpers open, request and answer are also imported by DeviceNVRDetailActivityTest. open logs in,
 * loads the device list and builds a screen around a Node. request takes the next intent started
 * for a result. answer feeds the started screen's result back. A typical step clicks a row,
 * captures the started intent, builds that screen from it, drives it, then returns its result with
 * answer.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ru.carcam.R;
import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.annotation.Node;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.utils.DateToWeekUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.VendorServer;

import java.util.Arrays;

import static com.xc.hdscreen.DeviceTests.credentials;
import static com.xc.hdscreen.DeviceTests.login;
import static com.xc.hdscreen.DeviceTests.pick;
import static com.xc.hdscreen.DeviceTests.text;
import static com.xc.hdscreen.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {

    /** Logs in as alice and opens the settings of her device at position (list order of the server). */
    static <T extends Activity> T open(Class<T> screen, int position) throws Exception {
        login("alice@mail.test", "alice123");
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
        idleUntil(() -> GroupManager.getInstance().getDevices().size() == 6);
        EqupInfo device = GroupManager.getInstance().getDevices().get(position);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("node", new Node(device));
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The request the settings screen started for a result, checked to open screen. */
    static Intent request(Activity from, Class<?> screen) {
        // Checking the component's class name makes a click that opens a different screen fail at
        // once. The intent is returned so answer can pair the result with it.
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Waits until the started screen is done and hands its result back. */
    static void answer(Activity from, Intent request, Activity to) throws Exception {
        // Waits until the started screen finishes, then delivers RESULT_OK with that screen's
        // result intent to the caller, as the system would.
        idleUntil(to::isFinishing);
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(to).getResultIntent());
    }

    /**
     * Returns the resource id the alarm switch drawable was created from, so it can be compared
     * with R.drawable ids.
     */
    private static int switchImage(Activity ac) {
        return shadowOf(((ImageView) ac.findViewById(R.id.device_alarm_switch_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readsChangesAndManagesTheCamera() throws Exception {
        TestServer.start();
        final DeviceDetailsActivity dd = open(DeviceDetailsActivity.class, 0);
        // old_device_ll becomes visible only once the settings read has completed, so the text
        // checks that follow are safe to run.
        idleUntil(() -> dd.findViewById(R.id.old_device_ll).getVisibility() == View.VISIBLE);
        assertEquals("12G", text(dd, R.id.avl_cap));
        assertEquals("29G", text(dd, R.id.total_cap));
        assertEquals("H.264", text(dd, R.id.code_type_tx));
        assertEquals("20/25", text(dd, R.id.frame_size));
        // The expected weekday is looked up with the same DateToWeekUtil index the screen uses, so
        // the check holds on any day.
        assertEquals(dd.getResources().getStringArray(R.array.week_array)[DateToWeekUtil.DataToWeek()],
                text(dd, R.id.move_week_choose));

        final ListView slots = (ListView) dd.findViewById(R.id.alarm_time_list);
        // Tapping the first time slot opens a popup. Setting the end hour to 11 and confirming
        // should rewrite the slot as "0:00 - 11:00".
        slots.getAdapter().getView(0, null, slots).performClick();
        PopupWindow pop = shadowOf(dd.getApplication()).getLatestPopupWindow();
        ((TimePicker) pop.getContentView().findViewById(R.id.end_time)).setCurrentHour(11);
        pop.getContentView().findViewById(R.id.sure).performClick();
        idleUntil(() -> "0:00 - 11:00".equals(((TextView) slots.getAdapter().getView(0, null, slots)).getText().toString()));

        dd.findViewById(R.id.device_resolution_ll).performClick();
        // Index 1 of the resolution list is expected to read "720P".
        pick(dd, 1);
        idleUntil(() -> text(dd, R.id.resolution_tx).equals("720P"));

        // The first tap turns the switch to the left icon. After a factory reset with the right
        // credentials, it shows the right icon again.
        dd.findViewById(R.id.device_alarm_switch_img).performClick();
        idleUntil(() -> switchImage(dd) == R.drawable.icon_zuo_nor);
        dd.findViewById(R.id.device_factory_ll).performClick();
        credentials("admin", "front123");
        idleUntil(() -> switchImage(dd) == R.drawable.icon_you_nor);

        // the cloud service screen shows the camera as a camera
        dd.findViewById(R.id.cloud_service_ll).performClick();
        // Builds the service screen from the intent the click started and checks that it shows the
        // camera's id.
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, shadowOf(dd).getNextStartedActivity()).setup().get();
        assertEquals("1000100001", text(service, R.id.device_name));

        dd.findViewById(R.id.device_name_layout).performClick();
        Intent rename = request(dd, InputSomethingTextActivity.class);
        InputSomethingTextActivity input = Robolectric.buildActivity(InputSomethingTextActivity.class, rename).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText("Porch door");
        input.findViewById(R.id.title_right_text).performClick();
        answer(dd, rename, input);
        assertEquals("Porch door", text(dd, R.id.device_name));

        // The chooser lists two groups. Clicking position 1 and returning the result moves the
        // device to "Office 2F".
        dd.findViewById(R.id.group_layout).performClick();
        Intent move = request(dd, ChooseGroupActivity.class);
        ChooseGroupActivity groups = Robolectric.buildActivity(ChooseGroupActivity.class, move).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.list);
        idleUntil(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        answer(dd, move, groups);
        assertEquals("Office 2F", text(dd, R.id.group));

        dd.findViewById(R.id.device_share_layout).performClick();
        Intent members = shadowOf(dd).getNextStartedActivity();
        assertEquals("1000100001", ((EqupInfo) members.getSerializableExtra("equpInfo")).getEqupId());

        // Confirming the delete both finishes the screen and drops the list from six devices to
        // five, so the next device moves to the front.
        dd.findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dd.isFinishing() && GroupManager.getInstance().getDevices().size() == 5);
        assertEquals("1000100002", GroupManager.getInstance().getDevices().get(0).getEqupId());
    }

    @Test
    public void checksOfflineDevicesLoginsAndRefusals() throws Exception {
        VendorServer server = TestServer.start();
        // Position 3 is offline, so the alarm switch only shows the device_is_off toast.
        DeviceDetailsActivity garage = open(DeviceDetailsActivity.class, 3);
        garage.findViewById(R.id.device_alarm_switch_img).performClick();
        assertEquals(garage.getString(R.string.device_is_off), ShadowToast.getTextOfLatestToast());

        // Changing the camera's local password on the server makes the stored one stale, so
        // opening the screen raises the credentials dialog.
        server.devices().setLocalPassword("1000100001", "front999");
        final DeviceDetailsActivity dd = open(DeviceDetailsActivity.class, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChangedDeviceAccoutInfoDialog);
        // An empty account and an empty password are each refused with their own toast. Only the
        // full pair lets the read finish.
        credentials("", "front999");
        assertEquals(dd.getString(R.string.account_is_null), ShadowToast.getTextOfLatestToast());
        credentials("admin", "");
        assertEquals(dd.getString(R.string.password_is_null), ShadowToast.getTextOfLatestToast());
        credentials("admin", "front999");
        idleUntil(() -> dd.findViewById(R.id.old_device_ll).getVisibility() == View.VISIBLE);
        // the check's worker thread ends
        idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("DeviceDetailsActivity$")));

        dd.findViewById(R.id.device_name_layout).performClick();
        Intent rename = request(dd, InputSomethingTextActivity.class);
        InputSomethingTextActivity input = Robolectric.buildActivity(InputSomethingTextActivity.class, rename).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText(" ");
        input.findViewById(R.id.title_right_text).performClick();
        idleUntil(() -> "device name is empty".equals(ShadowToast.getTextOfLatestToast()));

        // A restart with the old password shows error_device. Repeating it with the new password
        // shows device_restarting and finishes the screen.
        dd.findViewById(R.id.device_restart_ll).performClick();
        credentials("admin", "front123");
        assertEquals(dd.getString(R.string.error_device), ShadowToast.getTextOfLatestToast());
        dd.findViewById(R.id.device_restart_ll).performClick();
        credentials("admin", "front999");
        idleUntil(() -> dd.getString(R.string.device_restarting).equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(dd::isFinishing);
    }
}
