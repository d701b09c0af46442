/*
 * Application subclass that installs multidex when the process starts. In onCreate it publishes
 * itself as a static context, sets up the HTTP client, the native player bridge and the string
 * cache, starts a fixed sequence of manager singletons, and sets Glide's view tag id. At runtime
 * it keeps a soft-referenced list of live activities, which screens register and unregister so
 * that all of them, or all but one, can be finished together. It also keeps a key-value map for
 * handing objects between screens, and time-zone helpers that combine the device's zone offset
 * with an hour value stored under "itemchoose" in the string cache.
 */
package com.xc.hdscreen.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.ru.carcam.R;
import com.xc.hdscreen.db.DBUtils;
import com.xc.hdscreen.manage.AccountManager;
import com.xc.hdscreen.manage.AppCacheManager;
import com.xc.hdscreen.manage.ChatManager;
import com.xc.hdscreen.manage.DeviceCateManager;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.manage.DeviceNativeManager;
import com.xc.hdscreen.manage.GroupManager;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.hdscreen.manage.PlatformManager;
import com.xc.hdscreen.manage.SendSuggManager;
import com.xc.hdscreen.manage.TestDeviceControllerManager;
import com.xc.hdscreen.manage.UserControllerManager;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    /**
     * Soft references let the collector reclaim an activity that the list still holds; cleared
     * entries are pruned only by addActivity.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();
    /**
     * Backing map for saveData and getData; a later save under the same key replaces the earlier
     * object.
     */
    private Map<String, Object> datas = new HashMap<>();
    /**
     * Returns null until onCreate has run, since the static field is set there.
     */
    public static Context getContext() {
        return application;
    }

    public static MyApplication application;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //解决方法数超出限制问题
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so code reached from the calls below can already use
        // getContext.
        application = this;
        LogUtil.debugLog("myapplication start");
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        OkHttpUtils.initClient(okHttpClient);
        NativeMediaPlayer.JniInitClassToJni();
        StringCache.getInstance().init(this);



        setManager();
        // Glide then keeps its request under this id instead of the view's plain tag, which leaves
        // setTag free for the app's own use.
        ViewTarget.setTagId(R.id.tag_glide);
        PlatformManager.setContext(getApplicationContext());

    }

    public int getLocalZoom() {
        return getZoom();
    }
    /**
     * Example: in a UTC+8 zone ZONE_OFFSET is 28800000, so offset/1000 is 28800. With "+2" cached,
     * the sign is stripped and 2*60 is added, giving 28920. With nothing cached, the default "0"
     * adds nothing. A non-numeric cached value makes Integer.parseInt throw.
     */
    private  int getZoom() {
        Calendar calendar = new GregorianCalendar();
        int offset = calendar.get(Calendar.ZONE_OFFSET);
        System.out.print("时区："+calendar.getTimeZone().getID() + "  偏移量::" + offset);
        String chosenOffset=StringCache.getInstance().queryCache("itemchoose","0");
        LogUtil.debugLog("offset ===" + chosenOffset);
        if (chosenOffset.startsWith("+")) {
            offset = offset/1000 + Integer.parseInt(chosenOffset.substring(1, chosenOffset.length())) * 60;
        } else {
            offset = offset/1000 + Integer.parseInt(chosenOffset) * 60;
        }
        LogUtil.debugLog("offset ===result=" + offset);
        return offset;

    }
    private String itemChoose;
    /**
     * Always returns the default zone's DST savings in milliseconds, such as 3600000 for a
     * one-hour shift or 0 where the zone has none. The branches only log and update itemChoose.
     */
    public int getDST() {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        LogUtil.debugLog("timeZone==" +timeZone);
        // itemChoose is refreshed only when the cached choice is non-zero and the zone observes
        // daylight time; in the zero case getZoom is called just for its log output.
        if (StringCache.getInstance().queryCache("itemchoose","0").equals("0")){
            getZoom();
        }else{
            if (timeZone.useDaylightTime() ) {
                itemChoose=StringCache.getInstance().queryCache("itemchoose","");
                int cur=cal.get(Calendar.MINUTE)+Integer.parseInt(itemChoose)*60;
                LogUtil.debugLog("cur==="+cur);

            }
        }
        return  timeZone.getDSTSavings() ;
    }


    /**
     * 保存一个数据，把需要保存的对象添加到这个集合。
     *
     * @param key 数据的标识，获取数据的时候传进去
     * @param obj 被保存的数据
     */
    public void saveData(String key, Object obj) {
        datas.put(key, obj);
    }

    /**
     * 获取数据
     *
     * @param key 数据的标识，获取数据的时候传进去
     * @return 被保存的数据
     */
    public Object getData(String key) {
        return datas.get(key);
    }

    /**
     * Each manager receives this application through init, in the order listed; StringCache is
     * initialised again here after onCreate has already done so.
     */
    private void setManager() {
        AppCacheManager.getInstance().init(this);
        LocaleFileManager.getInstance().init(this);
        AccountManager.getInstance().init(this);
        DeviceCateManager.getInstance().init(this);
        DeviceControllerManager.getInstance().init(this);
        GroupManager.getInstance().init(this);
        DBUtils.getInstance().init(this);
        TestDeviceControllerManager.getInstance().init(this);
        UserControllerManager.getInstance().init(this);

        StringCache.getInstance().init(this);
        SendSuggManager.getinstance().init(this);
        ChatManager.getInstace().init(this);
        DeviceNativeManager.getInstance().init(this);

    }

    /**
     * Scans for the activity while dropping cleared entries, lowering i and N after each removal
     * so the following entry is not skipped. If the activity is found, it is swapped with the last
     * entry and nothing is added, so with [A, B, C] a call with A leaves [C, B, A] and no
     * duplicate. Otherwise a new reference is appended at the end.
     */
    public void addActivity(Activity ac) {
        int N = activitys.size();
        for (int i = 0; i < N; i++) {
            SoftReference<Activity> activity = activitys.get(i);
            Activity a = activity.get();
            if (a == null) {
                activitys.remove(activity);
                i--;
                N--;
            } else if (a == ac) {
                if (i != N - 1) {
                    Collections.swap(activitys, i, N - 1);
                }
                return;
            }
        }
        activitys.add(new SoftReference<Activity>(ac));
    }

    /**
     * Removes only the first live entry identical to ac and stops; cleared references stay until
     * addActivity prunes them.
     */
    public void destoryActivity(Activity ac) {
        int N = activitys.size();
        for (int i = 0; i < N; i++) {
            SoftReference<Activity> activity = activitys.get(i);
            Activity a = activity.get();
            if (a != null && a == ac) {
                activitys.remove(activity);
                break;
            }
        }
    }

    /**
     * Calls finish on every live activity except the given one but removes no entries; removal is
     * left to destoryActivity.
     */
    public void exitOtherActivity(Activity currentActivity) {
        for (SoftReference<Activity> s : activitys) {
            Activity ac = s.get();
            if (ac != null && ac != currentActivity) {
                ac.finish();
            }
        }
    }

    /**
     * Same as exitOtherActivity with no activity spared.
     */
    public void exit() {
        for (SoftReference<Activity> s : activitys) {
            Activity ac = s.get();
            if (ac != null) {
                ac.finish();
            }
        }
    }

}
