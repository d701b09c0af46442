/*
 * Sends parameter get and set requests for a device through a native player on one background
 * thread, and turns the JSON replies into app broadcasts. Each public request method builds a
 * request string with createParams or createChannelParams, creates a new NativeMediaPlayer bound
 * to the handler and sends the string. Replies arrive at the handler as JniResponseBean messages,
 * which it routes by response type ("get_param", "set_param", "session_status") and command type
 * to the getnadevpa, getchanneldevpa, setnadevpa, setchanneldevpa or getsessionsuccess broadcast.
 * init must supply the Context first, because every broadcast uses it.
 */
package com.xc.hdscreen.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellarel.perfect.context.PfContext;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.AppContext;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.utils.JniRequestUtils;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNativeManager implements IManager {

	/**
	 * 管理器实例
	 */
	private static DeviceNativeManager instance = null;
	/**
	 * Set by init and used as the Context for every broadcast the handler sends.
	 */
	private Context ctx;

	/**
	 * Replaced by a new player for each request and set back to null by the handler once most
	 * replies are handled.
	 */
	private NativeMediaPlayer nativeMediaPlayer;
	/**
	 * Runs requests one at a time, in the order they were submitted.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();
	/**
	 * Only setDeviceSetting writes this field, and createParams reads it for set requests alone
	 * (get requests carry no type).
	 */
	private int mType=-1;

	/**
	 * Value passed as the type argument of setDeviceSetting; createParams only compares against
	 * TYPENVR.
	 */
	public final static int TYPEIPC=1;
	public final static int TYPENVR=2;

	public static DeviceNativeManager getInstance() {
		synchronized (DeviceNativeManager.class) {
			if (instance == null) {
				instance = new DeviceNativeManager();
			}
			return instance;
		}
	}

	@Override
	public void init(Context ctx) {
		this.ctx = ctx;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// JSON response delivered by the native player
			if (msg.what == PfContext.JNIRESPONSECODE) {
				if (msg.obj != null && msg.obj instanceof JniResponseBean) {
					final JniResponseBean response = (JniResponseBean) msg.obj;
                    LogUtil.e("DeviceNativeManagerresponse===",response.toString());
					// A reply with no type drops the player and reports a plain failure on
					// getnadevpa, skipping the switch.
					if (response.getType() == null) {
						nativeMediaPlayer = null;
						Action.actionBroadcast(ctx, 404,
								"com.pellarel.freeip.getnadevpa", null);
						return;
					} else {
                        LogUtil.e("JNImsg======",String.valueOf(msg.obj));
                        LogUtil.e("responseresponse###",String.valueOf(response.getType()));
					}
					switch (response.getType()) {
					case "get_param":
						if (response.getResponseCode() == 0) {
							//判断当前是请求回来的channel还是一般的
							LogUtil.e("DeviceNativeManager","channelAlarmalarm"+response.toString());
							// A body containing "motswitch" is treated as a channel reply and the
							// whole bean is sent; any other body is sent as its raw JSON string
							// and marks the device info as loaded.
							if (response.jsonData.contains("motswitch")) {
								Bundle bundleChannelAlarm = new Bundle();
								bundleChannelAlarm.putSerializable("responseDatakey", response);
								Action.actionBroadcast(ctx, 0,
										"com.pellarel.freeip.getchanneldevpa", bundleChannelAlarm);

							}else{
                                AppContext.getDeviceInfo = true;
                                LogUtil.e("responseresponse==",response.jsonData);

                                Bundle bundle = new Bundle();
								bundle.putSerializable("responseDatakey",
										response.jsonData);
								Action.actionBroadcast(ctx, 0,
										"com.pellarel.freeip.getnadevpa", bundle);
                            }
						} else if ("channel_info".equals(response.getCmdType())) {
							// A failed channel get goes to the channel listeners, like a failed
							// channel set.
							Action.actionBroadcast(ctx, 404,
									"com.pellarel.freeip.getchanneldevpa");
						} else {
                            // The failure broadcast carries the numeric response code as its
                            // extra.
                            AppContext.getDeviceInfo = false;
                            Bundle bundle = new Bundle();
							bundle.putSerializable("responseDatakey",
									response.getResponseCode());
							Action.actionBroadcast(ctx, 404,
									"com.pellarel.freeip.getnadevpa", bundle);
						}
						break;
					case "set_param":
						// Channel set replies go to setchanneldevpa and all other set replies go
						// to setnadevpa.
						if (response.getCmdType() != null && response.getCmdType().equals("channel_info")){
							if (response.getResponseCode() == 0) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("responseDatakey", response);
								Action.actionBroadcast(ctx, 0,
										"com.pellarel.freeip.setchanneldevpa", bundle);
							}else{
								Action.actionBroadcast(ctx, 404,
										"com.pellarel.freeip.setchanneldevpa");
							}
						}else{
							// Success needs two checks: the outer response code must be 0, and the
							// JSON body's own "responseCode" must also be 0 (-1 when the field is
							// missing). For example, a body of {"responseCode":3} is reported as
							// 404.
							if (response.getResponseCode() == 0) {
								if(TextUtils.isEmpty(response.jsonData)) {
									Action.actionBroadcast(ctx, 404,
											"com.pellarel.freeip.setnadevpa", null);
									return;
								}
								else{
									try {
										int responseCode=new JSONObject(response.jsonData).optInt("responseCode",-1);
										Bundle bundle = new Bundle();
										bundle.putSerializable("responseDatakey", response);
										// A restart reply counts as success whatever the inner
										// code is; this return, like the others in this handler,
										// skips clearing the player below.
										if (response.isReStart()){
											Action.actionBroadcast(ctx, 0,
													"com.pellarel.freeip.setnadevpa", bundle);
											return;
										}else if (responseCode == 0){
											Action.actionBroadcast(ctx, 0,
													"com.pellarel.freeip.setnadevpa", bundle);
										}else{
											Action.actionBroadcast(ctx, 404,
													"com.pellarel.freeip.setnadevpa", null);
										}
									} catch (JSONException e) {
										// A malformed body counts as a failed set.
										e.printStackTrace();
										Action.actionBroadcast(ctx, 404,
												"com.pellarel.freeip.setnadevpa", null);
									}
								}
							} else {
								Action.actionBroadcast(ctx, 404,
										"com.pellarel.freeip.setnadevpa", null);
							}
						}
						break;
					case "session_status":
                        LogUtil.e("response.getResponseCode()",String.valueOf(response.getResponseCode()));
						// A failed session is reported on getnadevpa with the code as its extra,
						// not on a session-specific action.
						if (response.getResponseCode() == 0) {
							Action.actionBroadcast(ctx, 0,
									"com.pellarel.freeip.getsessionsuccess", null);

						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("responseDatakey",
									response.getResponseCode());
							Action.actionBroadcast(ctx, 404,
									"com.pellarel.freeip.getnadevpa", bundle);
						}
						break;
					default:
						break;
					}
					nativeMediaPlayer = null;
				}
			}
		}
	};

	/**
	 * 获取设备信息
	 */
	public void getDeviceSetting(final String deviceId, final String dev_username,
			final String dev_userpassword) {
		// Builds and sends the request on the executor thread, so the caller never blocks on the
		// native call.
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("getDeviceSettinggetDeviceSetting");
				String requestJson = createGetParams(deviceId, dev_username,
						dev_userpassword);
				nativeMediaPlayer = new NativeMediaPlayer(handler);
				nativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId,
						requestJson);
			}
		});
	}

	/**
	 * 获取设备channel信息
	 */
	public void getDeviceChannelSetting(final String deviceId, final String dev_username,
								 final String dev_userpassword,final int channelID) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("getDevicechannelchannel");
				String requestJson = createGetChannelParams(deviceId, dev_username,
						dev_userpassword,channelID);
				// The channel index reaches the request as both "channel_id" and "channel".
				nativeMediaPlayer = new NativeMediaPlayer(handler);
				nativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId,
						requestJson);
			}
		});
	}
	/**
	 * 设置设备信息
	 *
	 * @param type 1ipc 2nvr
	 */
	public void setDeviceSetting(final String deviceId, final String dev_username,
			final String dev_userpassword, final Map<String, Object> param,final int type) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Written on the executor thread just before createParams reads it within the same
				// task, and kept for later set requests.
				mType=type;
				String requestJson = createSetParams(deviceId, dev_username,
						dev_userpassword, param);
				LogUtil.e("setDeviceSettingsetDeviceSettingsetDeviceSetting");
				nativeMediaPlayer = new NativeMediaPlayer(handler);
				nativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId,
						requestJson);
			}
		});
	}

	/**
	 * 设置设备channel信息
	 */
	public void setDeviceChannelSetting(final String deviceId, final String dev_username,
								 final String dev_userpassword, final Map<String, Object> param, final int channelID) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				String requestJson = createSetChannelParams(deviceId, dev_username,
						dev_userpassword, param,channelID);
				LogUtil.e("setDeviceSettingsetDeviceSettingsetDeviceSetting");
				nativeMediaPlayer = new NativeMediaPlayer(handler);
				nativeMediaPlayer.JniSendJsonReqToPlatformV2(deviceId,
						requestJson);
			}
		});
	}

	/**
	 * Starts from a fresh map; if any credential is null the result is "", which the caller still
	 * sends.
	 */
	private String createGetParams(String device_id, String dev_username,
			String dev_passwd) {
		String params = "";
		if (device_id != null && dev_username != null && dev_passwd != null) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			params = createParams(paramMap, device_id, dev_username,
					dev_passwd, false);
		}
		return params;
	}

	/**
	 * Passes the caller's own map on, so createParams adds its keys straight into that map.
	 */
	private String createSetParams(String device_id, String dev_username,
			String dev_passwd, Map<String, Object> paramMap) {
		String params = "";
		if (device_id != null && dev_username != null && dev_passwd != null) {
			params = createParams(paramMap, device_id, dev_username,
					dev_passwd, true);
		}
		return params;
	}

	private String createParams(Map<String, Object> paramMap, String device_id,
			String dev_username, String dev_passwd, boolean isSet) {
		String params = "";
		if (paramMap != null && device_id != null && dev_username != null
				&& dev_passwd != null) {
			// Adds the command, credentials and channel 0 to the map, overwriting any entries
			// already there under these keys.
			paramMap.put("cmd", isSet ? "cmd_set_param" : "cmd_get_param");
			paramMap.put("device_id", device_id);
			paramMap.put("dev_username", dev_username);
			paramMap.put("dev_passwd", dev_passwd);
			paramMap.put("channel_id", 0);
			paramMap.put("channel",0);
			// Only a set request with TYPENVR selects getPostNVRNameParma. Get requests and any
			// other type, including the initial -1, use getRequestToJni.
			if (isSet && mType==TYPENVR)
				params = JniRequestUtils.getPostNVRNameParma(paramMap);
			else
				params = JniRequestUtils.getRequestToJni(paramMap);
		}
		return params;
	}

	private String createGetChannelParams(String device_id, String dev_username,
							 String dev_passwd,int channelID) {
		String params = "";
		if (device_id != null && dev_username != null && dev_passwd != null) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			params = createChannelParams(paramMap, device_id, dev_username,
					dev_passwd, channelID,false);
		}
		return params;
	}

	private String createSetChannelParams(String device_id, String dev_username,
							 String dev_passwd, Map<String, Object> paramMap,int channelID) {
		String params = "";
		if (device_id != null && dev_username != null && dev_passwd != null) {
			params = createChannelParams(paramMap, device_id, dev_username,
					dev_passwd,channelID, true);
		}
		return params;
	}

	/**
	 * Channel requests are always built by getPostNameParma and tagged with cmd_type
	 * "channel_info", which the handler matches through getCmdType.
	 */
	private String createChannelParams(Map<String, Object> paramMap, String device_id,
							 String dev_username, String dev_passwd,int channelID, boolean isSet) {
		String params = "";
		if (paramMap != null && device_id != null && dev_username != null
				&& dev_passwd != null) {
			paramMap.put("cmd", isSet ? "cmd_set_param" : "cmd_get_param");
			paramMap.put("device_id", device_id);
			paramMap.put("dev_username", dev_username);
			paramMap.put("dev_passwd", dev_passwd);
			paramMap.put("channel_id", channelID);
			paramMap.put("channel",channelID);
			paramMap.put("cmd_type", "channel_info");
			params = JniRequestUtils.getPostNameParma(paramMap);
		}
		return params;
	}



}
