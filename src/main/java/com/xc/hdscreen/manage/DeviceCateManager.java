/*
 * Wraps the server's device-group and cloud-storage endpoints as fire-and-forget requests whose
 * results come back only as broadcasts. Each public action builds a parameter map and hands it to
 * HTTPClient with a StringCallback. The callback parses the JSON reply and calls
 * Action.actionBroadcast with a numeric status and an action string specific to that endpoint.
 * List results and server messages travel in a Bundle under "responseDatakey". The shared
 * singleton must receive a Context through init before any reply arrives, because every callback
 * broadcasts with that stored context.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.bean.CateItem;
import com.xc.hdscreen.bean.CloudDevcieBean;
import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCateManager implements IManager {
	/**
	 * Stays null until init runs. Callbacks read this field when the reply arrives rather than
	 * when the request is made, so a later init call also changes where replies to pending
	 * requests are broadcast.
	 */
	private Context ctx;
	public static DeviceCateManager cateManager;
	private final static String TAG = "DeviceCateManager";

	/**
	 * Takes the class lock on every call, not only the first, so two threads racing on first use
	 * still share one instance.
	 */
	public static final  DeviceCateManager getInstance(){
		synchronized (DeviceCateManager.class) {
			if (cateManager == null)
				cateManager = new DeviceCateManager();
			
			return cateManager;
		}
		
	}
	@Override
	public void init(Context context) {
		// Replaces any earlier context for all later broadcasts from every action in this class.
		this.ctx=context;
		
	}
	//获得分组
	public  void actionGetFenzuAction(){
		
      // The group list request sends no parameters of its own.
      Map<String, String> params=new HashMap<String, String>();
        // Uses the same literal 1 that the other actions pass directly as HTTPClient's first
        // argument.
        int method = 1;
		String url="http://api.example/ys_new/index.php?r=as/deviceCate/getFenZuList";
		new HTTPClient(method,url,params,new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				LogUtil.e("cs======actionGetFenzuAction", response);
				// A null or empty body gets the same 601 status as a transport failure in onError.
				if(TextUtils.isEmpty(response)){
					//服务器异常
					Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getfenzuaction");
					return;
				}else{
					try {
						JSONObject json=new JSONObject(response);
						// optInt returns 0 when "code" is absent, so a reply with no code counts
						// as success here. The other actions use getInt, which throws instead.
						if(json!=null&&json.optInt("code")==0){
							List<CateItem>groupList=new ArrayList<CateItem>();
							groupList.clear();
							// getJSONArray throws if "data" is missing or is not an array, and
							// that exception ends in the 401 broadcast below.
							JSONArray jarray=json.getJSONArray("data");
							    // Caches the raw array text under "savegroup" before any item is
							    // decoded, so the cache is updated even if a later name fails to
							    // decode.
							    StringCache.getInstance().addCache("savegroup", String.valueOf(jarray));
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject jobject=jarray.getJSONObject(i);
									CateItem cate=new CateItem();
									cate.cateId = jobject.optString("cate_id");
									// Names arrive URL-encoded. For example, "a%20b" becomes "a
									// b", and a '+' also becomes a space.
									cate.cateName = URLDecoder.decode((jobject.optString("cate_name")), "UTF-8");
									groupList.add(cate);
								}
								Bundle bundle=new Bundle();
								// Receivers read the decoded group list back under
								// "responseDatakey".
								bundle.putSerializable("responseDatakey", (Serializable)groupList);
								Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.getfenzuaction", bundle);
								return;
						}
						// Reached only when the code is non-zero. It reports 401 with no bundle
						// and no server message.
						Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.getfenzuaction");
					} catch (JSONException   | UnsupportedEncodingException  e) {
						e.printStackTrace();
						//解析异常
						Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.getfenzuaction");
						return;
					}
				}
				
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.getfenzuaction");
			}
		}, null);
	}
	/**
	 * 修改分组名称
	 * @param cateName
	 * @param cateId
	 */
	public void actionUpdateFenzuAction(String cateName,String cateId){
		// Unlike save, the name goes under the key "cate_name".
		Map<String, String> params=new HashMap<String, String>();
		params.put("cate_name", cateName);
		params.put("cate_id", cateId);
		new HTTPClient(1, "http://api.example/ys_new/index.php?r=as/deviceCate/updateFenZu", params, new StringCallback() {
			
			@Override
			public void onResponse(String arg0, int arg1) {
				
				try {
					LogUtil.debugLog("update group name response = %s",arg0);
					JSONObject jobject=new JSONObject(arg0);
					// getInt throws when "code" is missing, so that reply is reported as 601, not
					// as a rejection.
					int code=jobject.getInt("code");
					if(code==0){
						Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.updatefenzuaction");
					}else{
						// getString throws if "msg" is absent, and the reply then falls into the
						// 601 path.
						String  msg=jobject.getString("msg");
						Bundle bundle=new Bundle();
						bundle.putSerializable("responseDatakey", msg);
						// Forwards the server's own code as the broadcast status. A reply of code
						// 3 with a msg arrives as status 3, whereas delete and save map every
						// rejection to 401.
						Action.actionBroadcast(ctx, code, "com.pellarel.freeip.updatefenzuaction", bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//解析异常
					Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.updatefenzuaction");
				}
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				//服务器异常
				Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.updatefenzuaction");
			}
		}, null);
	}
	/**
	 * 删除分组
	 * @param newItem
	 */
	public void actionDeleteFenZuAction(CateItem	newItem){
		Map<String, String> params=new HashMap<String, String>();
		// newItem must be non-null. Only its id is sent.
		params.put("cate_id", newItem.getCateId());
		new HTTPClient(1, "http://api.example/ys_new/index.php?r=as/deviceCate/deleteFenZu", params, new StringCallback() {
			
			@Override
			public void onResponse(String arg0, int arg1) {
				try {
					JSONObject object=new JSONObject(arg0);
					int code=object.getInt("code");
					if(code==0){
						Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.deletefenzuaction");
					}else{
						String msg=object.getString("msg");
						Bundle bundle=new Bundle();
						bundle.putSerializable("responseDatakey", msg);
						// A rejection carries the server's msg text in the bundle with status 401.
						Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.deletefenzuaction", bundle);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					//解析异常
		    		Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.deletefenzuaction");
				}
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				//服务器异常
	    		Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.deletefenzuaction");
			}
		}, null);
	}
	/**
	 * 保存分组
	 * @param catName
	 */
	public void actionSaveFenZuAction( String catName){
		Map<String, String> params=new HashMap<String, String>();
		// Sends the new name under "cat_name", a key different from the one the rename action
		// uses.
		params.put("cat_name",catName);
		new HTTPClient(1, "http://api.example/ys_new/index.php?r=as/deviceCate/saveFenzu", params, new StringCallback() {
			
			@Override
			public void onResponse(String arg0, int arg1) {
				try {
					JSONObject object=new JSONObject(arg0);
					int code=object.getInt("code");
					if(code==0){
						Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.savefenzuaction");
					}else{
						String message=object.getString("msg");
						Bundle bundle=new Bundle();
						bundle.putSerializable("responseDatakey", message);
						// As with delete, a rejection always reports 401 and carries the server's
						// message.
						Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.savefenzuaction", bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//解析异常
		    		Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.savefenzuaction");
				}
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				//服务器异常
	    		Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.savefenzuaction");
			}
		}, null);
	}
	/**
	 * 移动设备 
	 * @param deviceId
	 * @param cateid
	 */
	public void actionChangeDeviceCateAction(String deviceId,String cateid){
		Map<String, String> params=new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("cate_id", cateid);
		new HTTPClient(1, "http://api.example/ys_new/index.php?r=as/deviceCate/changDeviceCate", params, new StringCallback() {
			
			@Override
			public void onResponse(String arg0, int arg1) {
				try {
					JSONObject object=new JSONObject(arg0);
					int code=object.getInt("code");
					if(code==0){
						Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.cahngedeviceaction");
					}else{
						// A rejection is reported with no message, so listeners see only the 401
						// status.
						Action.actionBroadcast(ctx, 401, "com.pellarel.freeip.cahngedeviceaction");
					}
				} catch (Exception e) {
					e.printStackTrace();
					//解析异常
					Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.cahngedeviceaction");
				}
				
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				//服务器异常
				Action.actionBroadcast(ctx, 601, "com.pellarel.freeip.cahngedeviceaction");
			}
		}, null);
	}
	/* 云视频
	 * 获取某一设备的所有录期列表
	*/
	public void actionGetCloudVideoList(String device_id,String vl_id,String channel){
		Map<String, String> params=new HashMap<String, String>();
		params.put("device_id", device_id);
		params.put("vl_id", vl_id);
		params.put("channel", channel);
		// Logs the full parameter map before sending.
		LogUtil.e("actionGetCloudDeviceList===device_id====", params.toString());
        new HTTPClient(1, "http://api.example/ys_new/index.php?r=as/device/getDeviceCloudStorageVideoList", params, new StringCallback() {
			@Override
			public void onResponse(String arg0, int arg1) {
				LogUtil.e("actionGetCloudDeviceList===arg0", arg0);
				try {
					JSONObject jobject =new JSONObject(arg0);
					int code=jobject.getInt("code");
					if (code==0) {
						// optJSONArray returns null when "data" is missing or is not an array. In
						// that case nothing is broadcast at all, so listeners never hear back.
						JSONArray array=jobject.optJSONArray("data");
						if (array != null) {
							int len = array.length();
							ArrayList<CloudVideoBean> datas = new ArrayList<CloudVideoBean>();
							for (int i = 0; i < len; i++) {
								// parse receives null for entries that are not objects. Any null
								// result is dropped, so the list can be shorter than the array.
								CloudVideoBean event = CloudVideoBean.parse(array.optJSONObject(i));
								LogUtil.e("actionGetCloudDeviceList===CloudVideoBean", event+"");
								if (event != null) {
									datas.add(event);
								}
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("responseDatakey", datas);
							LogUtil.e("actionGetCloudDeviceList===BundleBundle", datas+"");
							Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.getCloudVideoList", bundle);
						}
					} else {
						// optString yields an empty string when "msg" is absent. A rejection
						// without a message therefore sends no broadcast.
						String msg = jobject.optString("msg");
						if (!TextUtils.isEmpty(msg)) {
							Bundle bundle = new Bundle();
							bundle.putString("responseDatakey", msg);
							Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.getCloudVideoList", bundle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse failures and transport failures both report 501, the same status as a
					// rejection with a message, so listeners can tell them apart only by whether a
					// bundle is present.
					Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.getCloudVideoList");
				}
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.getCloudVideoList");
				
			}
		}, null);
	}
	/**
	 * 获取所有开通云存储的设备
	 */
	public void actionGetAllCloudDeviceList(){
		// This request also sends no parameters.
		Map<String, String> params=new HashMap<String, String>();
        new HTTPClient(1, "http://api.example/ys_new/index.php?r=as/device/getAllDevicesHadTurnOnCloudStorageForAllType", params, new StringCallback() {
			@Override
			public void onResponse(String arg0, int arg1) {
				LogUtil.e("actionGetCloudDeviceList===arg0", arg0);
				try {
					JSONObject jobject =new JSONObject(arg0);
					int code=jobject.getInt("code");
					if (code==0) {
						// The list is created before the array check. If "data" is absent, the
						// success path still sends nothing.
						ArrayList<CloudDevcieBean>cloudDevcieIns=new ArrayList<CloudDevcieBean>();
						JSONArray array=jobject.optJSONArray("data");
						if (array != null) {
							int len = array.length();
							for (int i = 0; i < len; i++) {
								// Unlike the video lists, results are added without a null check,
								// and toString is called on each one for logging.
								CloudDevcieBean event = CloudDevcieBean.parse(array.optJSONObject(i));
								LogUtil.e("actionGetCloudDeviceList===event", event.toString());
									cloudDevcieIns.add(event);
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("responseDatakey", cloudDevcieIns);
							Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.getCloudDeviceList", bundle);
						}
					} else {
						String msg = jobject.optString("msg");
						if (!TextUtils.isEmpty(msg)) {
							Bundle bundle = new Bundle();
							bundle.putString("responseDatakey", msg);
							// A rejection here uses 404, while parse errors and transport errors
							// below use 501.
							Action.actionBroadcast(ctx, 404, "com.pellarel.freeip.getCloudDeviceList", bundle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.getCloudDeviceList");
				}
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.getCloudDeviceList");
				
			}
		}, null);
	}
	/**
	 * 获取云存储设备按时间点筛选接口
	 * @param deviceId
	 * @param time 录像时间
	 */
	public void actionGetDevcieCloudByTime(String deviceId,String time){
		Map<String, String> params=new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("time", time);
		// Parses the reply exactly like the per-device video list, but reports under its own
		// action string.
		new HTTPClient(1, "http://api.example/ys_new/index.php?r=as/device/getDeviceCloudStorageVideoListByTime", params, new StringCallback() {
			@Override
			public void onResponse(String arg0, int arg1) {
				LogUtil.e("actionGetDevcieCloudByTime===arg0", arg0);
				try {
					JSONObject jobject =new JSONObject(arg0);
					int code=jobject.getInt("code");
					if (code==0) {
						// As above, a missing or non-array "data" means no broadcast on success.
						JSONArray array=jobject.optJSONArray("data");
						if (array != null) {
							int len = array.length();
							ArrayList<CloudVideoBean> datas = new ArrayList<CloudVideoBean>();
							for (int i = 0; i < len; i++) {
								CloudVideoBean event = CloudVideoBean.parse(array.optJSONObject(i));
								LogUtil.e("actionGetDevcieCloudByTime===CloudVideoBean", event+"");
								if (event != null) {
									datas.add(event);
								}
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("responseDatakey", datas);
							LogUtil.e("actionGetDevcieCloudByTime===BundleBundle", datas+"");
							Action.actionBroadcast(ctx, 200, "com.pellarel.freeip.actionGetDevcieCloudByTime", bundle);
						}
					} else {
						String msg = jobject.optString("msg");
						if (!TextUtils.isEmpty(msg)) {
							Bundle bundle = new Bundle();
							bundle.putString("responseDatakey", msg);
							// A rejection with a message uses the same 501 status as the failure
							// paths. Only the bundle tells them apart.
							Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.actionGetDevcieCloudByTime", bundle);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.actionGetDevcieCloudByTime");
				}
			}
			
			@Override
			public void onError(Call arg0, Exception arg1, int arg2) {
				// Logs the call, the exception and the request id before reporting failure. This
				// is the only error handler in the class that does this.
				LogUtil.e("actionGetDevcieCloudByTime===call", arg0.toString()+"%%Exception=="+arg1.toString()+"%%int=="+arg2);
				Action.actionBroadcast(ctx, 501, "com.pellarel.freeip.actionGetDevcieCloudByTime");
				
			}
		}, null);
	}
}
