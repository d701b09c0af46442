package stub.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.VendorServer;

/**
 * Stand-in for the physical cameras, NVRs and DVRs the app reaches through the native P2P
 * library. Seeded from stubs/server/seed.json ("devices" and "profiles"). Each device keeps its
 * local login, online flag, settings (one JSON state per channel, changed by cmd_set_param) and
 * recordings per channel. Tests act "at the device" through setLocalPassword.
 */
public class DeviceWorld {

	/** Reply codes of the device side: ok, wrong login, unknown device, unreachable, bad value. */
	public static final int OK = 0, BAD_LOGIN = 402, NO_DEVICE = 404, OFFLINE = 408, BAD_PARAM = 400;

	private static final AtomicInteger EPOCHS = new AtomicInteger(1);
	private static DeviceWorld current;

	final JSONObject seed;
	private final Map<String, Device> devices = new LinkedHashMap<>();

	/** The world the native stand-in talks to; made from the seed file when no server set one. */
	public static synchronized DeviceWorld current() {
		if (current == null) {
			try {
				current = new DeviceWorld(VendorServer.readSeed());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return current;
	}

	public static synchronized void install(DeviceWorld world) {
		current = world;
	}

	public DeviceWorld(JSONObject seed) throws JSONException {
		this.seed = seed;
		JSONArray list = seed.optJSONArray("devices");
		for (int i = 0; list != null && i < list.length(); i++) {
			Device d = new Device(list.optJSONObject(i));
			devices.put(d.id, d);
		}
	}

	public synchronized Device device(String id) {
		return id == null ? null : devices.get(id);
	}

	public synchronized List<Device> all() {
		return new ArrayList<>(devices.values());
	}

	/** Someone at the device changes its local password: open sessions end. */
	public synchronized void setLocalPassword(String id, String pwd) {
		Device d = devices.get(id);
		d.pwd = pwd;
		d.epoch = EPOCHS.incrementAndGet();
	}

	/** Checks a local login; OK, BAD_LOGIN, NO_DEVICE or OFFLINE. */
	public synchronized int login(String id, String user, String pwd) {
		Device d = devices.get(id);
		if (d == null) {
			return NO_DEVICE;
		}
		if (!d.isUp()) {
			return OFFLINE;
		}
		return d.user.equals(user) && d.pwd.equals(pwd) ? OK : BAD_LOGIN;
	}

	/** The session mark a login opens; a session stays valid while the mark is unchanged. */
	public synchronized int epoch(String id) {
		Device d = devices.get(id);
		return d == null || !d.isUp() ? -1 : d.epoch;
	}

	/**
	 * Answers one cmd_get_param / cmd_set_param request (the JSON JniRequestUtils builds) and
	 * returns the reply JSON: the device state, or with "cmd_type":"channel_info" the state of
	 * channel "channel" (0-based), plus "type", "responseCode" and "restart". A camera's one
	 * channel is the device, so its replies are always the device state.
	 */
	public synchronized String handle(String id, JSONObject req) throws JSONException {
		boolean set = "cmd_set_param".equals(req.optString("cmd"));
		boolean channel = "channel_info".equals(req.optString("cmd_type"));
		Device d = devices.get(id);
		int code = d == null ? NO_DEVICE : d.isUp() ? OK : OFFLINE;
		int ch = req.optInt("channel", 0);
		JSONObject out;
		if (code == OK && (ch < 0 || ch >= d.channels.length)) {
			code = BAD_PARAM;
		}
		if (code != OK) {
			out = new JSONObject();
		} else {
			try {
				code = set && !d.apply(ch, req) ? BAD_PARAM : OK;
			} catch (JSONException | RuntimeException e) {
				code = BAD_PARAM;
			}
			out = channel && !d.isIpc() ? new JSONObject(d.channels[ch].toString()) : d.state();
			out.put("restart", set && req.optBoolean("restart"));
		}
		out.put("type", set ? "set_param" : "get_param");
		out.put("responseCode", code);
		if (channel) {
			out.put("cmd_type", "channel_info");
		}
		return out.toString();
	}

	/** One device: its seed entry, login, online flag and settings. */
	public class Device {
		public final String id;
		public final JSONObject info;
		String user, pwd;
		boolean online;
		int epoch = EPOCHS.incrementAndGet();
		long downUntil;
		JSONObject[] channels;
		int tfTotal, tfAvl;
		JSONArray disks;
		final List<List<long[]>> records = new ArrayList<>();

		Device(JSONObject info) throws JSONException {
			this.info = info;
			id = info.optString("device_id");
			user = info.optString("local_user");
			pwd = info.optString("local_pwd");
			online = info.optBoolean("online");
			int n = info.optInt("channels", isIpc() ? 1 : 4);
			channels = new JSONObject[n];
			reset();
			JSONArray tf = info.optJSONArray("tf");
			if (tf != null) {
				tfTotal = tf.optInt(0);
				tfAvl = tf.optInt(1);
			}
			disks = new JSONArray();
			JSONArray ds = info.optJSONArray("disks");
			for (int i = 0; ds != null && i < ds.length(); i++) {
				JSONArray disk = ds.optJSONArray(i);
				disks.put(new JSONObject().put("DiskPort", disk.optLong(0)).put("DiskStat", 1)
						.put("DiskTotalCap", disk.optLong(1) << 30).put("DiskAvlCap", disk.optLong(2) << 30));
			}
			Calendar day = Calendar.getInstance();
			long now = day.getTimeInMillis();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			for (int c = 0; c < n; c++) {
				List<long[]> list = new ArrayList<>();
				for (int back = 2; back >= 0; back--) {
					long dayStart = day.getTimeInMillis() - back * 86400000L;
					for (int h = c % 2; h < 24; h += 2) {
						long start = dayStart + h * 3600000L + (h * 7 % 30) * 60000L;
						long end = start + (20 + h * 13 % 40) * 60000L;
						if (end < now) {
							list.add(new long[]{start, end, h % 3 == 0 ? 1 : 0});
						}
					}
				}
				records.add(list);
			}
		}

		public boolean isIpc() {
			return "IPC".equals(info.optString("device_type"));
		}

		public boolean isUp() {
			return online && System.currentTimeMillis() >= downUntil;
		}

		public int channelCount() {
			return channels.length;
		}

		/**
		 * Recorded segments of a channel (0-based) that overlap [from, to], oldest first, as
		 * {startMillis, endMillis, type} with type 1 for alarm recordings and 0 for plain ones.
		 */
		public List<long[]> records(int channel, long from, long to) {
			List<long[]> out = new ArrayList<>();
			for (long[] r : records.get(channel)) {
				if (r[1] >= from && r[0] <= to) {
					out.add(r);
				}
			}
			return out;
		}

		/** Channel settings back to the profile of the seed (the factory state). */
		void reset() {
			JSONObject p = seed.optJSONObject("profiles").optJSONObject(info.optString("profile"));
			JSONArray unlinked = info.optJSONArray("unlinked");
			for (int c = 0; c < channels.length; c++) {
				JSONObject s = new JSONObject();
				try {
					for (String k : new String[]{"channel_type", "code_type", "exist_code_type", "now_code_type",
							"issupport", "isopen", "motswitch", "smartswitch"}) {
						s.putOpt(k, p.opt(k));
					}
					s.put("channel", c + 1);
					int link = 1;
					for (int i = 0; unlinked != null && i < unlinked.length(); i++) {
						link = unlinked.optInt(i) == c + 1 ? 0 : link;
					}
					s.put("channel_link_status", link);
					s.put("mot_week", week(p.optJSONArray("motion_day"), "motst", "motet"));
					if (p.has("smart_day")) {
						s.put("smart_week", week(p.optJSONArray("smart_day"), "smartst", "smartet"));
					}
					JSONArray streams = new JSONArray();
					JSONArray ps = p.optJSONArray("streams");
					for (int i = 0; i < ps.length(); i++) {
						JSONArray v = ps.optJSONArray(i);
						streams.put(new JSONObject().put("resolution_list", v.get(0)).put("now_resolution", v.get(1))
								.put("quality", v.get(2)).put("total_rate", v.get(3)).put("now_rate", v.get(4)));
					}
					s.put("streams", streams);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				channels[c] = s;
			}
		}

		/** Device-level settings: login, motion flags, storage; an IPC adds its channel's settings. */
		JSONObject state() throws JSONException {
			JSONObject s = new JSONObject();
			if (isIpc()) {
				JSONObject c = channels[0];
				for (String k : new String[]{"exist_code_type", "now_code_type", "issupport", "isopen", "mot_week", "streams"}) {
					s.put(k, c.get(k));
				}
				s.put("motDetOn", c.optBoolean("motswitch"));
				s.put("tfCardTotalCap", tfTotal).put("tfCardAvlCap", tfAvl);
			} else {
				JSONArray on = new JSONArray();
				for (JSONObject c : channels) {
					on.put(c.optBoolean("motswitch"));
				}
				s.put("motDetOn", on);
				s.put("DiskInfo", disks);
			}
			return s.put("serial_num", id).put("dev_username", user).put("dev_passwd", pwd)
					.put("issmart", info.optBoolean("smart"));
		}

		/** Applies the keys of a cmd_set_param to channel ch (0-based); false on a bad value. */
		boolean apply(int ch, JSONObject req) throws JSONException {
			JSONObject c = channels[ch];
			Object mot = req.opt("motDetOn");
			if (mot instanceof JSONArray) {
				JSONArray a = (JSONArray) mot;
				for (int i = 0; i < a.length() && i < channels.length; i++) {
					channels[i].put("motswitch", a.getBoolean(i));
				}
			} else if (mot != null) {
				c.put("motswitch", req.getBoolean("motDetOn"));
			}
			for (String k : new String[]{"motswitch", "smartswitch"}) {
				if (req.has(k)) {
					c.put(k, req.getBoolean(k));
				}
			}
			if (req.optBoolean("tfCardFormat")) {
				tfAvl = tfTotal;
			}
			if (req.has("DiskPort")) {
				JSONObject disk = null;
				for (int i = 0; i < disks.length(); i++) {
					if (disks.getJSONObject(i).getLong("DiskPort") == req.getLong("DiskPort")) {
						disk = disks.getJSONObject(i);
					}
				}
				if (disk == null) {
					return false;
				}
				disk.put("DiskAvlCap", disk.getLong("DiskTotalCap"));
			}
			if (req.has("time")) {
				JSONArray t = req.getJSONArray("time");
				boolean smart = t.length() > 0 && t.getJSONObject(0).has("smartst");
				JSONArray week = c.optJSONArray(smart ? "smart_week" : "mot_week");
				int day = req.getInt("week_day");
				if (week == null || day < 0 || day >= week.length()) {
					return false;
				}
				String st = smart ? "smartst" : "motst", et = smart ? "smartet" : "motet";
				JSONArray slots = new JSONArray();
				for (int i = 0; i < t.length(); i++) {
					JSONObject o = t.getJSONObject(i);
					slots.put(new JSONObject().put(st, hm(o.getString(st))).put(et, hm(o.getString(et))));
				}
				week.getJSONObject(day).put("time", slots);
			}
			if (req.has("now_code_type")) {
				int type = req.getInt("now_code_type");
				if (type < 0 || type >= c.getJSONArray("exist_code_type").length()) {
					return false;
				}
				c.put("now_code_type", type);
			}
			if (req.has("isopen")) {
				if (!c.optBoolean("issupport")) {
					return false;
				}
				c.put("isopen", req.getBoolean("isopen"));
			}
			if (req.has("stream")) {
				JSONArray streams = c.getJSONArray("streams");
				int i = req.getInt("stream");
				if (i < 0 || i >= streams.length()) {
					return false;
				}
				JSONObject s = streams.getJSONObject(i);
				int res = req.optInt("now_resolution", s.getInt("now_resolution"));
				int rate = req.optInt("now_rate", s.getInt("now_rate"));
				int quality = req.optInt("quality", s.getInt("quality"));
				if (res < 0 || res >= s.getJSONArray("resolution_list").length() || rate < 1
						|| rate > s.getInt("total_rate") || (req.has("quality") && quality < 0)) {
					return false;
				}
				s.put("now_resolution", res).put("now_rate", rate).put("quality", quality);
			}
			if (req.optBoolean("factory_reset")) {
				reset();
			}
			if (req.optBoolean("restart")) {
				downUntil = System.currentTimeMillis() + 4000;
				epoch = EPOCHS.incrementAndGet();
			}
			return true;
		}
	}

	/** Seven days of the same slots, d 0 = Sunday to 6 = Saturday: [{"week_day":d,"time":[{st:"H:mm",et:"H:mm"}]}]. */
	private static JSONArray week(JSONArray day, String st, String et) throws JSONException {
		JSONArray week = new JSONArray();
		for (int d = 0; d < 7; d++) {
			JSONArray slots = new JSONArray();
			for (int i = 0; i < day.length(); i++) {
				slots.put(new JSONObject().put(st, day.getJSONArray(i).get(0)).put(et, day.getJSONArray(i).get(1)));
			}
			week.put(new JSONObject().put("week_day", d).put("time", slots));
		}
		return week;
	}

	/** "HH:mm" or "H:mm" as the device keeps it, "H:mm"; the end of day "24:00" reads "23:59". */
	private static String hm(String t) {
		String[] p = t.trim().split(":");
		int h = Integer.parseInt(p[0].trim()), m = Integer.parseInt(p[1].trim());
		if (h >= 24) {
			h = 23;
			m = 59;
		}
		return h + ":" + (m < 10 ? "0" : "") + m;
	}
}
