/*
 * Runs the user-account requests: fetching the profile, changing nickname, real name and password,
 * and uploading a new avatar. Results go out as app broadcasts through the Context stored by init
 * on the single shared instance. getUserInfoaction stores a UserInfo in StringCache under userInfo
 * and broadcasts 200 with no payload, so receivers read the profile from that cache. saveIcon
 * compresses and uploads the icon kept by LocaleFileManager, then downloads the server's copy into
 * the user icon folder through getHttpUserIcon. Both the upload and the download broadcast on the
 * same action. The usual statuses hold: 200 success, 401 server rejection, 601 parse or transport
 * failure.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserControllerManager  implements IManager
{
    /**
     * Public and static, so other code can reach or replace it; getInstance creates it only while
     * it is null.
     */
    public static UserControllerManager controllerManager = null;
    private Context ctx;
    
    /**
     * Creation and return happen under the class lock, so concurrent first calls share one
     * instance.
     */
    public static final UserControllerManager getInstance()
    {
        synchronized (UserControllerManager.class)
        {
            if (controllerManager == null)
            {
                controllerManager = new UserControllerManager();
            }
            return controllerManager;
        }
    }
    
    @Override
    public void init(Context context)
    {
        // Stored for the callbacks, which read it when they fire, so it must be set before any
        // request completes.
        ctx = context;
    }
    
    
    
    
    //获取用户信息接口
    public void getUserInfoaction() {
        // Sends an empty form map.
        Map<String, String> params = new HashMap<String, String>();
        new HTTPClient(1, "http://app.vendor.example/ys_new/index.php?r=as/user/getUserInfo", params, new StringCallback()
        {
            @Override
            public void onResponse(String response, int i)
            {
                LogUtil.e("UserControllerMerager==response", response);
                try
                {
                    JSONObject object = new JSONObject(response);
                    
                    // getInt throws on a missing or non-numeric code, which leads to the 601
                    // catch.
                    int code = object.getInt("code");
                    
                    if (code == 0)
                    {
                        // Each getString below throws if its field is missing, so one absent field
                        // means nothing is cached and 601 is broadcast.
                        JSONObject job = object.getJSONObject("data");
                        UserInfo info = new UserInfo();
                        info.setEmail(job.getString("email_addr"));
                        info.setIfBind(job.getString("email_check"));
                        info.setPhoneNumber(job.getString("phone_number"));
                        info.setRealName(job.getString("real_name"));
                        info.setSubName(job.getString("nickname"));
                        info.setUserIconPath(job.getString("user_img"));
                        info.setUserId(job.getString("user_id"));
                        // Cached before the broadcast, so a receiver that reads userInfo when
                        // notified already finds the new values.
                        StringCache.getInstance().saveBusinessDate("userInfo", info);
                        
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.getuserinfoaction");
                    }
                    else
                    {
                        // A non-zero code without msg throws and is reported as 601 instead of
                        // 401.
                        String s = object.getString("msg");
                        Bundle b = new Bundle();
                        b.putString("responseDatakey", s);
                        Action.actionBroadcast(ctx, 401,
                                "com.pellarel.freeip.getuserinfoaction", b);
                    }
                } catch (Exception e)
                {
                    // The exception is swallowed without printing, unlike the other catch blocks
                    // in this class.
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getuserinfoaction");
                }
            }
            
            @Override
            public void onError(Call call, Exception arg1, int arg2)
            {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getuserinfoaction");
                
            }
        }, null);
    }
    
    //修改昵称接口
    public void setNickNameAction(String nickName) {
        Map<String, String> params = new HashMap<String, String>();
        // The new name is sent as the nickname form field.
        params.put("nickname", nickName);
        new HTTPClient(1, "http://app.vendor.example/ys_new/index.php?r=as/user/setNickName", params, new StringCallback()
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
                        
                        // On success the server's msg is also passed on under responseDatakey, so
                        // receivers get a message in both the 200 and the 401 case.
                        String s = object.getString("msg");
                        Bundle b = new Bundle();
                        b.putString("responseDatakey", s);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.setnicknameaction", b);
                    }
                    else
                    {
                        String s = object.getString("msg");
                        Bundle b = new Bundle();
                        b.putString("responseDatakey", s);
                        Action.actionBroadcast(ctx, 401,
                                "com.pellarel.freeip.setnicknameaction", b);
                    }
                    
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setnicknameaction");
                }
                
            }
            
            @Override
            public void onError(Call call, Exception arg1, int arg2)
            {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setnicknameaction");
            }
            
        }, null);
    }
    
    //修改真实姓名接口
    public void setRealNameAction(String realName) {
        Map<String, String> params = new HashMap<String, String>();
        // The new name is sent as the real_name form field.
        params.put("real_name", realName);
        new HTTPClient(1, "http://app.vendor.example/ys_new/index.php?r=as/user/setRealName", params, new StringCallback()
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
                        // Success and failure both forward msg; a missing msg in either branch
                        // throws and becomes 601.
                        String s = object.getString("msg");
                        Bundle b = new Bundle();
                        b.putString("responseDatakey", s);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.setrealnameaction", b);
                    }
                    else
                    {
                        String s = object.getString("msg");
                        Bundle b = new Bundle();
                        b.putString("responseDatakey", s);
                        Action.actionBroadcast(ctx, 401,
                                "com.pellarel.freeip.setrealnameaction", b);
                    }
                    
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setrealnameaction");
                }
            }
            @Override
            public void onError(Call call, Exception arg1, int arg2)
            {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setrealnameaction");
            }
        }, null);
    }
    //修改密码接口
    public void setPasswordAction(String oldPwd,String newPwd) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the results of MD5Util.getMD5Encoding go into the map; the plain passwords are
        // never sent by this method.
        params.put("old_pwd", MD5Util.getMD5Encoding(oldPwd));
        params.put("new_pwd", MD5Util.getMD5Encoding(newPwd));
        new HTTPClient(1, "https://app.vendor.example/ys_new/index.php?r=as/user/setPassword", params, new StringCallback()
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
                        // As with the name changes, a missing msg on either branch is reported as
                        // 601.
                        String s = object.getString("msg");
                        Bundle b = new Bundle();
                        b.putString("responseDatakey", s);
                        Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.setpasswordaction", b);
                    }
                    else
                    {
                        String s = object.getString("msg");
                        Bundle b = new Bundle();
                        b.putString("responseDatakey", s);
                        Action.actionBroadcast(ctx, 401,
                                "com.pellarel.freeip.setpasswordaction", b);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setpasswordaction");
                }
            }
            @Override
            public void onError(Call call, Exception arg1, int arg2)
            {
                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setpasswordaction");
            }
        }, null);
    }
    
    /**
     * Compresses the stored icon and uploads it as the multipart field filename, then fetches the
     * server's copy on success; results are broadcast on the setuserimgaction action.
     */
    public void saveIcon()
    {
        LogUtil.debugLog("saveIconsaveIconsaveIconsaveIcon");
        // Runs before the upload is built, so whatever file it writes already exists when getIcon
        // is read on the next line.
        LocaleFileManager.getInstance().compressIcon();
        new HTTPClient("http://app.vendor.example/ys_new/index.php?r=as/user/SetUserImg", "filename",LocaleFileManager.getInstance().getIcon(),
                new StringCallback()
                {
                    @Override
                    public void onResponse(String response, int i)
                    {
                        LogUtil.debugLog("cs------------HTTPClient==saveIcon"+response);
                        
                        try
                        {
                            JSONObject dataJSON = new JSONObject(response);
                            // optInt treats a missing or non-numeric code as 0, so such a response
                            // counts as success.
                            if (dataJSON.optInt("code") == 0)
                            {
                                // isInit is false, so the download broadcasts too: receivers can
                                // get 200 here and a second 200, or a 601, when the download ends.
                                getHttpUserIcon(dataJSON.optJSONObject("data").optString("head_img"),false);
                                Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.setuserimgaction");
                            }
                            else
                            {
                                Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.setuserimgaction");
                            }
                            
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            // A body that is not JSON gives 401 here, while a transport error
                            // gives 601.
                            Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.setuserimgaction");
                        }
                    }
                    
                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        LogUtil.debugLog("action===setUserImgAction onerror");
                        Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setuserimgaction");
                    }
                });
    }
    
    /**
     * Downloads the icon at url into the user icon folder; when isInit is true it stays silent,
     * and in this class it is only called with false.
     */
    private void getHttpUserIcon(String url, final boolean isInit)
    {
        // A null or empty url skips the download, and nothing is broadcast.
        if (!android.text.TextUtils.isEmpty(url))
        {
            // Always saved as userIcon.jpeg in this folder, so each download overwrites the
            // previous icon.
            final String cardPath = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH);
            LogUtil.debugLog("AppSettingManager debug##saveUserIcon name = userIcon.jpeg");
            new HTTPClient(0,url, null,
                    new FileCallBack(cardPath,"userIcon.jpeg")
                    {
                        @Override
                        public void onResponse(File arg0, int arg1) {
                            // A broadcast goes out only if the file exists after the download;
                            // otherwise this callback sends nothing.
                            if (arg0.exists()) {
                                LogUtil.debugLog("AppSettingManager debug##saveUserIcon ok");
                                if (!isInit) {
                                    Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.setuserimgaction");
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception arg1, int arg2) {
                            if (!isInit) {
                                Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.setuserimgaction");
                            }
                        }

                        // Download progress is not reported.
                        @Override
                        public void inProgress(float arg0, long arg1, int arg2) {

                        }
                    },null);

        }
    }
}
