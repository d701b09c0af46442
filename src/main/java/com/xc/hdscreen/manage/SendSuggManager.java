/*
 * Sends feedback, picture uploads and device-uniting requests to the server, and reports each
 * outcome as an app broadcast instead of a return value. One shared instance holds the Context
 * passed to init, and every callback uses it to broadcast, so init must run before any send
 * method. The image paths (sendImage on a new thread, singlePic on the caller's thread) write a
 * compressed copy into a cache folder through LocaleFileManager and upload that copy as the
 * multipart field imageFiles. On success they delete the copy and broadcast the returned data
 * string. SendSugMsg and unbundlerDevice post plain form maps. All responses follow one pattern:
 * code 0 gives status 200, another code gives 401 with the server's msg, a parse failure or
 * transport error gives 601, and missing input gives 701.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSuggManager
{
    /**
     * The one shared instance, created on first use by getinstance and never replaced in this
     * class.
     */
    private static SendSuggManager                   suggManager;

    /**
     * Set only by init and read by every callback when it fires, so it must be set before any
     * request completes.
     */
    private Context context;

    /**
     * Creation and return both happen under the class lock, so two threads calling this at once
     * still get the same single instance.
     */
    public static SendSuggManager getinstance()
    {
        synchronized (SendSuggManager.class)
        {
            if (suggManager == null)
            {
                suggManager = new SendSuggManager();
            }
            return suggManager;
        }
    }

    /**
     * Replaces the Context used for broadcasts; callbacks still pending read the field when they
     * run, so they use whichever Context was set last.
     */
    public void init(Context context)
    {
        this.context = context;
    }

    /**
     * Accepts either a plain file path or a URI string; all results arrive as broadcasts on one
     * action string, never as a return value.
     */
    public void sendImage(final String imgPath) {
        // A null or empty path broadcasts 701 at once on the calling thread, and no thread or
        // request is started.
        if (TextUtils.isEmpty(imgPath)) {
            Action.actionBroadcast(context, 701,"com.pellarel.freeip.setPic");
        }else {
            // File checks and compression run on a new thread, so disk work never blocks the
            // caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(imgPath);
                    if (!file.exists()){
                        // the path may be a URI; fall back to its path component
                        boolean notFound = true;
                        Uri uri = Uri.parse(imgPath);
                        if (uri != null) {
                            String path = uri.getPath();
                            if (path != null){
                                LogUtil.debugLog("##SendSuggManager   sendImage  path = %s",path);
                                file = new File(path);
                                if (file.exists()) notFound = false;
                            }
                        }
                        // Neither the raw string nor its URI path names an existing file, so 701
                        // is broadcast and the thread ends without uploading.
                        if (notFound) {
                            LogUtil.debugLog("##SendSuggManager   sendImage  file is no exists");
                            Action.actionBroadcast(context, 701,"com.pellarel.freeip.setPic");
                            return;
                        }
                    }
                    // The copy keeps the source file's name inside the picture cache folder, so
                    // two sources with the same name write to the same cache file.
                    String compressedPath = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_PIC_CACHE_PATH)+File.separator+file.getName();
                    // Writes the compressed copy to compressedPath; the upload below reads that
                    // copy, not the original file.
                    LocaleFileManager.compressImageByPixel(file.getAbsolutePath(),100, compressedPath);
                    // Declared final so the anonymous callback can delete the copy after a
                    // successful upload.
                    final File imgFile = new File(compressedPath);
                    Map<String,File> paramsFile = new HashMap<String, File>();
                    // The key matches the field name imageFiles that is also passed as an argument
                    // to the HTTPClient call below.
                    paramsFile.put("imageFiles",imgFile);
                    // No extra form fields are sent with the upload.
                    Map<String,String> params = new HashMap<String, String>();
                    // Nothing is returned to the caller; the outcome is handled only in this
                    // callback, which broadcasts on the same action as the 701 cases.
                    new HTTPClient("https://app.vendor.example/ys_new/index.php?r=as/account/setPic  ", paramsFile,
                            params, new StringCallback()
                            {
                                @Override
                                public void onResponse(String response, int id)
                                {
                                    LogUtil.debugLog("##SendSuggManager   sendImage  okok==="+response);

                                    try
                                    {
                                        JSONObject json = new JSONObject(response);
                                        if (json != null)
                                        {
                                            // optInt yields 0 when code is missing or not numeric,
                                            // so such a response takes the success branch.
                                            int code = json.optInt("code");
                                            if(code == 0)
                                            {
                                                // The compressed copy is deleted only on code 0;
                                                // after a server error, bad JSON or a transport
                                                // error it stays in the cache folder.
                                                if(null != imgFile){
                                                    imgFile.delete();
                                                }
                                                // optString does not throw when data is missing, so
                                                // the 200 broadcast still goes out in that case.
                                                String imgUrl = json.optString("data");
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("responseDatakey", imgUrl);
                                                Action.actionBroadcast(context, 200, "com.pellarel.freeip.setPic",bundle);
                                            } else {
                                                // getString throws JSONException when msg is
                                                // missing, which lands in the catch below and turns
                                                // a 401 into a 601.
                                                String msg = json.getString("msg");
                                                Bundle b = new Bundle();
                                                b.putSerializable("responseDatakey", msg);
                                                Action.actionBroadcast(context, 401, "com.pellarel.freeip.setPic",b);
                                            }
                                        }
                                    } catch (JSONException e)
                                    {
                                        // Reached both for a body that is not JSON and for a
                                        // non-zero code without msg; both broadcast 601 with no
                                        // payload.
                                        e.printStackTrace();
                                        Action.actionBroadcast(context, 601, "com.pellarel.freeip.setPic");
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e, int id)
                                {
                                    // The exception is guarded against null here, and the request
                                    // id is logged instead of a message in that case.
                                    if (e != null) {
                                        LogUtil.debugLog("##SendSuggManager   sendImage error = %s",e.getMessage());
                                    }else {
                                        LogUtil.debugLog("##SendSuggManager   sendImage error = null"+id);
                                    }
                                    Action.actionBroadcast(context, 601, "com.pellarel.freeip.setPic");
                                }
                            }, "imageFiles", null);
                }
            }).start();
        }
    }

    /**
     * Runs on the caller's thread and posts the four values as form fields; every outcome is
     * broadcast on the feedbackMessage action.
     */
    public void SendSugMsg(String message,String pic, String email,String phone)
    {
        // Null arguments go into the map as they are, since HashMap accepts null values.
        Map<String, String> map = new HashMap<String, String>();
        map.put("message", message);
        map.put("pic", pic);
        map.put("email", email);
        map.put("phone", phone);

        new HTTPClient(1, "https://app.vendor.example/ys_new/index.php?r=common/account/feedbackMessage", map, new StringCallback()
        {

            @Override
            public void onResponse(String string, int id)
            {

                LogUtil.debugLog("##SendSugMsg sendmsg  okok" + string);
                try
                {
                    JSONObject json = new JSONObject(string);
                    LogUtil.debugLog("##json===" + json);
                    if (json != null)
                    {
                        // Same code rule as sendImage: a missing or non-numeric code counts as 0,
                        // so it is treated as success.
                        int code = json.optInt("code");
                        if (code == 0)
                        {
                            Action.actionBroadcast(context, 200, "com.pellarel.freeip.feedbackMessage");
                        }else {
                            // A non-zero code without msg throws here, so the caller sees 601
                            // rather than 401.
                            String msg = json.getString("msg");
                            Bundle b = new Bundle();
                            b.putSerializable("responseDatakey", msg);
                            Action.actionBroadcast(context, 401, "com.pellarel.freeip.feedbackMessage",b);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Action.actionBroadcast(context, 601, "com.pellarel.freeip.feedbackMessage");
                }

            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                // Transport errors broadcast 601 without logging, unlike sendImage's error path.
                Action.actionBroadcast(context, 601, "com.pellarel.freeip.feedbackMessage");
            }

        }, null);

    }

    /**
     * Works like sendImage but takes a File, runs entirely on the caller's thread, does not check
     * that the file exists, and broadcasts on the singlePic action.
     */
    public void singlePic(File imgFile) {
        if (imgFile == null) {
            Action.actionBroadcast(context, 701,"com.pellarel.freeip.singlePic");
        }else {
            LogUtil.e("##SendSuggManager   singlePic","okok==="+imgFile.getName());
            final File delFile;
            // The compressed copy goes into the user icon folder under the source file's name,
            // overwriting any earlier copy with that name.
            String imgPath = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH)+File.separator+imgFile.getName();
            LocaleFileManager.compressImageByPixel(imgFile.getAbsolutePath(),100, imgPath);
            // The parameter is switched to the compressed copy, so the upload map and the later
            // delete both refer to the copy.
            imgFile = new File(imgPath);
            // A separate final variable is needed because the reassigned parameter cannot be
            // captured by the anonymous callback.
            delFile = imgFile;
            Map<String,File> paramsFile = new HashMap<String, File>();
            paramsFile.put("imageFiles",imgFile);
            Map<String,String> params = new HashMap<String, String>();
            new HTTPClient("https://app.vendor.example/ys_new/index.php?r=as/account/setPic  ", paramsFile,
                    params, new StringCallback()
                    {
                        @Override
                        public void onResponse(String response, int id)
                        {
                            LogUtil.e("##SendSuggManager   singlePic s::",response);

                            try
                            {
                                JSONObject json = new JSONObject(response);
                                if (json != null)
                                {
                                    int code = json.optInt("code");
                                    if(code == 0)
                                    {
                                        // Only the compressed copy is removed, and only after code
                                        // 0; the caller's original file is untouched.
                                        if(null != delFile){
                                            delFile.delete();
                                        }
                                        String imgUrl = json.optString("data");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("responseDatakey", imgUrl);
                                        Action.actionBroadcast(context, 200, "com.pellarel.freeip.singlePic",bundle);
                                    } else {
                                        // As in sendImage, a missing msg turns this branch into
                                        // the 601 catch.
                                        String msg = json.getString("msg");
                                        Bundle b = new Bundle();
                                        b.putSerializable("responseDatakey", msg);
                                        Action.actionBroadcast(context, 401, "com.pellarel.freeip.singlePic",b);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                Action.actionBroadcast(context, 601, "com.pellarel.freeip.singlePic");
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            Action.actionBroadcast(context, 601, "com.pellarel.freeip.singlePic");
                        }
                    }, "imageFiles", null);
        }
    }

   //applyForUnitingDevice
    public void unbundlerDevice(String devid , String email , String pic){
        // Posts device_id, email and pic as form fields; outcomes follow the same 200, 401 and 601
        // pattern on the actionforinutingdevice action.
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_id", devid);
        map.put("email", email);
        map.put("pic", pic);
        new HTTPClient(1,  "https://app.vendor.example/ys_new/index.php?r=common/device/applyForUnitingDevice", map, new StringCallback()
        {

            @Override
            public void onResponse(String string, int id)
            {

                // This log tag is the same as SendSugMsg's, so lines from the two requests look
                // alike in the log.
                LogUtil.debugLog("##SendSugMsg sendmsg  okok" + string);
                try
                {
                    JSONObject json = new JSONObject(string);
                    LogUtil.debugLog("##json===" + json);
                    if (json != null)
                    {
                        int code = json.optInt("code");
                        if (code == 0)
                        {
                            Action.actionBroadcast(context, 200, "com.pellarel.freeip.actionforinutingdevice");
                        }else {
                            // A non-zero code without msg throws and is reported as 601 instead of
                            // 401.
                            String msg = json.getString("msg");
                            Bundle b = new Bundle();
                            b.putSerializable("responseDatakey", msg);
                            Action.actionBroadcast(context, 401, "com.pellarel.freeip.actionforinutingdevice",b);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Action.actionBroadcast(context, 601, "com.pellarel.freeip.actionforinutingdevice");
                }

            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                Action.actionBroadcast(context, 601, "com.pellarel.freeip.actionforinutingdevice");
            }

        }, null);
    }

}
