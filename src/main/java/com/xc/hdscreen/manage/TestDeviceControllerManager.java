/*
 * Requests version data and demo device information from the server and reports results as app
 * broadcasts through the Context given to init. A single lazily created instance holds that
 * Context, so init must run before any request completes. actionUpdateVersion broadcasts on an
 * action string chosen by the caller, while the demo methods use fixed action strings. Version and
 * playback responses check a numeric code before using data. The demo list hands the raw body to
 * DemoInfo.parse and always reports 200.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Bundle;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.DemoInfo;
import com.xc.hdscreen.bean.VersionBean;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class TestDeviceControllerManager  implements IManager
{
    /**
     * Public and static, so other code can read or replace the instance directly; getInstance
     * creates it only while it is null.
     */
    public static TestDeviceControllerManager controllerManager = null;
    /**
     * Set by init and read by every callback when it fires.
     */
    private Context ctx;
    
    /**
     * Creation and return both happen under the class lock, so concurrent first calls still share
     * one instance.
     */
    public static final TestDeviceControllerManager getInstance()
    {
        synchronized (TestDeviceControllerManager.class)
        {
            if (controllerManager == null)
            {
                controllerManager = new TestDeviceControllerManager();
            }
            return controllerManager;
        }
    }
    
    @Override
    public void init(Context context)
    {
        ctx = context;
        
    }
    
    /**
     * The caller picks the broadcast action, so several screens can ask for the version and each
     * receives its own reply.
     */
    public void actionUpdateVersion(final String action) {
        Map<String, String> params = new HashMap<String, String>();
        new HTTPClient(1, "http://app.vendor.example/ys_new/index.php?r=as/version/version", params, new StringCallback()
        {
            
            @Override
            public void onResponse(String arg0, int arg1)
            {
                LogUtil.e("actionUpdateVersion==arg0", arg0);
                try
                {
                    JSONObject jobject = new JSONObject(arg0);
                   
                    // Unlike optInt elsewhere, getInt throws when code is missing or not numeric,
                    // and that goes to the catch below as 401.
                    int code = jobject.getInt("code");
                    
                    System.out.println("start get version ::::::::::" + arg0);
                    if (code == 0)
                    {
                        // Any exception raised while reading data or building the VersionBean is
                        // also caught and reported as 401.
                        VersionBean bean = VersionBean.paseVersion(jobject.getJSONObject("data"));
                        Bundle b = new Bundle();
                        b.putSerializable("responseDatakey", bean);
                        Action.actionBroadcast(ctx, 200, action,b);
                        
                        
                    } else {
                        Action.actionBroadcast(ctx, 401, action);
                    }
                } catch (Exception e)
                {
                    // This catch covers bad JSON too, so in this method a parse failure gives 401,
                    // not the 601 the other methods use.
                    Action.actionBroadcast(ctx, 401, action);
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onError(Call call, Exception arg1, int arg2)
            {
                Action.actionBroadcast(ctx, 601, action);
            }
            
        }, null);
    }
    /****************************************************体验Demo相关接口****************************************************/
    //获取测试设备参数
    public void actionGetDemoDeviceParams()
    {
        // Sends an empty form map.
        Map<String, String> params = new HashMap<String, String>();
        new HTTPClient(1, "http://app.vendor.example/ys_new/index.php?r=as/testDevice/getDeviceList", params, new StringCallback()
        {
            @Override
            public void onResponse(String response, int i)
            {
              System.out.println("httpresponse fg = " + response);
                // The whole body goes to DemoInfo.parse with no code check, and 200 is broadcast
                // whatever the server returned.
                List<DemoInfo> demos = DemoInfo.parse(response);
                
                Bundle b = new Bundle();
                // The cast is needed because List is not Serializable at compile time; at runtime
                // it succeeds only if the list object really is Serializable.
                b.putSerializable("responseDatakey", (Serializable) demos);
                Action.actionBroadcast(ctx, 200,
                        "com.pellarel.freeip.getdemodeviceparams", b);
                
            }
            
            @Override
            public void onError(Call call, Exception e, int i)
            {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getdemodeviceparams");
                
            }
            
        }, null);
    }

    //获取测试设备视频回放地址
    public void getDemoDeviceAction(String deviceName, String hour, String streamType)
    {
        Map<String, String> params = new HashMap<String, String>();
        // The hour argument is sent as time and streamType as type.
        params.put("device_name", deviceName);
        params.put("time", hour);
        params.put("type", streamType);
        new HTTPClient(1,
                "http://app.vendor.example/ys_new/index.php?r=as/testDevice/getDeviceVideo", params, new StringCallback()
        {
            
            @Override
            public void onResponse(String arg0, int arg1)
            {
                try
                {
                    JSONObject object = new JSONObject(arg0);
                    int code = object.getInt("code");
                    if (code == 0)
                    {
                        // getJSONObject throws when data is missing, which is reported as 601; a
                        // missing url inside data does not throw.
                        String url = object.getJSONObject("data").optString("url");
                        
                        Bundle b = new Bundle();
                        // Stored with putString, so receivers read the URL as a String under
                        // responseDatakey.
                        b.putString("responseDatakey", url);
                        Action.actionBroadcast(ctx, 200,
                                "com.pellarel.freeip.getdemodeviceurlaction", b);
                        
                    }
                    else
                    {
                        Action.actionBroadcast(ctx, 401,
                                "com.pellarel.freeip.getdemodeviceurlaction");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601,
                            "com.pellarel.freeip.getdemodeviceurlaction");
                }
            }
            
            @Override
            public void onError(Call call, Exception arg1, int arg2)
            {
                Action.actionBroadcast(ctx, 601,
                        "com.pellarel.freeip.getdemodeviceurlaction");
                
            }
            
        }, null );
    }

    /**
     * Sends only device_name; neither callback broadcasts anything, so callers get no notice of
     * success or failure.
     */
    public void scanDeviceVideo(final String deviceName)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_name", deviceName);
        new HTTPClient(1, "http://app.vendor.example/ys_new/index.php?r=as/testDevice/ScanDeviceByName", params, new StringCallback()
        {
            @Override
            public void onResponse(String response, int i)
            {
            }
            
            @Override
            public void onError(Call call, Exception e, int i)
            {

            }
            
        }, null);
    }
}
