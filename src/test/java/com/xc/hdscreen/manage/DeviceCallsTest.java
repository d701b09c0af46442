/*
 * Drives the device-control and group managers directly against the test server from
 * TestServer.start, and checks each call by the broadcast it sends back. The call helper opens a
 * listener for one action, runs the manager method, waits until a broadcast arrives and returns
 * the first one. The code and data helpers then pull the result code and the payload out of it.
 * The single test runs in a fixed order: a group fetch before login, login, device reads and
 * renames, binding, alarm deletion, then the group life cycle. Each step relies on server state
 * the one before left behind.
 */
package com.xc.hdscreen.manage;

import android.content.Intent;

import com.xc.hdscreen.TestServer;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.utils.StringCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import stub.server.VendorServer;

import static com.xc.hdscreen.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;

/**
 * The device and group calls no screen makes, each answered by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    /**
     * Replaced on every call, so it only ever holds broadcasts of the action most recently
     * listened for.
     */
    private List<Intent> got;

    /** Runs the call and returns the result code broadcast on action, or its payload when asked. */
    private Intent call(String action, Runnable call) throws Exception {
        // A fresh listener per call keeps an earlier reply on the same action, such as the first
        // binddeviceaction, from being read as the reply to a later call.
        got = TestServer.listen("com.pellarel.freeip." + action);
        call.run();
        // The reply arrives asynchronously, so reading index 0 before at least one broadcast is
        // collected would fail on an empty list.
        idleUntil(() -> !got.isEmpty());
        return got.get(0);
    }

    private static int code(Intent i) {
        // The default -1 marks an intent with no result code, so it can never pass for the 0, 200,
        // 401, 601 or 701 the test expects.
        return i.getIntExtra("com.pellarel.freeipresultKey", -1);
    }

    private static Object data(Intent i) {
        // The payload is nested: a bundle stored under responseDatakey holds the value under that
        // same key again.
        return i.getBundleExtra("responseDatakey").get("responseDatakey");
    }

    @Test
    public void deviceAndGroupCallsReachTheServer() throws Exception {
        VendorServer server = TestServer.start();
        // Asked before any login, the group fetch must come back 401.
        assertEquals(401, code(call("getfenzuaction", () -> DeviceCateManager.getInstance().actionGetFenzuAction())));
        AccountManager.getInstance().loginAction("alice@mail.test", "alice123");
        // Login is awaited through the islogin preference rather than through a broadcast.
        idleUntil(() -> StringCache.getInstance().getBooleanPreference("islogin"));
        final DeviceControllerManager dc = DeviceControllerManager.getInstance();
        final DeviceCateManager cate = DeviceCateManager.getInstance();

        assertEquals(3, ((List<?>) data(call("getlocaldeviceaction", () -> dc.getLocalDeviceAction()))).size());
        Intent vr = call("getvrdeviceaction", () -> dc.getVrDeviceAction());
        assertEquals("Garden 360", ((List<EqupInfo>) data(vr)).get(0).getDeviceName());
        // The device is renamed here and renamed again with a type on the next call; the full list
        // read afterwards must show the later name, "Garage right", at index 3.
        assertEquals(200, code(call("setdevice", () -> dc.setDeviceNameAction("1000100003", "Garage left"))));
        assertEquals(200, code(call("setdevicenameandtypeaction",
                () -> dc.setDeviceNameAndTypeAction("1000100003", "11", "Garage right"))));
        List<EqupInfo> all = (List<EqupInfo>) data(call("getalldeviceaction", () -> dc.getAllDevicesAction()));
        assertEquals("Garage right", all.get(3).getDeviceName());
        assertEquals("Home", all.get(3).getCateName());
        assertEquals(4, all.get(2).getChannelSum());

        // A known device id binds with 200, while the unknown id "99" replies with the error text
        // "device not found" as its payload.
        assertEquals(200, code(call("binddeviceaction", () -> dc.bindDeviceAction("1000900001", "admin", "new12345", "v"))));
        assertEquals("device not found", data(call("binddeviceaction", () -> dc.bindDeviceAction("99", "admin", "x", "v"))));
        // This call uses 0 for success and 601 for a wrong local password, not the 200/401 pair
        // the other calls use.
        assertEquals(0, code(call("changeaccountaction", () -> dc.changedAccountAction("1000100001", "admin", "front123"))));
        assertEquals(601, code(call("changeaccountaction", () -> dc.changedAccountAction("1000100001", "admin", "bad"))));
        // The two-argument bindSharedDevice replies on canclebinddevicebyuseraction, while the
        // three-argument form on the next line replies on bindsharedeviceaction.
        assertEquals(200, code(call("canclebinddevicebyuseraction", () -> dc.bindSharedDevice("4000100001", "10003"))));
        assertEquals(401, code(call("bindsharedeviceaction", () -> dc.bindSharedDevice("1000100002", "admin", "garden123"))));
        assertEquals(200, code(call("changeChannelNameaction", () -> dc.changeChannelName("4000100001", "3", "Roof"))));
        // The regular expression is matched against request paths, so all three binding and
        // password-check endpoints must have gone over TLS.
        TestServer.assertOverTls("as/device/(bindDevice|checkDeviceLocalUserPwd|BindSharedDevice)");
        // Only the alarm id, taken from the first alarm the server holds, is filled in; the other
        // fields are left empty.
        final EventMsg alarm = new EventMsg(server.alarms().get(0).getString("am_id"), "", "", "", "", "");
        assertEquals(0, code(call("deleventmsg", () -> dc.delEventMsg(Collections.singletonList(alarm)))));
        // A null list is answered with 701.
        assertEquals(701, code(call("deleventmsg", () -> dc.delEventMsg(null))));
        assertEquals(true, data(call("actionCheckDevice", () -> dc.checkDevice("1000100001"))));
        // createTotalChannel returns its value directly with no broadcast; "4201" gives 16.
        assertEquals(16, dc.createTotalChannel("4201"));

        // The saved group is expected at index 2 of the fetched list. It is renamed, a device is
        // moved into it, and it is deleted; moving a device into the deleted group then fails with
        // 401.
        assertEquals(200, code(call("savefenzuaction", () -> cate.actionSaveFenZuAction("Garden"))));
        List<CateItem> groups = (List<CateItem>) data(call("getfenzuaction", () -> cate.actionGetFenzuAction()));
        final CateItem garden = groups.get(2);
        assertEquals("Garden", garden.cateName);
        assertEquals(200, code(call("updatefenzuaction", () -> cate.actionUpdateFenzuAction("Back yard", garden.getCateId()))));
        assertEquals(200, code(call("cahngedeviceaction", () -> cate.actionChangeDeviceCateAction("1000100002", garden.getCateId()))));
        assertEquals(200, code(call("deletefenzuaction", () -> cate.actionDeleteFenZuAction(garden))));
        assertEquals(401, code(call("cahngedeviceaction", () -> cate.actionChangeDeviceCateAction("1000100002", garden.getCateId()))));
    }
}
