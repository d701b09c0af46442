/*
 * Sends the app's account, login and cloud-storage order requests, and reports each outcome as a
 * broadcast instead of a return value. Each public method builds a parameter map and passes it,
 * with a URL and a StringCallback, to HTTPClient. The callback parses the JSON reply and calls
 * Action.actionBroadcast with a status number and an action string that receivers listen for. Most
 * methods follow one pattern: a server code of 0 gives 200; any other code gives 401 with the
 * server's msg under responseDatakey; a transport failure, an empty body or a parse error gives
 * 601; some methods give 701 when input is missing. The methods depend on each other through
 * StringCache: sendEmail saves the session that changePwdAction needs, the login methods save the
 * name and password that autoLogin sends again, and autoLogin saves the cookie that showCodeImg
 * sends.
 */
package com.xc.hdscreen.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.AppContext;
import com.xc.hdscreen.bean.OrderItem;
import com.xc.hdscreen.bean.UserInfo;
import com.xc.hdscreen.utils.HTTPClient;
import com.xc.hdscreen.utils.LogUtil;
import com.xc.hdscreen.utils.MD5Util;
import com.xc.hdscreen.utils.StringCache;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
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
 * AccountManager 用于处理账户、相关界面信息
 * 
 */
public class AccountManager implements IManager {
	/**
	 * Shared store, set in init and not in the constructor. Requests write cache keys (user_name,
	 * username, password, cookie, the social tokens) and business data (resetSessionId, userInfo)
	 * through it. This is how one request's result reaches a later one.
	 */
	private StringCache stringCache;
	/**
	 * Context passed to every broadcast. It stays null until init runs, so init must be called
	 * before any request method.
	 */
	private Context ctx;
	/**
	 * Lazily created single instance, guarded by the class lock in getInstance.
	 */
	private static AccountManager instance = null;
	private static final String TAG = "AccountManager";
	/**
	 * Holds the cookie value that showCodeImg last read from the cache, just before it sends that
	 * value as the Cookie header.
	 */
	private String cookie;

	/**
	 * Every call takes the class lock, so the null check and the construction cannot race, and all
	 * callers get the same object. The constructor does no setup, so the first caller must still
	 * call init.
	 */
	public static final AccountManager getInstance() {
		synchronized (AccountManager.class) {
			if (instance == null) {
				instance = new AccountManager();
			}

			return instance;
		}
	}

	@Override
	public void init(Context ctx) {
		// The store and the context are only assigned here. Until init has run, every method that
		// touches stringCache or broadcasts through ctx works with null fields.
		stringCache = StringCache.getInstance();
		this.ctx = ctx;
	}
	/**********************************************************************/
	/**
	 * 获取用户服务器IP
	 */
	public void getLocaleIP() {
		// The map stays empty, so this endpoint is posted with no fields.
		Map<String, String> params = new HashMap<String, String>();
		new HTTPClient(1,
				"http://ip.vendor.example/ys_new/index.php?r=common/account/getUserServerIP",
				params, new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// A transport failure reports 601 on the same action string that success
						// uses, so one receiver handles both outcomes.
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.getlocaleip");
					}

					@Override
					public void onResponse(String response, int id) {
						LogUtil.debugLog(
								"accountmanager##getlocaleip = %s",
								response);
						if (response != null) {
							try {
								JSONObject jo = new JSONObject(
										response);
								if (jo != null) {
									JSONObject data = jo
											.optJSONObject("data");
									if (data != null) {
										String ip = data
												.optString("user_server_ip");
										String port = data
												.optString("user_server_port");
										String videoRecordUrl = data
												.optString("videoRecordUrl");
										// optString returns an empty string, not null, when the
										// key is missing. This check therefore always passes, and
										// an empty videoRecordUrl is stored as well.
										if (videoRecordUrl != null) {
											StringCache
													.getInstance()
													.saveBusinessDate(
															"videoRecordUrl",
															videoRecordUrl);
										}
										// Only a non-empty IP counts as success. It is written to
										// AppContext.reginPlatform before the broadcast, so
										// receivers can read it at once. This method signals
										// success with 0, where the others use 200.
										if (!TextUtils.isEmpty(ip)) {
											AppContext.reginPlatform = ip;
											Action.actionBroadcast(
													ctx,
													0,
													"com.pellarel.freeip.getlocaleip");
											LogUtil.debugLog(
													"accountmanager##getlocaleip AppContext.reginPlatform = %s",
													AppContext.reginPlatform);
											// Returning here keeps the trailing 601 broadcast from
											// also firing after a success.
											return;
										}
									}
								}
							} catch (JSONException e) {
								// After a parse error, control falls out of the try and reaches
								// the 601 broadcast below.
								e.printStackTrace();
							}
						}
						// Reached for a null body, a reply without a data object, an empty
						// user_server_ip, or malformed JSON. Every path except the early return
						// ends here, so each reply produces exactly one broadcast.
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.getlocaleip");
					}
				}, null);
	}

	/**
	 * Posts the caller's URL and params and only logs the outcome. Unlike the other methods it
	 * broadcasts nothing, so no receiver learns the result.
	 */
	public void getVideoRecordUrl(String url,
			Map<String, String> params) {
		new HTTPClient(1, url, params,
				new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtil.debugLog(
								"accountmanager#getVideoRecordUrl#onResponse = %s",
								e.toString());
					}

					@Override
					public void onResponse(String response, int id) {
						LogUtil.debugLog(
								"accountmanager#getVideoRecordUrl#onResponse = %s",
								response);
					}
				}, null);
	}
	/**
	 * 获取验证码图片
	 */

	public void showCodeImg(final ImageView img) {
		System.out.println("RegisterActivity=====showCodeImg");
		// The cookie comes from the cache key that autoLogin fills on success, so a captcha can
		// only be fetched after autoLogin has succeeded at least once. With an empty cookie, no
		// request is made, the image is left as it was, and nothing is broadcast.
		cookie = StringCache.getInstance()
				.queryCache("cookie", "");

		if (!TextUtils.isEmpty(cookie)) {
			System.out.println("RegisterActivity=====showCodeImg++cookie");
			OkHttpUtils
					.post()
					.url("https://ip.vendor.example/ys_new/index.php?r=as/account/getCaptcha")
					.addHeader("Cookie", cookie)
					.build()
					.execute(new BitmapCallback() {

						@Override
						public void onResponse(Bitmap bitmap, int id) {
							System.out
									.println("RegisterActivity=====showCodeImg"
											+ bitmap);
							// A null bitmap leaves the ImageView showing whatever it showed
							// before.
							if (bitmap == null) {
								return;
							}
							img.setImageBitmap(bitmap);
							System.out.println("loginmanager##showcodeimg##ok");
						}

						@Override
						public void onError(Call call, Exception exception,
								int id) {
							// Errors are only printed. The ImageView is left untouched and no
							// broadcast is sent, so callers cannot tell a failed fetch from a slow
							// one.
							System.out
									.println("loginmanager##showcodeimg##error==="
											+ exception.getMessage());
						}
					});
		}
	}
	/**********************************************************************/

	/**
	 * 检查用户名
	 */

	public void checkUsername(String username) {
		Map<String, String> params = new HashMap<String, String>();
		// The name is sent as given; there is no empty check before the request.
		params.put("user_name", username);
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/checkUsername", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						// An empty or null body counts as a failure (601) and is never handed to
						// the JSON parser.
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.checkUsername");
							return;
						}

						System.out
								.println("##checkUsername response = %s" + response);
						try {
							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {

								// optInt gives 0 when code is missing or not a number. A reply
								// such as {"msg":"taken"} with no code is therefore reported as
								// success (200).
								int code = jo.optInt("code"); // 获取返回码
								if (code == 0) {
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.checkUsername");
								} else {
									// getString throws when msg is absent. The exception lands in
									// the catch and turns the reply into a 601 instead of a 401.
									String msg = jo
											.getString("msg");
									// The server's message reaches receivers under
									// responseDatakey; every failure broadcast in this class uses
									// that key.
									Bundle bundle = new Bundle();
									bundle.putSerializable("responseDatakey",
											msg);

									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.checkUsername",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.checkUsername");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.checkUsername");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * 发送找回密码邮件
	 */

	public void sendEmail(String userName) {

		Map<String, String> params = new HashMap<String, String>();
		// Neither userName nor the response is checked for emptiness before use.
		params.put("user_name", userName);
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/sendForgetPwdMail", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(
								"sendEmailsendEmailsendEmailsendEmail",
								response);
						try {
							// There is no empty-body guard here. An empty string makes the
							// JSONObject constructor throw JSONException, which ends in the 601
							// branch below.
							JSONObject jo = new JSONObject(
									response);
							int code = jo.optInt("code"); // 获取返回码
							LogUtil.e("codecodecodecodecode",
									String.valueOf(code));
							if (code == 0) {
								// A success reply must carry both email_addr and session_id. If
								// either is missing, getString throws and the reply is reported as
								// 601, even though the server returned code 0.
								JSONObject json = jo
										.getJSONObject("data");
								String email = json
										.getString("email_addr");

								// The saved session_id is the resetSessionId that changePwdAction
								// sends. sendEmail must therefore succeed before a password reset
								// can be attempted.
								stringCache
										.saveBusinessDate("resetSessionId",
												json.getString("session_id"));

								// Receivers get the address the mail was sent to under
								// responseDatakey.
								Bundle bundle = new Bundle();
								bundle.putSerializable(
										"responseDatakey", email);
								Action.actionBroadcast(ctx,
										200,
										"com.pellarel.freeip.geBackPasswordCheckEmail",
										bundle);

							} else {
								String msg = jo.getString("msg");
								Bundle bundle = new Bundle();
								bundle.putSerializable(
										"responseDatakey", msg);
								Action.actionBroadcast(ctx,
										401,
										"com.pellarel.freeip.geBackPasswordCheckEmail",
										bundle);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.geBackPasswordCheckEmail");
						}
					}

					@Override
					public void onError(Call call, Exception exception,
							int id) {
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.geBackPasswordCheckEmail");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * 登录
	 */

	public void loginAction(final String user_name, final String password) {
		// A missing name or password ends the call with 701, and no request is made.
		if (TextUtils.isEmpty(user_name)
				|| TextUtils.isEmpty(password)) {
			Action.actionBroadcast(ctx,
					701,
					"com.pellarel.freeip.loginaction");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", user_name);
		// Only the MD5Util hash of the password is sent. The same hash is cached on success, so
		// autoLogin can send it again without hashing.
		params.put("password",
				MD5Util.getMD5Encoding(password));

		// Only the key names are printed, not their values.
		System.out.println("##loginAction request params = %s"
				+ params.keySet());
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/login", params, new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.loginaction");
							return;
						}
						System.out
								.println("##loginAction response = %s"
										+ response);
						try {

							JSONObject jo = new JSONObject(
									response);
							Log.e("loginAction-------json",
									String.valueOf(jo));
							if (jo != null) {
								int code = jo.optInt("code"); // 获取返回码
								if (code == 0) {

									// The name is cached under both user_name (read by autoLogin)
									// and username. The hashed password and the islogin flag are
									// written too. All of this happens before the 200 broadcast,
									// so receivers see the updated cache.
									stringCache.addCache(
											"user_name", user_name);
									stringCache.addCache(
											"username",
											user_name);
									stringCache.addCache(
											"password", MD5Util.getMD5Encoding(password));
									StringCache.getInstance()
											.saveBooleanPreference(
													"islogin", true);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.loginaction");
								} else {
									System.out
											.println("loginmanager"
													+ jo);
									// A non-zero reply with no msg throws here and is reported as
									// 601 rather than 401.
									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.loginaction",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("failure");
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.loginaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						// Transport failures get the same 601 as parse failures; the exception is
						// not passed on.
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.loginaction");
					}
				}, null);
	}

	/**********************************************************************/

	/**
	 * 注册
	 */

	public void submitResgisterInfo(String captcha,
			String user_name, String password) {
		// No inputs are checked here. Empty fields are sent as they are and left to the server to
		// reject.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", user_name);
		params.put("password",
				MD5Util.getMD5Encoding(password));
		// The captcha is sent as typed, next to the hashed password.
		params.put("captcha", captcha);

		System.out
				.println("##submitResgisterInfo request params = %s"
						+ params.keySet());
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/signupAdd", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						// An empty body is reported as 601 before any parsing.
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.registeraction");
							return;
						}

						System.out
								.println("##submitResgisterInfo response = %s"
										+ response);
						try {
							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code"); // 获取返回码
								// Registration success only broadcasts. Nothing is cached, so this
								// call does not log the user in.
								if (code == 0) {
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.registeraction");
								} else {

									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.registeraction",
											bundle);
								}
							}
						} catch (JSONException e) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.registeraction");
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {

						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.registeraction");
					}
				}, null);
	}
	/**********************************************************************/

	/**
	 * 更改密码接口
	 */
	public void changePwdAction(String code, String user_name,
			String password) {
		// Any empty argument makes the method return silently, with no request and no broadcast. A
		// receiver waiting on the resetPassword action then hears nothing.
		if (TextUtils.isEmpty(code)
				|| TextUtils.isEmpty(user_name)
				|| TextUtils.isEmpty(password)) {
			// 未填写完整信息
			return;
		}
		// Reads the session_id that a successful sendEmail saved. The cast relies on it being
		// stored as a String, which is how sendEmail stores it.
		String resetSession = (String) stringCache
				.getBusinessDate("resetSessionId");

		// The map is built before the session check. When there is no session, it is discarded
		// unsent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", user_name);
		params.put("password",
				MD5Util.getMD5Encoding(password));
		params.put("code", code);
		params.put("session_id", resetSession);

		// Only a non-empty reset session allows the request; otherwise the else branch reports the
		// failure.
		if (!TextUtils.isEmpty(resetSession)) {
			System.out
					.println("##changePwdAction request params = %s"
							+ params.keySet());

			new HTTPClient(1,
					"https://ip.vendor.example/ys_new/index.php?r=as/account/resetPwd", params,
					new StringCallback() {

						@Override
						public void onResponse(String response, int id) {

							if (TextUtils.isEmpty(response)) {
								Action.actionBroadcast(ctx,
										601,
										"com.pellarel.freeip.resetPassword");
								return;
							}

							System.out
									.println("##changePwdAction response = %s"
											+ response);
							try {
								JSONObject jo = new JSONObject(
										response);
								if (jo != null) {
									// This int code shadows the method's String code parameter
									// inside the callback. The parameter was already copied into
									// params, so the request is unaffected.
									int code = jo
											.optInt("code"); // 获取返回码

									// Both branches read msg with getString. A code-0 reply
									// without msg therefore ends in the catch as 601, and a
									// success carries the server's msg to receivers just as a
									// failure does.
									if (code == 0) {
										String msg = jo
												.getString("msg");
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"responseDatakey",
												msg);
										Action.actionBroadcast(
												ctx,
												200,
												"com.pellarel.freeip.resetPassword",
												bundle);

									} else {
										String msg = jo
												.getString("msg");
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"responseDatakey",
												msg);
										Action.actionBroadcast(
												ctx,
												401,
												"com.pellarel.freeip.resetPassword",
												bundle);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Action.actionBroadcast(
										ctx,
										601,
										"com.pellarel.freeip.resetPassword");

							}
						}

						@Override
						public void onError(Call arg0,
								Exception arg1, int arg2) {

							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.resetPassword");
						}
					}, null);
		} else {
			// An empty stored session means sendEmail has not succeeded. 601 is broadcast at once,
			// with no request.
			Action.actionBroadcast(ctx, 601,
					"com.pellarel.freeip.resetPassword");
			System.out
					.println("AccountManager##changePwdAction##error===no resetSession");
		}
	}

	/**********************************************************************/
	/**
	 * 自动登录
	 */
	public void autoLogin() {
		// Sends the cached name and password again. After loginAction the password is the MD5
		// hash; after a social login it is an empty string; with nothing cached, both are sent
		// empty.
		String userName = stringCache.queryCache("user_name",
				"");
		String password = stringCache.queryCache("password",
				"");
		// Neither value is checked, so an empty cache still produces a request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("password", password);
		params.put("user_name", userName);

		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/reAuthority", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(
									response);
							// Unlike the other callbacks, this one uses getInt. A missing or
							// non-numeric code throws and is reported as 601, instead of being
							// read as 0 and treated as success.
							int code = object.getInt("code");
							if (code == 0) {
								System.out
										.println("autoLogin=========");
								// The data string is stored as the cookie. showCodeImg later sends
								// it as its Cookie header, so this success is what allows captcha
								// images to be fetched.
								stringCache.addCache(
										"cookie",
										object.getString("data"));
								Action.actionBroadcast(
										ctx,
										200,
										"com.pellarel.freeip.autoLogin");
							} else {
								Action.actionBroadcast(
										ctx,
										401,
										"com.pellarel.freeip.autoLogin");
							}
						} catch (Exception e) {
							// Catches every Exception, not just JSONException, so a null body or
							// any parse failure ends as 601.
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.autoLogin");
						}

					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {

						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.autoLogin");
					}
				}, null);

	}

	/**********************************************************************/
	/**
	 * 微信登录
	 * 
	 * @param re_token
	 * @param action
	 */
	public void weChatLogin(final String re_token, final String action) {
		// The caller supplies the action string, and it is used for every broadcast of this
		// request, so each calling screen can listen for its own result. An empty refresh token
		// gets 701 at once, with no request.
		if (TextUtils.isEmpty(re_token)) {
			Action.actionBroadcast(ctx,
					701, action);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("refresh_token", re_token);

		// Only the key names are logged, not the token.
		LogUtil.e("weChatLogin----params",
				String.valueOf(params.keySet()));
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/WxLogin", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e("weChatLogin-------arg0",
								response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									action);
							return;
						}
						try {
							JSONObject jo = new JSONObject(
									response);
							LogUtil.e("weChatLogin-------json",
									String.valueOf(jo));
							if (jo != null) {

								int code = jo.optInt("code"); // 获取返回码
								LogUtil.e(
										"weChatLogin-------code",
										response);
								if (code == 0) {
									// A success reply must carry all seven profile fields. Each is
									// read with getString, so a missing field throws JSONException
									// and the login is reported as 601 instead of 200.
									JSONObject job = jo
											.optJSONObject("data");
									UserInfo userInfo = new UserInfo();
									userInfo.setEmail(job
											.getString("email_addr"));
									userInfo.setIfBind(job
											.getString("email_check"));
									userInfo.setPhoneNumber(job
											.getString("phone_number"));
									userInfo.setRealName(job
											.getString("real_name"));
									userInfo.setSubName(job
											.getString("nickname"));
									userInfo.setUserIconPath(job
											.getString("user_img"));
									userInfo.setUserId(job
											.getString("user_id"));

									// The profile is saved as business data under userInfo, for
									// other screens to read after the broadcast.
									StringCache
											.getInstance()
											.saveBusinessDate(
													"userInfo",
													userInfo);
									// The refresh token is cached under wechat_token. The server's
									// user_id is cached as both user_name and username, and the
									// password is set to an empty string, so a later autoLogin
									// sends the user id with an empty password.
									stringCache
											.addCache(
													"wechat_token",
													re_token);
									stringCache
											.addCache(
													"user_name",
													userInfo.getUserId());
									stringCache
											.addCache(
													"username",
													userInfo.getUserId());
									stringCache
											.addCache(
													"password",
													"");
									// The islogin flag is set before the 200 broadcast, matching
									// loginAction.
									StringCache
											.getInstance()
											.saveBooleanPreference(
													"islogin",
													true);
									Action.actionBroadcast(
											ctx,
											200,
											action);
								} else {
									System.out
											.println("loginmanager"
													+ jo);
									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									// The broadcast on failure goes to the caller's action string,
									// with the server's msg attached.
									Action.actionBroadcast(
											ctx,
											401,
											action,
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									action);
						}

					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						LogUtil.e("weChatLogin----arg0",
								String.valueOf(arg1));

						// Transport errors are logged and broadcast as 601 on the caller's action.
						Action.actionBroadcast(ctx,
								601, action);
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * Facebook登录
	 * 
	 * @param Token
	 */
	public void FBlogin(final String Token) {
		// An empty Facebook token gets 701 and no request, like the empty-input checks in
		// loginAction and weChatLogin.
		if (TextUtils.isEmpty(Token)) {
			Action.actionBroadcast(ctx,
					701,
					"com.pellarel.freeip.FBloginaction");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Token);
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/FbLogin", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG, response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.FBloginaction");
							return;
						}
						try {

							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code"); // 获取返回码
								if (code == 0) {
									// Unlike weChatLogin, this reads data with getJSONObject. A
									// missing data object throws JSONException and becomes 601.
									JSONObject job = jo
											.getJSONObject("data");
									UserInfo userInfo = new UserInfo();
									userInfo.setEmail(job
											.getString("email_addr"));
									userInfo.setIfBind(job
											.getString("email_check"));
									userInfo.setPhoneNumber(job
											.getString("phone_number"));
									userInfo.setRealName(job
											.getString("real_name"));
									userInfo.setSubName(job
											.getString("nickname"));
									userInfo.setUserIconPath(job
											.getString("user_img"));
									userInfo.setUserId(job
											.getString("user_id"));

									StringCache
											.getInstance()
											.saveBusinessDate(
													"userInfo",
													userInfo);
									// The Facebook token is cached under facebook_token. The same
									// user-id-and-empty-password caching as the other social
									// logins follows.
									stringCache
											.addCache(
													"facebook_token",
													Token);
									stringCache
											.addCache(
													"user_name",
													userInfo.getUserId());
									stringCache
											.addCache(
													"username",
													userInfo.getUserId());
									stringCache
											.addCache(
													"password",
													"");
									StringCache
											.getInstance()
											.saveBooleanPreference(
													"islogin",
													true);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.FBloginaction");
								} else {
									// A failure without msg throws and is reported as 601.
									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.FBloginaction",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("failure");
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.FBloginaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.FBloginaction");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * Twitter登录
	 * 
	 * @param accessToken
	 * @param tokenSecret
	 */
	public void TwitterLogin(final String accessToken,
			final String tokenSecret) {
		// There is no empty check on either token, so both are sent even when empty, and the 701
		// path used by the other logins never occurs here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("token_secret", tokenSecret);
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/Twitter", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG, response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.TwitterLoginaction");
							return;
						}
						try {

							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code"); // 获取返回码
								if (code == 0) {
									// The data object and its seven profile fields are all
									// required; a missing field turns success into 601.
									JSONObject job = jo
											.getJSONObject("data");
									UserInfo userInfo = new UserInfo();
									userInfo.setEmail(job
											.getString("email_addr"));
									userInfo.setIfBind(job
											.getString("email_check"));
									userInfo.setPhoneNumber(job
											.getString("phone_number"));
									userInfo.setRealName(job
											.getString("real_name"));
									userInfo.setSubName(job
											.getString("nickname"));
									userInfo.setUserIconPath(job
											.getString("user_img"));
									userInfo.setUserId(job
											.getString("user_id"));

									StringCache
											.getInstance()
											.saveBusinessDate(
													"userInfo",
													userInfo);
									// Both the access token and its secret are cached, under
									// twitter_token and twitter_token_secret, next to the user-id
									// and empty-password entries.
									stringCache
											.addCache(
													"twitter_token",
													accessToken);
									stringCache
											.addCache(
													"twitter_token_secret",
													tokenSecret);
									stringCache
											.addCache(
													"user_name",
													userInfo.getUserId());
									stringCache
											.addCache(
													"username",
													userInfo.getUserId());
									stringCache
											.addCache(
													"password",
													"");
									StringCache
											.getInstance()
											.saveBooleanPreference(
													"islogin",
													true);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.TwitterLoginaction");
								} else {
									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.TwitterLoginaction",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("failure");
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.TwitterLoginaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						// onError logs the call, the exception and the id before the 601
						// broadcast.
						LogUtil.e("TwitterLogin==onError",
								arg0 + "###" + arg1 + "###" + arg2);
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.TwitterLoginaction");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * Google登录
	 * 
	 * @param clientId
	 */
	public void GoogleLogin(final String clientId) {
		Map<String, String> params = new HashMap<String, String>();
		// clientId is sent as client_id, together with a google field whose value is always an
		// empty string.
		params.put("client_id", clientId);
		params.put("google", "");
		new HTTPClient(1,
				"https://ip.vendor.example/ys_new/index.php?r=as/account/google", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG, response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.GoogleLoginaction");
							return;
						}
						try {

							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code"); // 获取返回码
								if (code == 0) {
									// As in FBlogin, data and every profile field are required;
									// any missing one gives 601.
									JSONObject job = jo
											.getJSONObject("data");
									UserInfo userInfo = new UserInfo();
									userInfo.setEmail(job
											.getString("email_addr"));
									userInfo.setIfBind(job
											.getString("email_check"));
									userInfo.setPhoneNumber(job
											.getString("phone_number"));
									userInfo.setRealName(job
											.getString("real_name"));
									userInfo.setSubName(job
											.getString("nickname"));
									userInfo.setUserIconPath(job
											.getString("user_img"));
									userInfo.setUserId(job
											.getString("user_id"));

									StringCache
											.getInstance()
											.saveBusinessDate(
													"userInfo",
													userInfo);
									// The clientId passed in, not a value from the server reply,
									// is what gets cached under google_token.
									stringCache
											.addCache(
													"google_token",
													clientId);
									stringCache
											.addCache(
													"user_name",
													userInfo.getUserId());
									stringCache
											.addCache(
													"username",
													userInfo.getUserId());
									stringCache
											.addCache(
													"password",
													"");
									StringCache
											.getInstance()
											.saveBooleanPreference(
													"islogin",
													true);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.GoogleLoginaction");
								} else {
									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.GoogleLoginaction",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("failure");
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.GoogleLoginaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.GoogleLoginaction");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * paywithWeChat
	 */
	public void weChatPay(String pfe_id, String device_id,
			int channel) {
		// channel is sent as its decimal string; for example, 2 becomes "2".
		Map<String, String> params = new HashMap<String, String>();
		params.put("pfe_id", pfe_id);
		params.put("device_id", device_id);
		params.put("channel", String.valueOf(channel));
		LogUtil.e(TAG, "pfe_id" + pfe_id + "===deviceId"
				+ device_id);
		new HTTPClient(1,
				"http://ip.vendor.example/ys_new/index.php?r=as/order/payCloudStorageOrderByWeChat", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG, "weChatPay" + response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.wechatpayaction");
							return;
						}
						try {
							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code");
								JSONObject data = jo
										.optJSONObject("data");
								if (code == 0) {
									// On success, the whole data object is turned back into JSON
									// text and passed as one string under responseDatakey, so
									// receivers must parse it again. A missing data object throws
									// and becomes 601.
									String message = jo.getJSONObject(
											"data")
											.toString();
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											message);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.wechatpayaction",
											bundle);
								} else {

									// Failure follows the usual pattern: msg under responseDatakey
									// with 401, or 601 when msg is missing.
									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.wechatpayaction",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.wechatpayaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						LogUtil.e(TAG, "weChatPay==onError"
								+ arg0 + "Exception"
								+ arg1 + "arg2" + arg2);
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.wechatpayaction");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * 获取购买项目
	 */
	public void getOrderType(String device_id, int channel) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", device_id);
		// The channel number is sent as a string, as in the other order requests.
		params.put("channel", String.valueOf(channel));
		new HTTPClient(1,
				"http://ip.vendor.example/ys_new/index.php?r=as/order/getOrderType", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG, "getOrderType" + response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.getordertypeaction");
							return;
						}
						try {
							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code");
								if (code == 0) {
									List<OrderItem> orderItemLis = new ArrayList<OrderItem>();
									JSONObject data = jo
											.getJSONObject("data");
									// endTime and isActive use optString, so either may arrive as
									// an empty string. orderTypeList is read with getJSONArray, so
									// if it is missing the reply becomes 601.
									String endTime = data
											.optString("endTime");
									String isActive = data
											.optString("isActive");
									JSONArray orderTypeList = data
											.getJSONArray(
													"orderTypeList");
									// Each array element is turned back into its JSON text with
									// String.valueOf and handed to OrderItem.parse. An empty array
									// still broadcasts 200, with an empty list.
									for (int i = 0; i < orderTypeList
											.length(); i++) {
										OrderItem item = OrderItem.parse(
												String.valueOf(orderTypeList
														.get(i)));
										orderItemLis.add(item);
									}

									// Three values are sent: the list under responseDatakey (cast
									// to Serializable, which ArrayList implements), endTime under
									// responseDatakey2 and isActive under responseDatakey3.
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											(Serializable) orderItemLis);
									bundle.putSerializable(
											"responseDatakey2",
											endTime);
									bundle.putSerializable(
											"responseDatakey3",
											isActive);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.getordertypeaction",
											bundle);
								} else {
									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.getordertypeaction",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.getordertypeaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						LogUtil.e(TAG, "getOrderType==onError"
								+ arg0 + "Exception"
								+ arg1 + "arg2" + arg2);
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.getordertypeaction");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * 检测微信订单
	 */
	public void checkWeChatOrder(String order_id,
			String device_id, int channel) {
		Map<String, String> params = new HashMap<String, String>();
		// The order id to check is sent together with the device and channel it was bought for.
		params.put("order_id", order_id);
		params.put("device_id", device_id);
		params.put("channel", String.valueOf(channel));
		new HTTPClient(1,
				"http://ip.vendor.example/ys_new/index.php?r=as/order/checkWeChatOrder", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG, "checkWeChatOrder"
								+ response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.checkwechatorder");
							return;
						}
						try {
							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code");
								if (code == 0) {
									JSONObject data = jo
											.getJSONObject("data");
									// Both values use optString, so a data object without them
									// still gives 200, with empty strings. A missing data object
									// throws and gives 601.
									String check_result = data
											.optString("check_result");
									String end_time = data
											.optString("end_time");
									Bundle bundle = new Bundle();
									// Success uses the bundle keys useCloud and endTime rather
									// than responseDatakey, so receivers must read different keys
									// for the 200 and 401 broadcasts.
									bundle.putSerializable("useCloud",
											check_result);
									bundle.putSerializable("endTime",
											end_time);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.checkwechatorder",
											bundle);
								} else {

									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.checkwechatorder",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.checkwechatorder");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						LogUtil.e(TAG,
								"checkWeChatOrder==onError"
										+ arg0
										+ "Exception" + arg1
										+ "arg2" + arg2);
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.checkwechatorder");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * 检测paypal订单
	 */
	public void checkPaypalOrder(String txn_id, String pfe_id,
			String device_id, int channel) {
		Map<String, String> params = new HashMap<String, String>();
		// The transaction id and the pfe_id are sent to the checkOrder endpoint along with the
		// device and channel.
		params.put("txn_id", txn_id);
		params.put("pfe_id", pfe_id);
		params.put("device_id", device_id);
		params.put("channel", String.valueOf(channel));
		new HTTPClient(1,
				"http://ip.vendor.example/ys_new/index.php?r=as/order/checkOrder", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG, "checkPayPalOrder"
								+ response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.checkPayPalOrder");
							return;
						}
						try {
							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code");
								if (code == 0) {
									JSONObject data = jo
											.getJSONObject("data");
									// Same success layout as checkWeChatOrder: check_result under
									// useCloud and end_time under endTime, each empty when
									// missing.
									String check_result = data
											.optString("check_result");
									String end_time = data
											.optString("end_time");
									Bundle bundle = new Bundle();
									bundle.putSerializable("useCloud",
											check_result);
									bundle.putSerializable("endTime",
											end_time);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.checkPayPalOrder",
											bundle);
								} else {

									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.checkPayPalOrder",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.checkPayPalOrder");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						LogUtil.e(TAG, "checkPayPalOrder==onError"
								+ arg0 + "Exception"
								+ arg1 + "arg2" + arg2);
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.checkPayPalOrder");
					}
				}, null);
	}

	/**********************************************************************/
	/**
	 * 使用赠送
	 */
	public void usingTheGiftForDeviceFromUs(String channel_id,
			String device_id, int channel) {
		Map<String, String> params = new HashMap<String, String>();
		// channel_id is sent under the pfe_id key, the key that weChatPay and checkPaypalOrder
		// also use for their first argument.
		params.put("pfe_id", channel_id);
		params.put("device_id", device_id);
		params.put("channel", String.valueOf(channel));
		new HTTPClient(1,
				"http://ip.vendor.example/ys_new/index.php?r=as/order/usingTheGiftForDeviceFromUs", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e(TAG,
								"usingTheGiftForDeviceFromUs"
										+ response);
						if (TextUtils.isEmpty(response)) {
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.actionTheGiftForDeviceFromUs");
							return;
						}
						try {
							JSONObject jo = new JSONObject(
									response);
							if (jo != null) {
								int code = jo.optInt("code");
								if (code == 0) {
									JSONObject data = jo
											.getJSONObject("data");
									// Same success layout as the order checks: check_result under
									// useCloud and end_time under endTime.
									String check_result = data
											.optString("check_result");
									String end_time = data
											.optString("end_time");
									Bundle bundle = new Bundle();
									bundle.putSerializable("useCloud",
											check_result);
									bundle.putSerializable("endTime",
											end_time);
									Action.actionBroadcast(
											ctx,
											200,
											"com.pellarel.freeip.actionTheGiftForDeviceFromUs",
											bundle);
								} else {

									String msg = jo
											.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"responseDatakey",
											msg);
									Action.actionBroadcast(
											ctx,
											401,
											"com.pellarel.freeip.actionTheGiftForDeviceFromUs",
											bundle);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx,
									601,
									"com.pellarel.freeip.actionTheGiftForDeviceFromUs");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1,
							int arg2) {
						LogUtil.e(TAG,
								"usingTheGiftForDeviceFromUs==onError"
										+ arg0
										+ "Exception" + arg1
										+ "arg2" + arg2);
						// Transport errors are logged with the call, exception and id, then
						// broadcast as 601 on the gift action.
						Action.actionBroadcast(ctx,
								601,
								"com.pellarel.freeip.actionTheGiftForDeviceFromUs");
					}
				}, null);

	}

}
