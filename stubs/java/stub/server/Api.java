/*
 * Answers the app's vendor API calls over in-memory state: the constructor derives cloud-storage
 * end times, recordings and alarm pictures from each seeded device, and handle() then serves every
 * request. handle() takes the route from the "r" form field or from an /as/ or /common/ path,
 * gives a cookieless caller a fresh session, refuses account routes while that session has no
 * account, and otherwise passes the call to route(), whose switch edits the seed's account objects
 * in place. Any other path is looked up in the held files, recordings, live tokens, terms page or
 * mailbox, or gets a 404 reply. The request's form is kept in a field that p() reads, so handle()
 * must store it before route() runs. handle() and the other entry points are synchronized, so all
 * of this state is used by one call at a time.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import stub.billing.Payments;
import stub.device.DeviceWorld;

/**
 * The vendor API of the server stand-in: every route the app posts to
 * (.../ys_new/index.php?r=ROUTE, or http://api.vendor.example/ROUTE), with state in memory
 * seeded from seed.json. Replies are {"code":0,"msg":"...","data":...}; a refusal has a code
 * other than 0 and a message. The shape of each data is written at its route. Routes under
 * as/device, as/deviceCate, as/order and as/user need the session cookie (PHPSESSID) that login,
 * reAuthority and the sign-in routes set; host names do not matter. Plain GETs: /upload/NAME
 * (uploaded and generated files), /cloud/VL_ID.mp4 (cloud recordings), /live/TOKEN (demo stream
 * description the native player reads), /ys_new/cloud_terms.html (the cloud-storage terms page),
 * http://stub.example/mail?to=EMAIL (the mailbox).
 */
class Api {

	static final String JSON = "application/json; charset=utf-8";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final int PAGE = 10;

	final JSONObject seed;
	final DeviceWorld world;
	private final JSONArray accounts;
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	String lastCaptcha;
	private final Map<String, List<String>> mail = new HashMap<>();
	private final Map<String, String[]> resetCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, JSONObject> streams = new HashMap<>();
	private final Map<String, JSONObject> orders = new HashMap<>();
	private final Set<String> usedPayments = new HashSet<>();
	/** "deviceId#channel" -> {end of storage in seconds}. */
	private final Map<String, long[]> cloud = new HashMap<>();
	private final List<JSONObject> videos = new ArrayList<>();
	private final List<JSONObject> alarms = new ArrayList<>();
	private final List<JSONObject> letters = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 20000;
	private Map<String, String> form;

	/** One HTTP answer. */
	static class Res {
		int status = 200;
		String type = JSON;
		byte[] body;
		String cookie;
	}

	Api(JSONObject seed) throws JSONException {
		this.seed = seed;
		accounts = seed.getJSONArray("accounts");
		world = new DeviceWorld(seed);
		long now = System.currentTimeMillis() / 1000;
		for (DeviceWorld.Device d : world.all()) {
			JSONObject days = d.info.optJSONObject("cloud");
			for (java.util.Iterator<String> it = days == null ? null : days.keys(); it != null && it.hasNext(); ) {
				String ch = it.next();
				cloud.put(d.id + "#" + ch, new long[]{now + days.getLong(ch) * 86400});
				int n = d.info.optInt("cloud_videos");
				for (int i = n; i > 0; i--) {
					String id = String.valueOf(++nextId);
					videos.add(new JSONObject().put("vl_id", id).put("device_id", d.id).put("channel", ch)
							.put("create_time", String.valueOf(now - i * 259200L / n)).put("duration", "60")
							.put("video_url", "http://cloud.example/cloud/" + id + ".mp4"));
				}
			}
			for (int i = 0; i < d.info.optInt("alarms"); i++) {
				String id = String.valueOf(++nextId);
				files.put("alarm_" + id + ".png", png(id));
				JSONObject owner = owner(d.id);
				alarms.add(new JSONObject().put("am_id", id).put("device_id", d.id).put("type", String.valueOf(i % 3 + 1))
						.put("device_name", owner == null ? d.id : binding(owner, d.id).getString("device_name"))
						.put("create_time", String.valueOf((now - i * 18000L) * 1000))
						.put("pic", "http://cloud.example/upload/alarm_" + id + ".png"));
			}
		}
	}

	synchronized List<String> mailbox(String email) {
		List<String> box = mail.get(email.toLowerCase());
		return box == null ? new ArrayList<String>() : new ArrayList<>(box);
	}

	synchronized List<JSONObject> alarms() {
		return new ArrayList<>(alarms);
	}

	synchronized String lastCode(String email) {
		String[] code = resetCodes.get(email.toLowerCase());
		return code == null ? null : code[0];
	}

	synchronized Res handle(String host, String path, Map<String, String> form, Map<String, byte[]> upload,
			String cookie) throws Exception {
		this.form = form;
		Res res = new Res();
		String sid = sid(cookie);
		String route = form.get("r");
		if (route == null && path.matches("/(as|common)/.+")) {
			route = path.substring(1);
		}
		if (route != null) {
			if (sid == null) {
				// a visitor gets a session at once (as PHP's session_start does): the captcha is kept in it
				sid = res.cookie = session(null);
			}
			JSONObject me = sessions.get(sid);
			route = route.trim();
			JSONObject out;
			if (me == null && route.matches("as/(device/(?!checkDeviceLocalUserPwd).*|deviceCate/.*|order/.*|user/.*)")) {
				out = fail(4001, "please log in first");
			} else if (route.equals("as/account/getCaptcha")) {
				String code = lastCaptcha = digits(4);
				captchas.put(sid, code);
				res.type = "image/png";
				res.body = png(code);
				return res;
			} else {
				out = route(route, host, me, upload, sid, res);
			}
			res.body = out.toString().getBytes(StandardCharsets.UTF_8);
			return res;
		}
		byte[] file = null;
		if (path.startsWith("/upload/")) {
			file = files.get(path.substring(8));
			res.type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
					? "application/vnd.android.package-archive" : "image/jpeg";
		} else if (path.startsWith("/cloud/")) {
			String id = path.substring(7).replace(".mp4", "");
			for (JSONObject v : videos) {
				file = v.getString("vl_id").equals(id) ? video(id) : file;
			}
			res.type = "video/mp4";
		} else if (path.startsWith("/live/")) {
			JSONObject s = streams.get(path.substring(6));
			if (s != null && s.getLong("expires") > System.currentTimeMillis()) {
				file = s.toString().getBytes(StandardCharsets.UTF_8);
				res.type = JSON;
			}
		} else if (path.equals("/ys_new/cloud_terms.html")) {
			file = ("<html><body><h3>Cloud storage terms</h3><p>A plan stores the recordings of one device channel"
					+ " for the days it names from the day it is paid or given; one free plan per channel.</p></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			res.type = "text/html; charset=utf-8";
		} else if ("stub.example".equals(host) && path.equals("/mail")) {
			file = new JSONObject().put("to", p("to")).put("messages", new JSONArray(mailbox(p("to"))))
					.toString().getBytes(StandardCharsets.UTF_8);
			res.type = JSON;
		}
		if (file == null) {
			res.status = 404;
			res.type = JSON;
			file = fail(404, "not found").toString().getBytes(StandardCharsets.UTF_8);
		}
		res.body = file;
		return res;
	}

	private JSONObject route(String route, String host, JSONObject me, Map<String, byte[]> upload, String sid, Res res)
			throws Exception {
		String user = p("user_name"), pwd = p("password"), id = p("device_id");
		JSONObject b = me == null ? null : binding(me, id);
		JSONObject acc = account(user);
		long now = System.currentTimeMillis() / 1000;
		switch (route) {
			// data {user_server_ip, user_server_port, videoRecordUrl}: this host
			case "common/account/getUserServerIP":
				return ok(new JSONObject().put("user_server_ip", host).put("user_server_port", "80")
						.put("videoRecordUrl", "http://" + host + "/ys_new/index.php?r=as/device/getDeviceCloudStorageVideoList"));
			case "as/account/checkUsername":
				return !EMAIL.matcher(user).matches() ? fail(1, "invalid email address")
						: acc != null ? fail(2, "this email is already registered") : ok(null);
			// captcha: the code of the image as/account/getCaptcha drew for this session
			case "as/account/signupAdd": {
				String want = captchas.remove(sid);
				if (!EMAIL.matcher(user).matches() || acc != null) {
					return fail(2, acc != null ? "this email is already registered" : "invalid email address");
				}
				if (want == null || !want.equals(p("captcha"))) {
					return fail(3, "wrong verification code");
				}
				if (!pwd.matches("[0-9a-fA-F]{32}")) {
					return fail(4, "invalid password");
				}
				accounts.put(new JSONObject().put("user_id", String.valueOf(++nextId)).put("user_name", user).put("password", pwd)
						.put("nickname", "").put("real_name", "").put("phone_number", "").put("email_check", "0")
						.put("user_img", "").put("tokens", new JSONObject()).put("groups", new JSONArray())
						.put("devices", new JSONArray()));
				return ok(null);
			}
			// data: the profile (see as/user/getUserInfo); sets the session cookie
			case "as/account/login":
				if (acc == null || !acc.getString("password").equalsIgnoreCase(pwd)) {
					return fail(1, "wrong user name or password");
				}
				res.cookie = session(acc);
				return ok(profile(acc));
			// data: "PHPSESSID=<session id>", also set as cookie
			case "as/account/reAuthority":
				if (acc == null || !acc.getString("password").equalsIgnoreCase(pwd)) {
					return fail(1, "wrong user name or password");
				}
				res.cookie = session(acc);
				return ok("PHPSESSID=" + res.cookie);
			// sign-in stand-ins: a token of the seed's "tokens" maps to its account; data: the profile
			case "as/account/WxLogin":
			case "as/account/FbLogin":
			case "as/account/Twitter":
			case "as/account/google": {
				String kind = route.endsWith("WxLogin") ? "wechat" : route.endsWith("FbLogin") ? "facebook"
						: route.endsWith("Twitter") ? "twitter" : "google";
				String token = kind.equals("wechat") ? p("refresh_token") : kind.equals("facebook") ? p("token")
						: kind.equals("twitter") ? p("access_token") + ":" + p("token_secret") : p("client_id");
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject a = accounts.getJSONObject(i);
					if (!token.isEmpty() && token.equals(a.getJSONObject("tokens").optString(kind))) {
						res.cookie = session(a);
						return ok(profile(a));
					}
				}
				return fail(1, "sign-in refused");
			}
			// mails a 6-digit code; data {email_addr, session_id}
			case "as/account/sendForgetPwdMail": {
				if (acc == null) {
					return fail(1, "this email is not registered");
				}
				String code = digits(6);
				String session = hex(16);
				resetCodes.put(user.toLowerCase(), new String[]{code, String.valueOf(now + 1800), session});
				mail(user, "Your password reset code is " + code + ". It is valid for 30 minutes.");
				return ok(new JSONObject().put("email_addr", acc.getString("user_name")).put("session_id", session));
			}
			// code: the mailed code; session_id: the one sendForgetPwdMail answered
			case "as/account/resetPwd": {
				String[] code = resetCodes.get(user.toLowerCase());
				if (acc == null || code == null || !code[0].equals(p("code")) || !code[2].equals(p("session_id"))
						|| Long.parseLong(code[1]) < now) {
					return fail(1, "wrong or expired verification code");
				}
				if (!pwd.matches("[0-9a-fA-F]{32}")) {
					return fail(2, "invalid password");
				}
				acc.put("password", pwd);
				resetCodes.remove(user.toLowerCase());
				return ok(null).put("msg", "password changed, please log in");
			}
			// multipart file part "imageFiles"; data: URL of the stored picture
			case "as/account/setPic":
				return upload.get("imageFiles") == null || upload.get("imageFiles").length == 0 ? fail(1, "no picture")
						: ok(store(host, upload.get("imageFiles")));
			case "common/account/feedbackMessage":
				if (p("message").isEmpty()) {
					return fail(1, "message is empty");
				}
				letters.add(new JSONObject(form));
				return ok(null).put("msg", "thank you for your feedback");
			case "common/device/applyForUnitingDevice":
				if (world.device(id) == null) {
					return fail(1, "device not found");
				}
				if (!EMAIL.matcher(p("email")).matches() || p("pic").isEmpty()) {
					return fail(2, "email and photo are needed");
				}
				letters.add(new JSONObject(form));
				return ok(null).put("msg", "application received, we will mail you");
			// data: true when device_id is a registered device
			case "common/account/checkDevice":
				return ok(world.device(id) != null);
			// data: the device's public fields (device_id, device_model, device_type, if_online, ...)
			case "as/account/getDeviceInfoByDid":
				return world.device(id) == null ? fail(1, "device not found") : ok(device(null, new JSONObject().put("device_id", id)));
			// data VersionBean {version_code, version_name, content, force, url}
			case "as/version/version": {
				JSONObject v = new JSONObject(seed.getJSONObject("app_version").toString());
				String name = "app-" + v.getString("version_name") + ".apk";
				files.put(name, ("PK\3\4 " + name).getBytes(StandardCharsets.US_ASCII));
				return ok(v.put("url", "http://" + host + "/upload/" + name));
			}
			// data: DemoInfo list [{device_name, device_type, is_vr "1"/"0", num (views, string)}]
			case "as/testDevice/getDeviceList": {
				JSONArray list = new JSONArray();
				JSONArray demos = seed.getJSONArray("demo_devices");
				for (int i = 0; i < demos.length(); i++) {
					JSONObject d = demos.getJSONObject(i);
					list.put(new JSONObject().put("device_name", d.get("device_name")).put("device_type", d.get("device_type"))
							.put("is_vr", d.get("is_vr")).put("num", String.valueOf(d.getInt("num"))));
				}
				return ok(list);
			}
			// type main|sub; data {url: rtsp://HOST/live/TOKEN, type}, the URL lives 10 minutes
			case "as/testDevice/getDeviceVideo": {
				JSONObject d = demo(p("device_name"));
				JSONArray size = d == null ? null : d.optJSONArray(p("type"));
				if (size == null) {
					return fail(1, d == null ? "demo device not found" : "unknown stream type");
				}
				String token = hex(16);
				streams.put(token, new JSONObject().put("device_name", d.get("device_name")).put("width", size.getInt(0))
						.put("height", size.getInt(1)).put("fps", p("type").equals("main") ? 25 : 15).put("codec", "H.264")
						.put("vr", d.get("is_vr")).put("expires", System.currentTimeMillis() + 600000));
				return ok(new JSONObject().put("url", "rtsp://" + host + "/live/" + token).put("type", p("type")));
			}
			// data {num}: the views counted so far
			case "as/testDevice/ScanDeviceByName": {
				JSONObject d = demo(p("device_name"));
				return d == null ? fail(1, "demo device not found") : ok(new JSONObject().put("num", d.put("num", d.getInt("num") + 1).getInt("num")));
			}
			// data {email_addr, email_check, phone_number, real_name, nickname, user_img, user_id}
			case "as/user/getUserInfo":
				return ok(profile(me));
			case "as/user/setNickName":
				me.put("nickname", p("nickname"));
				return ok(null).put("msg", "nickname saved");
			case "as/user/setRealName":
				me.put("real_name", p("real_name"));
				return ok(null).put("msg", "name saved");
			// old_pwd, new_pwd: MD5 hex
			case "as/user/setPassword":
				if (!me.getString("password").equalsIgnoreCase(p("old_pwd"))) {
					return fail(1, "the old password is wrong");
				}
				if (!p("new_pwd").matches("[0-9a-fA-F]{32}")) {
					return fail(2, "invalid password");
				}
				me.put("password", p("new_pwd"));
				return ok(null).put("msg", "password changed");
			// multipart file part "filename"; data {head_img: URL}
			case "as/user/SetUserImg":
				if (upload.get("filename") == null) {
					return fail(1, "no picture");
				}
				me.put("user_img", store(host, upload.get("filename")));
				return ok(new JSONObject().put("head_img", me.getString("user_img")));
			// data [{cate_id, cate_name (URL-encoded UTF-8)}]
			case "as/deviceCate/getFenZuList": {
				JSONArray list = new JSONArray();
				JSONArray groups = me.getJSONArray("groups");
				for (int i = 0; i < groups.length(); i++) {
					list.put(new JSONObject().put("cate_id", groups.getJSONObject(i).getString("cate_id"))
							.put("cate_name", URLEncoder.encode(groups.getJSONObject(i).getString("cate_name"), "UTF-8")));
				}
				return ok(list);
			}
			// cat_name; data {cate_id}
			case "as/deviceCate/saveFenzu": {
				String name = p("cat_name");
				if (name.isEmpty() || groupByName(me, name) != null) {
					return fail(1, name.isEmpty() ? "group name is empty" : "this group already exists");
				}
				String cate = String.valueOf(++nextId);
				me.getJSONArray("groups").put(new JSONObject().put("cate_id", cate).put("cate_name", name));
				return ok(new JSONObject().put("cate_id", cate));
			}
			case "as/deviceCate/updateFenZu": {
				JSONObject g = group(me, p("cate_id"));
				if (g == null || p("cate_name").isEmpty()) {
					return fail(1, g == null ? "group not found" : "group name is empty");
				}
				g.put("cate_name", p("cate_name"));
				return ok(null);
			}
			case "as/deviceCate/deleteFenZu": {
				JSONObject g = group(me, p("cate_id"));
				if (g == null) {
					return fail(1, "group not found");
				}
				remove(me.getJSONArray("groups"), g);
				JSONArray devs = me.getJSONArray("devices");
				for (int i = 0; i < devs.length(); i++) {
					if (g.getString("cate_id").equals(devs.getJSONObject(i).getString("cate_id"))) {
						devs.getJSONObject(i).put("cate_id", "0");
					}
				}
				return ok(null);
			}
			case "as/deviceCate/changDeviceCate":
			case "as/device/setDeviceNameAndType": {
				String cate = p("cate_id");
				if (b == null || "1".equals(b.getString("cate_id"))) {
					return fail(1, b == null ? "device not in your list" : "a shared device has no group");
				}
				if (!cate.equals("0") && group(me, cate) == null) {
					return fail(2, "group not found");
				}
				if (route.endsWith("Type") && p("device_name").isEmpty()) {
					return fail(3, "device name is empty");
				}
				b.put("cate_id", cate);
				if (route.endsWith("Type")) {
					b.put("device_name", p("device_name"));
				}
				return ok(null);
			}
			// data: the account's devices (device JSON: see device())
			case "as/device/getAllDevices":
			case "as/device/getVrDevices":
			case "as/device/getLocaleDevices": {
				JSONArray list = new JSONArray();
				JSONArray devs = me.getJSONArray("devices");
				for (int i = 0; i < devs.length(); i++) {
					DeviceWorld.Device d = world.device(devs.getJSONObject(i).getString("device_id"));
					if (route.endsWith("AllDevices") || route.endsWith("LocaleDevices") && d.info.optBoolean("lan")
							|| route.endsWith("VrDevices") && "IPC_5".equals(d.info.optString("device_detail_type"))) {
						list.put(device(me, devs.getJSONObject(i)));
					}
				}
				return ok(list);
			}
			case "as/device/setDeviceName":
				if (b == null || p("device_name").isEmpty()) {
					return fail(1, b == null ? "device not in your list" : "device name is empty");
				}
				b.put("device_name", p("device_name"));
				return ok(null);
			// the owner unbinds the device for everybody, a shared user only for himself
			case "as/device/breakDevice":
				if (b == null) {
					return fail(1, "device not in your list");
				}
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject other = binding(accounts.getJSONObject(i), id);
					if (other == b || other != null && !"1".equals(b.getString("cate_id"))) {
						remove(accounts.getJSONObject(i).getJSONArray("devices"), other);
					}
				}
				return ok(null);
			// local_user / local_pwd must log in to the device; verify is kept
			case "as/device/bindDevice":
			case "as/device/BindSharedDevice": {
				JSONObject owner = owner(id);
				int login = world.login(id, p("local_user"), p("local_pwd"));
				boolean shared = route.endsWith("SharedDevice");
				if (login != DeviceWorld.OK || b != null || (owner != null) != shared) {
					return fail(login == DeviceWorld.NO_DEVICE ? 1 : 2, login == DeviceWorld.NO_DEVICE ? "device not found"
							: login == DeviceWorld.OFFLINE ? "device is offline" : login != DeviceWorld.OK
							? "wrong device user name or password" : b != null ? "device already in your list"
							: shared ? "nobody shares this device" : "device is bound to another account");
				}
				me.getJSONArray("devices").put(new JSONObject().put("device_id", id).put("cate_id", shared ? "1" : "0")
						.put("device_name", shared ? binding(owner, id).getString("device_name") : id)
						.put("local_user", p("local_user")).put("local_pwd", p("local_pwd")).put("verify", p("verify")));
				return ok(null);
			}
			// checks the device's local login; a bound device keeps the new login
			case "as/device/checkDeviceLocalUserPwd": {
				int login = world.login(id, p("local_user"), p("local_pwd"));
				if (login != DeviceWorld.OK) {
					return fail(login, login == DeviceWorld.NO_DEVICE ? "device not found"
							: login == DeviceWorld.OFFLINE ? "device is offline" : "wrong device user name or password");
				}
				if (b != null) {
					b.put("local_user", p("local_user")).put("local_pwd", p("local_pwd"));
				}
				return ok(null);
			}
			// data {guessList: [MemberBean {user_id, user_name, nickname}],
			//       channelInfo: {channels_were_bought: ["1", ...]}} (1-based channels with storage)
			case "as/device/getDeviceGuessListAndChannelInfo": {
				if (b == null) {
					return fail(1, "device not in your list");
				}
				JSONArray members = new JSONArray(), bought = new JSONArray();
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject a = accounts.getJSONObject(i), other = binding(a, id);
					if (a != me && other != null && "1".equals(other.getString("cate_id"))) {
						members.put(new JSONObject().put("user_id", a.get("user_id")).put("user_name", a.get("user_name"))
								.put("nickname", a.get("nickname")));
					}
				}
				for (int ch = 1; ch <= world.device(id).channelCount(); ch++) {
					if (cloud.containsKey(id + "#" + ch)) {
						bought.put(String.valueOf(ch));
					}
				}
				return ok(new JSONObject().put("guessList", members)
						.put("channelInfo", new JSONObject().put("channels_were_bought", bought)));
			}
			// user_ids: comma list; only the owner removes shared users
			case "as/device/cancleBindDeviceByUserIds": {
				if (b == null || "1".equals(b.getString("cate_id"))) {
					return fail(1, "only the owner can do this");
				}
				int removed = 0;
				for (String uid : p("user_ids").split(",")) {
					for (int i = 0; i < accounts.length(); i++) {
						JSONObject a = accounts.getJSONObject(i), other = binding(a, id);
						if (a.getString("user_id").equals(uid.trim()) && other != null && "1".equals(other.getString("cate_id"))) {
							remove(a.getJSONArray("devices"), other);
							removed++;
						}
					}
				}
				return removed == 0 ? fail(2, "no such user") : ok(null);
			}
			// channel: 1-based
			case "as/device/setDeviceChannelName": {
				int ch = (int) num(p("channel"));
				if (b == null || ch < 1 || ch > world.device(id).channelCount() || p("channel_name").isEmpty()) {
					return fail(1, b == null ? "device not in your list" : "invalid channel or name");
				}
				if (!b.has("channel_names")) {
					b.put("channel_names", new JSONObject());
				}
				b.getJSONObject("channel_names").put(String.valueOf(ch), p("channel_name"));
				return ok(null);
			}
			// am_ids: JSON array or comma list (or a JSON body holding them). Alarm messages
			// (EventMsg) are {am_id, device_id, device_name, type "1"|"2"|"3", create_time (ms), pic}
			case "as/device/deleteAlarmMessage": {
				Matcher m = Pattern.compile("\\d+").matcher(p("am_ids") + "," + p("ids") + "," + p("body"));
				Set<String> ids = new HashSet<>();
				while (m.find()) {
					ids.add(m.group());
				}
				int before = alarms.size();
				for (JSONObject a : new ArrayList<>(alarms)) {
					if (ids.contains(a.getString("am_id")) && binding(me, a.getString("device_id")) != null) {
						alarms.remove(a);
					}
				}
				return before == alarms.size() ? fail(1, "no such message") : ok(null);
			}
			// data: CloudVideoBean list, newest first, 10 a page, before vl_id ("0": the newest):
			// [{vl_id, device_id, channel "1", create_time (s), duration, video_url}]
			case "as/device/getDeviceCloudStorageVideoList":
			// time (s): the recordings of the 24 hours from it, newest first
			case "as/device/getDeviceCloudStorageVideoListByTime": {
				if (b == null) {
					return fail(1, "device not in your list");
				}
				boolean byTime = route.endsWith("ByTime");
				long from = byTime ? num(p("time")) : 0, before = num(p("vl_id"));
				JSONArray list = new JSONArray();
				for (int i = videos.size() - 1; i >= 0 && (byTime || list.length() < PAGE); i--) {
					JSONObject v = videos.get(i);
					long t = v.getLong("create_time");
					if (v.getString("device_id").equals(id) && (byTime ? t >= from && t < from + 86400
							: v.getString("channel").equals(p("channel")) && (before <= 0 || v.getLong("vl_id") < before))) {
						list.put(v);
					}
				}
				return ok(list);
			}
			// data: CloudDevcieBean list [{device_id, device_name, device_model ("IPC"/"NVR"/"DVR"),
			//   end_time (s), channels: [CloudChannelBean {channel "1", channel_name, end_time}]}]
			case "as/device/getAllDevicesHadTurnOnCloudStorageForAllType": {
				JSONArray list = new JSONArray();
				JSONArray devs = me.getJSONArray("devices");
				for (int i = 0; i < devs.length(); i++) {
					JSONObject dev = device(me, devs.getJSONObject(i));
					JSONArray chs = new JSONArray();
					long end = 0;
					for (int ch = 1; ch <= dev.getJSONArray("channels").length(); ch++) {
						long[] c = cloud.get(dev.getString("device_id") + "#" + ch);
						if (c != null) {
							end = Math.max(end, c[0]);
							chs.put(new JSONObject().put("channel", String.valueOf(ch)).put("end_time", String.valueOf(c[0]))
									.put("channel_name", dev.getJSONArray("channels").getJSONObject(ch - 1).getString("channel_name")));
						}
					}
					if (end > 0) {
						list.put(new JSONObject().put("device_id", dev.get("device_id")).put("device_name", dev.get("device_name"))
								.put("device_model", dev.get("device_type")).put("end_time", String.valueOf(end)).put("channels", chs));
					}
				}
				return ok(list);
			}
			// data {endTime (s, "0" never), isActive "1"/"0" (had storage), orderTypeList: [OrderItem
			//   {type_id, type_name, CNY: [CouldTypeBean], USD: [CouldTypeBean]}]}, CouldTypeBean =
			//   {pfc_id (same plan in both lists), pfe_id (this price), name, days, price, currency, canBeGift}
			case "as/order/getOrderType": {
				long[] c = b == null ? null : cloud.get(id + "#" + p("channel"));
				return b == null ? fail(1, "device not in your list") : ok(new JSONObject()
						.put("endTime", c == null ? "0" : String.valueOf(c[0])).put("isActive", c == null ? "0" : "1")
						.put("orderTypeList", new JSONArray(seed.getJSONArray("order_types").toString())));
			}
			// the storage answers below: data {check_result "1", end_time (s)}
			case "as/order/usingTheGiftForDeviceFromUs": {
				JSONObject plan = plan(p("pfe_id"));
				if (b == null || plan == null || !"1".equals(plan.optString("canBeGift"))) {
					return fail(1, b == null ? "device not in your list" : "this plan is no gift");
				}
				if (cloud.containsKey(id + "#" + p("channel"))) {
					return fail(2, "the gift was already taken for this channel");
				}
				return grant(id, p("channel"), plan);
			}
			// data: WeChat Pay request {appid, partnerid, prepayid, package, noncestr, timestamp, sign, order_id}
			case "as/order/payCloudStorageOrderByWeChat": {
				JSONObject plan = plan(p("pfe_id"));
				if (b == null || plan == null || !"CNY".equals(plan.getString("currency"))) {
					return fail(1, b == null ? "device not in your list" : "no such WeChat Pay plan");
				}
				String order = "WX" + (++nextId), prepay = "wx" + hex(14);
				orders.put(order, new JSONObject(form).put("prepayid", prepay).put("paid", false));
				JSONObject pay = new JSONObject().put("appid", "wxstubapp0000001").put("partnerid", "1900000109")
						.put("prepayid", prepay).put("package", "Sign=WXPay").put("noncestr", hex(8))
						.put("timestamp", String.valueOf(now));
				return ok(pay.put("sign", md5(pay.toString())).put("order_id", order));
			}
			case "as/order/checkWeChatOrder": {
				JSONObject order = orders.get(p("order_id"));
				if (order == null || !order.getString("device_id").equals(id) || !order.getString("channel").equals(p("channel"))) {
					return fail(1, "no such order for this device");
				}
				if (!order.getBoolean("paid") && !Payments.isWeChatPaid(order.getString("prepayid"))) {
					return fail(2, "the order is not paid");
				}
				if (order.getBoolean("paid")) {
					return ok(new JSONObject().put("check_result", "1").put("end_time", String.valueOf(cloud.get(id + "#" + p("channel"))[0])));
				}
				order.put("paid", true);
				return grant(id, p("channel"), plan(order.getString("pfe_id")));
			}
			// txn_id: the PayPal payment id; its amount must be the USD price of pfe_id
			case "as/order/checkOrder": {
				Payments.PayPal pay = Payments.payPal(p("txn_id"));
				JSONObject plan = plan(p("pfe_id"));
				if (pay == null || usedPayments.contains(p("txn_id"))) {
					return fail(1, pay == null ? "payment not found" : "payment already used");
				}
				if (plan == null || !"USD".equals(pay.currency) || !plan.getString("currency").equals(pay.currency)
						|| pay.amount.compareTo(new BigDecimal(plan.getString("price"))) != 0
						|| !pay.deviceId.equals(id) || !String.valueOf(pay.channel).equals(p("channel"))) {
					return fail(2, "the payment does not match the plan");
				}
				usedPayments.add(p("txn_id"));
				return grant(id, p("channel"), plan);
			}
			default:
				return fail(404, "unknown route " + route);
		}
	}

	private JSONObject grant(String id, String channel, JSONObject plan) throws JSONException {
		long[] c = cloud.get(id + "#" + channel);
		long now = System.currentTimeMillis() / 1000;
		long end = Math.max(now, c == null ? 0 : c[0]) + plan.getLong("days") * 86400;
		cloud.put(id + "#" + channel, new long[]{end});
		return ok(new JSONObject().put("check_result", "1").put("end_time", String.valueOf(end)));
	}

	/**
	 * Device JSON: device_id, device_name, device_model, device_type, device_detail_type,
	 * if_online, if_bind, version, sys_version, check_str, local_user, local_pwd,
	 * device_connect_server, use_cloud_storage, can_use_cloud_storage, cate_id, cate_name,
	 * channels [{channel, channel_name}].
	 */
	private JSONObject device(JSONObject me, JSONObject b) throws JSONException {
		DeviceWorld.Device d = world.device(b.getString("device_id"));
		JSONObject out = new JSONObject(seed.getJSONObject("device_defaults").toString()).put("check_str", "");
		for (String k : new String[]{"device_id", "device_model", "device_type", "device_detail_type", "version",
				"sys_version", "check_str", "device_connect_server", "can_use_cloud_storage"}) {
			if (d.info.has(k)) {
				out.put(k, d.info.get(k));
			}
		}
		out.put("if_online", d.isUp() ? "1" : "0").put("if_bind", owner(d.id) == null ? "0" : "1");
		if (me == null) {
			return out;
		}
		String cate = b.getString("cate_id");
		JSONObject g = group(me, cate);
		JSONObject owner = owner(d.id);
		JSONArray chs = new JSONArray();
		String cloudOn = "0";
		for (int ch = 1; ch <= d.channelCount(); ch++) {
			JSONObject names = b.optJSONObject("channel_names");
			chs.put(new JSONObject().put("channel", ch).put("channel_name", names != null && names.has("" + ch)
					? names.getString("" + ch) : "CH" + ch));
			long[] c = cloud.get(d.id + "#" + ch);
			cloudOn = c != null && c[0] > System.currentTimeMillis() / 1000 ? "1" : cloudOn;
		}
		return out.put("device_name", b.getString("device_name")).put("local_user", b.getString("local_user"))
				.put("local_pwd", b.getString("local_pwd")).put("cate_id", cate).put("use_cloud_storage", cloudOn)
				.put("cate_name", g != null ? g.getString("cate_name") : "1".equals(cate) && owner != null
						? owner.getString("user_name") : "").put("channels", chs);
	}

	private JSONObject profile(JSONObject a) throws JSONException {
		JSONObject out = new JSONObject().put("email_addr", a.getString("user_name"));
		for (String k : new String[]{"email_check", "phone_number", "real_name", "nickname", "user_img", "user_id"}) {
			out.put(k, a.getString(k));
		}
		return out;
	}

	private String p(String key) {
		String v = form.get(key);
		return v == null ? "" : v.trim();
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String sid(String cookie) {
		Matcher m = Pattern.compile("PHPSESSID=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
		return m.find() ? m.group(1) : null;
	}

	private String session(JSONObject account) {
		String sid = hex(16);
		sessions.put(sid, account);
		return sid;
	}

	private JSONObject account(String userName) throws JSONException {
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("user_name").equalsIgnoreCase(userName)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject binding(JSONObject account, String deviceId) throws JSONException {
		return account == null ? null : find(account.getJSONArray("devices"), "device_id", deviceId);
	}

	private static JSONObject group(JSONObject account, String cateId) throws JSONException {
		return find(account.getJSONArray("groups"), "cate_id", cateId);
	}

	private static JSONObject groupByName(JSONObject account, String name) throws JSONException {
		return find(account.getJSONArray("groups"), "cate_name", name);
	}

	/** The account that bound the device (not as shared), or null. */
	private JSONObject owner(String deviceId) throws JSONException {
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject b = binding(accounts.getJSONObject(i), deviceId);
			if (b != null && !"1".equals(b.getString("cate_id"))) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	private static void remove(JSONArray list, Object item) {
		for (int i = 0; i < list.length(); i++) {
			if (list.opt(i) == item) {
				list.remove(i);
				return;
			}
		}
	}

	private JSONObject demo(String name) throws JSONException {
		return find(seed.getJSONArray("demo_devices"), "device_name", name);
	}

	private JSONObject plan(String pfeId) throws JSONException {
		JSONArray types = seed.getJSONArray("order_types");
		for (int i = 0; i < types.length(); i++) {
			for (String cur : new String[]{"CNY", "USD"}) {
				JSONObject plan = find(types.getJSONObject(i).getJSONArray(cur), "pfe_id", pfeId);
				if (plan != null) {
					return plan;
				}
			}
		}
		return null;
	}

	private void mail(String to, String text) {
		List<String> box = mail.get(to.toLowerCase());
		if (box == null) {
			mail.put(to.toLowerCase(), box = new ArrayList<>());
		}
		box.add(text);
	}

	private String store(String host, byte[] data) {
		String name = hex(8) + ".jpg";
		files.put(name, data);
		return "http://" + host + "/upload/" + name;
	}

	private String digits(int n) {
		StringBuilder s = new StringBuilder();
		while (s.length() < n) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static String md5(String text) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", "ok").putOpt("data", data);
	}

	private static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** The bytes of a cloud recording: an MP4 type box and 64 KiB of picture-less payload. */
	private static byte[] video(String id) {
		byte[] b = new byte[65536];
		new Random(id.hashCode()).nextBytes(b);
		System.arraycopy(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0}, 0, b, 0, 16);
		return b;
	}

	/** PNG of digits drawn with a 3x5 pixel font (captcha and alarm pictures). */
	static byte[] png(String text) {
		int[] font = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
		int scale = 6;
		BufferedImage img = new BufferedImage((text.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int col = x / scale - 1, row = y / scale - 1, i = col / 4;
				boolean on = col >= 0 && i < text.length() && col % 4 < 3 && row >= 0 && row < 5
						&& (font[text.charAt(i) - '0'] >> (14 - row * 3 - col % 4) & 1) == 1;
				img.setRGB(x, y, on ? 0x203040 : 0xF0F0E8);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
