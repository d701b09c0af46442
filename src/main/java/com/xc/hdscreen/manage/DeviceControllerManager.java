/*
 * Sends device-management requests to a cloud HTTP API and reports each outcome as a local
 * broadcast, not as a return value. Each public action builds a parameter map and hands it, with a
 * callback, to HTTPClient or HTTPClients. The callback parses the JSON reply and calls
 * Action.actionBroadcast with a status code, an action string and an optional Bundle. In most
 * actions 200 means the server returned code 0, 401 or 404 carries a server rejection, and 601
 * covers a network error or an unparsable reply; the exceptions are noted where they occur. The
 * Context set by init must be in place before any reply arrives, because every broadcast uses it.
 * Removing a device also rewrites the locally saved player layouts so they no longer refer to it.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.bean.MemberBean;
import com.xc.hdscreen.db.DBUtils;
import com.xc.hdscreen.ui.player.PlayerConfig;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.HTTPClients;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state, so overlapping requests interact only through their broadcasts.
 * Broadcasts of the same action carry no request identifier, except deldevice, which includes the
 * device id.
 */
public class  DeviceControllerManager implements IManager  {
    private static final String TAG = "DeviceControllerManager";
    /**
     * Created lazily by getInstance; because it is public it can also be read directly, and it is
     * null until getInstance has run.
     */
    public  static DeviceControllerManager controllerManager;
    /**
     * Set by init and used for every broadcast and, in delCache, for SharedPreferences; a reply
     * that arrives before init would broadcast with a null context.
     */
    private Context ctx;

    /**
     * The lock is taken on DeviceCateManager.class, not on this class, so creation is serialized
     * with any other code that locks that class object; every call enters the lock, not just the
     * first.
     */
    public static final DeviceControllerManager getInstance() {
        synchronized (DeviceCateManager.class) {
            if (controllerManager == null) {
                controllerManager = new DeviceControllerManager();
            }
            return controllerManager;
        }
    }
    /**
     * Must run before any request's reply arrives, because the callbacks read ctx only at that
     * moment.
     */
    @Override
    public void init(Context context) {
        ctx = context;
    }
    /**
     * Maps a numeric device model string to a channel count using ranges of 100 per model family,
     * with exclusive bounds, so 2001..2100 gives 4 and 2101..2200 gives 8. For example, "4350"
     * misses every earlier branch and lands in 4301..4400, giving 25. "5550" matches no range and
     * falls to the default of 4, as does any value of 2000 or less. A null or non-numeric string
     * makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public int createTotalChannel(String deviceModle){
        int chann;
        LogUtil.debugLog(TAG+"##getDeviceList parse device channel  = " + deviceModle);
        int modle = Integer.parseInt(deviceModle);
        if(modle>2000&&modle<2101 || modle>4000&&modle<4101 || modle>5000&&modle<5101){
            chann=4;
        }else if(modle>2100&&modle<2201 || modle>4100&&modle<4201 || modle>5100&&modle<5201){
            chann=8;
        }else if(modle>2200&&modle<2301 || modle>4200&&modle<4301 || modle>5200&&modle<5301){
            chann=16;
        }else if(modle>2300&&modle<2401){
            chann=24;
        }else if(modle>2400&&modle<2501 || modle>4400&&modle<4501 || modle>5400&&modle<5501){
            chann=32;
        }else if(modle>4500&&modle<4601 || modle>4300&&modle<4401 || modle>5300&&modle<5401){
            chann=25;
        }else if(modle>4600&&modle<4701 || modle>5600&&modle<5701){
            chann=9;
        }else if(modle>4700&&modle<4801 || modle>5700&&modle<5801){
            chann=36;
        }else if(modle>4800&&modle<4901 || modle>5800&&modle<5901){
            chann=64;
        }else{
            chann=4;
        }
        return chann;
    }

    /**
     * 已添加的本地设备列表
     */
    public void getLocalDeviceAction() {
        // Sends no parameters and, on code 0, broadcasts the parsed EqupInfo list under
        // "responseDatakey" with 200. Entries for which EqupInfo.parse returns null are skipped,
        // so the list can be shorter than the reply's array, or empty.
        Map<String, String> params = new HashMap<String, String>();
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/getLocaleDevices", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    // Several things throw JSONException here: a non-JSON body, a missing "code"
                    // or "data", or an array element that is not an object. Each is caught below
                    // as 601, so one bad element discards the whole list.
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    // Any nonzero server code becomes 401 with no message attached, unlike
                    // setDeviceNameAction, which forwards "msg".
                    if(code == 0){
                        JSONArray array = object.getJSONArray("data");
                        List<EqupInfo> list = new ArrayList<EqupInfo>();
                        EqupInfo e=null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject upObject = array.getJSONObject(i);
                            if (upObject != null){
                                e = EqupInfo.parse(upObject);
                                if (e != null){
                                    list.add(e);
                                }
                            }
                        }

                        Bundle data = new Bundle();
                        // The ArrayList is stored as a Serializable, so a receiver reads it back
                        // with getSerializable and casts it to a List of EqupInfo.
                        data.putSerializable("responseDatakey",(Serializable)list);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.getlocaldeviceaction",data);
                    }else{
                        Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.getlocaldeviceaction");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getlocaldeviceaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // Transport failures share code 601 with parse failures, so a receiver cannot tell
                // them apart by code alone.
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getlocaldeviceaction");
            }
        }, null);
    }

    /**
     * VR设备列表
     */
    public void getVrDeviceAction() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same request, parse and broadcast flow as getLocalDeviceAction, but against the
        // VR endpoint, with its own action string, and it logs each parsed entry.
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/getVrDevices", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    if(code == 0){
                        JSONArray array = object.getJSONArray("data");
                        List<EqupInfo> list = new ArrayList<EqupInfo>();
                        EqupInfo e=null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject upObject = array.getJSONObject(i);
                            if (upObject != null){
                                e = EqupInfo.parse(upObject);
                                if (e != null){
                                    LogUtil.debugLog(TAG+"##getDeviceList parse Equpinfo = " + e.toString()+"##size = "+array.length()+"## i = "+i);
                                    list.add(e);
                                }
                            }
                        }

                        Bundle data = new Bundle();
                        data.putSerializable("responseDatakey",(Serializable)list);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.getvrdeviceaction",data);
                    }else{
                        Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.getvrdeviceaction");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getvrdeviceaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getvrdeviceaction");

            }
        }, null);
    }

    /**
     * 获取设备列表
     */
    public void getAllDevicesAction() {
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the other list actions, this one also stores the raw data array in StringCache
        // under "saveDevice".
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/getAllDevices", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    if(code == 0){
                        JSONArray array = object.getJSONArray("data");
                        // The cache is written before parsing, so it holds the server's full array
                        // even when a later element fails and the broadcast becomes 601. It is
                        // replaced only by a reply with code 0.
                        StringCache.getInstance().addCache("saveDevice",String.valueOf(array));

                        List<EqupInfo> list = new ArrayList<EqupInfo>();
                        EqupInfo e=null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject upObject = array.getJSONObject(i);
                            if (upObject != null){
                                e = EqupInfo.parse(upObject);
                                if (e != null){
                                    LogUtil.debugLog(TAG+"##getDeviceList parse Equpinfo = " + e.toString()+"##size = "+array.length()+"## i = "+i);
                                    list.add(e);
                                }
                            }
                        }

                        Bundle data = new Bundle();
                        data.putSerializable("responseDatakey",(Serializable)list);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.getalldeviceaction",data);
                        LogUtil.debugLog(TAG+"##getDeviceList response parse ok");
                    }else{
                        Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.getalldeviceaction");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getalldeviceaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getalldeviceaction");
            }
        }, null);
    }

    /**
     * 设置设备名称
     */
    public void setDeviceNameAction(final String deviceId, String deviceName) {
        // Renames a device; deviceId is used only in the request map. On a rejection, the server's
        // "msg" is forwarded with 401 as a Serializable string under "responseDatakey". If that
        // reply has no "msg", getString throws and the result becomes 601 instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("device_name", deviceName);
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/setDeviceName", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try {
                    JSONObject jobject = new JSONObject(arg0);
                    int code = jobject.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.setdevice");
                    } else {
                        String msg = jobject.getString("msg");
                        Bundle b=new Bundle();
                        b.putSerializable("responseDatakey",msg);
                        Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.setdevice",b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setdevice");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setdevice");
            }
        }, null);
    }

    /**
     * 删除设备
     */
    public void breakDeviceAction(final String deviceId) {
        // Unbinds a device. On success it clears the device's local caches and then broadcasts the
        // device id under "responseDatakey".
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/breakDevice", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    JSONObject jobject = new JSONObject(arg0);
                    // optInt returns 0 when "code" is absent or not numeric, so such a reply
                    // counts as success here; actions that use getInt report 601 for the same
                    // reply.
                    int code = jobject.optInt("code");
                    if(code == 0){
                        Bundle b=new Bundle();
                        b.putString("responseDatakey",deviceId);
                        // Both player-layout stores, types 1 and 2, are cleaned before the
                        // broadcast is sent. A runtime exception thrown inside delCache is caught
                        // below and reported as 601, even though the server answered code 0.
                        delCache(deviceId,1);
                        delCache(deviceId,2);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.deldevice",b);
                    }else{
                        String msg  = jobject.optString("msg");
                        Bundle b=new Bundle();
                        b.putSerializable("responseDatakey",msg);
                        // A rejection uses 404 here, not 401.
                        Action.actionBroadcast(ctx, 404, "com.pellarel.freeip.deldevice",b);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.deldevice");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.deldevice");
            }
        }, null);
    }

    /**
     * Removes one device from the local caches. It first deletes the device's database rows
     * through DBUtils, then rewrites the saved player list of the given type without the entries
     * whose "deviceId" equals it. An empty deviceId does nothing. The preferences file name is
     * "playerlistsavekey" plus the type plus the cached user name, so the cleanup applies per user
     * and per type, and each type needs its own call.
     */
    private void delCache(String deviceId,int type){


        /*************************************************************设备相关*****************************/

        if (!TextUtils.isEmpty(deviceId)) {
            DBUtils.getInstance().deleteDeviceCacheUnbind(deviceId);

            /*************************************************************视频相关*****************************/

            SharedPreferences sp = ctx.getSharedPreferences("playerlistsavekey" + type+StringCache.getInstance().queryCache("user_name",""), Context.MODE_PRIVATE);
            // If there is no saved list there is nothing to rewrite, so the method returns after
            // the database delete.
            String data = sp.getString("playerlistsavekey", "");
            if (TextUtils.isEmpty(data)) return;

            // Keyed by each entry's "mapKey"; when two kept entries share a key, the later one
            // replaces the earlier one.
            Map<Integer, PlayerConfig> result = new HashMap<>();

            try {

                PlayerConfig pc = null;
                JSONObject json = new JSONObject(data);
                if (json == null) return;


                JSONArray arr = json.optJSONArray("playerlist");
                // A reply without a "playerlist" array leaves the saved data untouched.
                if (arr == null) return;
                int arrLength = arr.length();

                LogUtil.debugLog("PlayerConfig##parase arrLength = %d", arrLength);
                int key = 0;
                for (int i = 0; i < arrLength; i++) {
                    JSONObject js = arr.optJSONObject(i);
                    if (js != null) {

                        key = js.optInt("mapKey");

                        // entries of the removed device are dropped
                        if (deviceId.equals(js.optString("deviceId"))) {
                            continue;
                        }

                        pc = PlayerConfig.parse(js);
                    }
                    if (pc != null) result.put(key, pc);

                }


            } catch (JSONException e) {
                // A parse failure partway through stops the loop but is not rethrown. The entries
                // collected before it are still written back below, and the entries after it are
                // lost from the saved list.
                e.printStackTrace();
            }

            // Worked example: a list with two entries for device A and one for device B, all with
            // distinct mapKeys, is rewritten to hold only B's entry when A is removed. If every
            // entry belonged to the removed device, the result is the non-empty string
            // {"playerlist": []}, so the stored value is still overwritten.
            String string = playerList2String(result);
            if (!TextUtils.isEmpty(string)) {
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so later reads in this process see the new list.
                SharedPreferences.Editor editor = ctx.getSharedPreferences("playerlistsavekey" + type+StringCache.getInstance().queryCache("user_name",""), Context.MODE_PRIVATE).edit();
                editor.putString("playerlistsavekey", string);
                editor.apply();
            }
        }
    }
    /**
     * Serializes the map back into the {"playerlist": [...]} form that delCache reads, calling
     * each PlayerConfig's createJSONStr with its map key. A null map gives "", which makes
     * delCache skip the write. Entries come out in HashMap iteration order, not in their saved
     * order.
     */
    private String playerList2String(Map<Integer, PlayerConfig> c) {
        if (c == null) return "";

        final String startStr = "{\"playerlist\": [";
        final String endStr = "]}";
        StringBuilder sbb = new StringBuilder();

        sbb.append(startStr);
        int i = 0;
        for (Map.Entry<Integer, PlayerConfig> p : c.entrySet()) {
            // The counter is incremented before the comparison, so every entry except the last is
            // followed by a comma: with three entries, commas are added only after i equals 1 and
            // 2.
            i++;
            sbb.append(p.getValue().createJSONStr(p.getKey()));
            if (i < c.size()) sbb.append(",");
        }
        sbb.append(endStr);

        LogUtil.debugLog("DeviceControllerManager##playerList2String result = %s", sbb.toString());

        return sbb.toString();
    }




    /**
     * 设备绑定
     */
    public void bindDeviceAction(String deviceId, String localUser,String devicepassword,String verify) {
        // Binds a device using its local account credentials and a verify value, and is sent over
        // HTTPS, unlike most endpoints here. The raw reply is logged before parsing. A rejection
        // forwards "msg" with 401 through putString, not putSerializable, under "responseDatakey".
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("local_user", localUser);
        params.put("local_pwd", devicepassword);
        params.put("verify", verify);
        new HTTPClient(1, "https://cloud.example/ys_new/index.php?r=as/device/bindDevice", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    LogUtil.e("bindDeviceAction==arg0",arg0);
                    JSONObject jobject = new JSONObject(arg0);
                    int code = jobject.getInt("code");
                    if(code == 0){
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.binddeviceaction");
                    }else{
                        String msg = jobject.getString("msg");
                        LogUtil.e("bindDeviceAction==arg0",msg);
                        Bundle b=new Bundle();
                        b.putString("responseDatakey",msg);
                        Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.binddeviceaction",b);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.binddeviceaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.binddeviceaction");
            }
        }, null);
    }

    /**
     * Sets the name and the category in one request. Neither success nor rejection carries a
     * Bundle, so the server's message is not forwarded.
     */
    public void setDeviceNameAndTypeAction(String deviceId, String cateid, String deviceName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("cate_id", cateid);
        params.put("device_name", deviceName);
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/setDeviceNameAndType", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    JSONObject jobject = new JSONObject(arg0);
                    int code = jobject.getInt("code");
                    if(code == 0){
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.setdevicenameandtypeaction");
                    }else{
                        Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.setdevicenameandtypeaction");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setdevicenameandtypeaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setdevicenameandtypeaction");
            }
        }, null);
    }
    /**
     * Checks a device's local user and password on the server. Success broadcasts the code itself,
     * always 0 here, rather than 200. A rejection is reported as 601 with the server's "msg", so
     * receivers tell it apart from a parse failure (601 with no extras) only by the Bundle. A
     * missing "code" counts as success through optInt. Only JSONException is caught, so other
     * runtime exceptions in the callback produce no broadcast.
     */
    public void changedAccountAction(String deviceId, String local_user, String local_pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("local_user", local_user);
        params.put("local_pwd", local_pwd);
        new HTTPClient(1, "https://cloud.example/ys_new/index.php?r=as/device/checkDeviceLocalUserPwd", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    JSONObject json = new JSONObject(arg0);
                    if (json==null)return;
                    int code = json.optInt("code");
                    if(code == 0){
                        Action.actionBroadcast(ctx,code,"com.pellarel.freeip.changeaccountaction");
                    }else{
                        String msg = json.getString("msg");
                        Bundle b=new Bundle();
                        b.putString("responseDatakey",msg);
                        Action.actionBroadcast(ctx,601,"com.pellarel.freeip.changeaccountaction",b);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.changeaccountaction");

                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.changeaccountaction");

            }
        }, null);


    }
    /**
     * Fetches, in one reply, the users who share a device and the device's bought channels. The
     * "data" object must contain "guessList" and "channelInfo.channels_were_bought"; if either is
     * missing the call throws and yields 601, even when the user list has already parsed. Success
     * puts the MemberBean list under "responseDatakey" and the channel strings under
     * "responseDatakey2". A rejection uses 404 with "msg".
     */
    public void getBindDeviceUserList(String deviceid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceid);
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/getDeviceGuessListAndChannelInfo", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    LogUtil.e("getBindDeviceUserList",arg0);
                    JSONObject jobject = new JSONObject(arg0);
                    int code = jobject.getInt("code");
                    if(code == 0){
                        JSONObject obj=jobject.getJSONObject("data");
                        JSONArray jsonArray = obj.getJSONArray("guessList");
                        List<MemberBean> list=new ArrayList<MemberBean>();
                        MemberBean bean = null;
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonBean = jsonArray.getJSONObject(i);
                            if(jsonBean != null){
                                bean = MemberBean.parse(jsonBean);
                                if(bean != null){
                                    list.add(bean);
                                }
                            }
                        }

                        List<String> boughtChannels=new ArrayList<>();
                        JSONObject object=obj.getJSONObject("channelInfo");
                        JSONArray channelArray= object.getJSONArray("channels_were_bought");
                        LogUtil.e("getBindDeviceUserList==",channelArray.toString());
                        for (int i=0;i<channelArray.length();i++){
                            // JSONArray.getString converts non-string elements to text, so a
                            // numeric channel such as 3 arrives as "3".
                            boughtChannels.add(channelArray.getString(i));
                        }
                        LogUtil.e("getBindDeviceUserList==",boughtChannels.toString());

                        Bundle b=new Bundle();
                        b.putSerializable("responseDatakey",(Serializable)list);
                        b.putSerializable("responseDatakey2",(Serializable)boughtChannels);
                        Action.actionBroadcast(ctx,200, "com.pellarel.freeip.getbinddeviceuserlistaction",b);

                    }else{
                        String msg = jobject.getString("msg");
                        Bundle b=new Bundle();
                        b.putSerializable("responseDatakey",msg);
                        Action.actionBroadcast(ctx,404,"com.pellarel.freeip.getbinddeviceuserlistaction",b);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e("getBindDeviceUserList","actionResponseError");
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getbinddeviceuserlistaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                LogUtil.e("getBindDeviceUserList","onError");
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getbinddeviceuserlistaction");

            }
        }, null);
    }

    /**
     * Binds a device shared with the current account by sending its local credentials over HTTPS.
     * Success gives 200, a rejection gives 401 with "msg" through putString, and a JSONException
     * gives 601. A missing "code" counts as success through optInt.
     */
    public void bindSharedDevice(String device_id,String local_user,String local_pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_id);
        params.put("local_user", local_user);
        params.put("local_pwd", local_pwd);
        new HTTPClient(1, "https://cloud.example/ys_new/index.php?r=as/device/BindSharedDevice", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    JSONObject json = new JSONObject(arg0);
                    if (json==null)return;

                    int code = json.optInt("code");
                    if(code == 0){
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.bindsharedeviceaction");
                    }else{
                        String msg = json.getString("msg");
                        Bundle b=new Bundle();
                        b.putString("responseDatakey",msg);
                        Action.actionBroadcast(ctx,401,"com.pellarel.freeip.bindsharedeviceaction",b);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx,601,"com.pellarel.freeip.bindsharedeviceaction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx,601,"com.pellarel.freeip.bindsharedeviceaction");
            }
        }, null);
    }

    /**
     * Shares its name with the overload above, but this one posts device_id and the user_ids
     * string, unchanged, to the cancleBindDeviceByUserIds endpoint. It reports under the
     * canclebinddevicebyuseraction action, so receivers must listen for that action, not
     * bindsharedeviceaction.
     */
    public void bindSharedDevice(String device_id,String user_ids) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_id);
        params.put("user_ids", user_ids);
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=as/device/cancleBindDeviceByUserIds", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                try{
                    JSONObject json = new JSONObject(arg0);
                    if (json==null)return;

                    int code = json.optInt("code");
                    if(code == 0){
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.canclebinddevicebyuseraction");
                    }else{
                        String msg = json.getString("msg");
                        Bundle b=new Bundle();
                        b.putString("responseDatakey",msg);
                        Action.actionBroadcast(ctx,401,"com.pellarel.freeip.canclebinddevicebyuseraction",b);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx,601,"com.pellarel.freeip.canclebinddevicebyuseraction");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                // The call and the exception are logged before broadcasting, so the 601 here can
                // be told apart from a parse failure only in the log.
                LogUtil.e("onError",arg0.toString());
                LogUtil.e("onError Exception",arg1.toString());
                Action.actionBroadcast(ctx,601,"com.pellarel.freeip.canclebinddevicebyuseraction");
            }
        }, null);
    }
    //更改录像通道名称
    public void changeChannelName(String device_id, String  channel, String channel_name) {
        // Null arguments are sent as empty strings, not omitted. No callback is defined here; the
        // context and the action string are handed to HTTPClient together with the request.
        Map<String,String> map = new HashMap<String, String>();
        map.put("device_id",device_id==null?"":device_id);
        map.put("channel",channel==null?"":channel);
        map.put("channel_name",channel_name==null?"":channel_name);
        new HTTPClient(ctx, "http://cloud.example/ys_new/index.php?r=as/device/setDeviceChannelName",map, "com.pellarel.freeip.changeChannelNameaction");
    }

    /**
     * Deletes alarm messages by numeric id, sent through HTTPClients as a list of integers. A null
     * or empty list broadcasts 701 at once and sends nothing. Success broadcasts 0, and every
     * failure, network errors included, broadcasts 404, so this action's codes differ from the
     * rest of the class.
     */
    public void delEventMsg(List<EventMsg> msgs) {
        if(msgs==null || msgs.size()==0){
            Action.actionBroadcast(ctx,701, "com.pellarel.freeip.deleventmsg");
            return;
        }
        LogUtil.e("delEventMsg------1---msg",String.valueOf(msgs));
        List<Integer> params=new ArrayList<>();
        // Null messages, and ids that Integer.valueOf fails to convert, are skipped. For three
        // messages whose second id fails, only the first and third ids are sent; if every id
        // fails, an empty list is still sent.
        for(EventMsg m:msgs){
            if(m==null)continue;
            try {
                params.add(Integer.valueOf(m.getAm_id()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        LogUtil.e("delEventMsg------2----params",String.valueOf(params));
        new HTTPClients("http://cloud.example/ys_new/index.php?r=as/device/deleteAlarmMessage", params, new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                Action.actionBroadcast(ctx, 404, "com.pellarel.freeip.deleventmsg");

            }

            @Override
            public void onResponse(String arg0, int arg1) {
                try {
                    LogUtil.debugLog("delEventMsg##response = %s", arg0);
                    LogUtil.e("delEventMsg------3----arg0", String.valueOf(arg0));
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    if (code == 0) {
                        Action.actionBroadcast(ctx, 0, "com.pellarel.freeip.deleventmsg");
                    } else {
                        Action.actionBroadcast(ctx, 404, "com.pellarel.freeip.deleventmsg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 404, "com.pellarel.freeip.deleventmsg");

                }
            }
        },"");
    }


    /**
     * Asks the server about a device id and, on code 0, broadcasts the boolean "data" under
     * "responseDatakey" with 200. optBoolean gives false when "data" is missing or not
     * convertible, so such a reply reads as false rather than as an error. A rejection gives 401
     * with "msg", and only a JSONException gives 601.
     */
    public void checkDevice(String deviceId) {
        LogUtil.e("checkDevice",deviceId);
        LogUtil.e("CheckDeviceUrl","http://cloud.example/ys_new/index.php?r=common/account/checkDevice");
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id",deviceId);
        new HTTPClient(1, "http://cloud.example/ys_new/index.php?r=common/account/checkDevice", params, new StringCallback() {
            public void onResponse(String arg0, int arg1) {
                LogUtil.e("checkDevice==arg0",arg0);
                try{
                    JSONObject json = new JSONObject(arg0);
                    if (json==null)return;

                    int code = json.optInt("code");
                    if(code == 0){
                        Bundle b=new Bundle();
                        boolean hasCode=json.optBoolean("data");
                        b.putBoolean("responseDatakey",hasCode);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.actionCheckDevice",b);
                    }else{
                        String msg = json.getString("msg");
                        Bundle b=new Bundle();
                        b.putString("responseDatakey",msg);
                        Action.actionBroadcast(ctx,401,"com.pellarel.freeip.actionCheckDevice",b);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Action.actionBroadcast(ctx,601,"com.pellarel.freeip.actionCheckDevice");
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                LogUtil.e("checkDevice",arg0.toString()+"Exception=="+arg1.toString());
                Action.actionBroadcast(ctx,601,"com.pellarel.freeip.actionCheckDevice");
            }
        }, null);
    }
}
