package com.xc.p2pVideo;

import android.os.Handler;
import android.view.View;

import com.xc.hdscreen.bean.FrameSize;
import com.xc.hdscreen.bean.JniResponseBean;
import com.xc.hdscreen.view.GLPlayView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import stub.device.DeviceWorld;

/**
 * Stand-in for the native P2P/RTSP player library (no .so exists). Devices are the ones of
 * stub.device.DeviceWorld; a stream URL is opened by fetching its description over HTTP through
 * the JVM's proxy (the vendor server stand-in), so an unknown or expired URL fails. Replies come
 * from a worker thread, like native callbacks, as messages on the handler given to the
 * constructor. Nothing is decoded or drawn: pictures are blank.
 * <p>
 * A device channel is played P2P (dataMode 2): the player logs in to the DeviceWorld device with
 * its local user and password (a wrong one fails with 10022), then plays it live, or in playback
 * from the device's recordings (JniStartPlayback). Snapshots are blank JPEGs, recordings small
 * files that tell what was recorded.
 */
public class NativeMediaPlayer {

	public static final int DECODE_OK = 7650, CONNECT_FAILED = 7651, FRAME_SIZE = 7826, JSON_REPLY = 7827;
	/** Replies of the P2P calls: a stream change (arg1 playerId, arg2 code, obj stream), a record search (arg1 playerId, obj JSON). */
	public static final int STREAM_CHANGED = 7652, RECORD_LIST = 7825;
	/** The failure code (arg1 of CONNECT_FAILED) of a wrong device login, and of no recording after the asked time. */
	public static final int WRONG_LOGIN = 10022, NO_RECORD = 404;

	private static final ExecutorService WORKER = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "native-player");
			t.setDaemon(true);
			return t;
		}
	});
	/** Open device sessions: device id -> "session mark of DeviceWorld/user/password". */
	private static final Map<String, String> SESSIONS = new HashMap<>();
	/** Players by playerId. */
	static final Map<Integer, Player> PLAYERS = new HashMap<>();
	private static final Map<String, String> FOUND = new LinkedHashMap<>();

	private final Handler handler;

	public NativeMediaPlayer(Handler handler) {
		this.handler = handler;
	}

	public static void JniInitClassToJni() {
	}

	/**
	 * Sends a cmd_get_param / cmd_set_param request to a device. Opens a session with the
	 * request's dev_username / dev_passwd first when none is open: its outcome comes as a
	 * "session_status" reply (0, or 402 wrong login, 404 unknown device, 408 offline), then the
	 * request's own reply ("get_param" / "set_param"). A request that is not JSON gets a reply
	 * without type.
	 */
	public void JniSendJsonReqToPlatformV2(final String deviceId, final String json) {
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject req = new JSONObject(json);
					int code = session(deviceId, req.optString("dev_username"), req.optString("dev_passwd"));
					if (code != DeviceWorld.OK) {
						reply("{\"type\":\"session_status\",\"responseCode\":" + code + "}");
						return;
					}
					reply(DeviceWorld.current().handle(deviceId, req));
				} catch (Exception e) {
					reply("{\"responseCode\":-1}");
				}
			}
		});
	}

	/** Posts a device reply; the bean is made on the handler's thread just before handling. */
	private void reply(final String json) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.dispatchMessage(handler.obtainMessage(JSON_REPLY, new JniResponseBean(json)));
			}
		});
	}

	/**
	 * Keeps the session to a device while the device keeps it and the login is the same, or opens
	 * one; a new one is told as session_status 0.
	 */
	private int session(String deviceId, String user, String pwd) {
		DeviceWorld world = DeviceWorld.current();
		synchronized (SESSIONS) {
			String mark = world.epoch(deviceId) + "/" + user + "/" + pwd;
			if (mark.equals(SESSIONS.get(deviceId))) {
				return DeviceWorld.OK;
			}
			SESSIONS.remove(deviceId);
			int code = world.login(deviceId, user, pwd);
			if (code == DeviceWorld.OK) {
				SESSIONS.put(deviceId, mark);
				reply("{\"type\":\"session_status\",\"responseCode\":0}");
			}
			return code;
		}
	}

	public static void JniDeleteDevSession(String serial) {
		synchronized (SESSIONS) {
			SESSIONS.remove(serial);
		}
	}

	/** Devices found on the LAN: {"devices":[{"device_id","device_name","device_model","device_type","ip","port"}]}. */
	public static String JniGetLocalDevices() {
		JSONArray list = new JSONArray();
		try {
			synchronized (FOUND) {
				for (DeviceWorld.Device d : DeviceWorld.current().all()) {
					if (d.info.optBoolean("lan") && d.isUp()) {
						FOUND.put(d.id, new JSONObject().put("device_id", d.id).put("device_name", d.id)
								.put("device_model", d.info.optString("device_model")).put("device_type", d.info.optString("device_type"))
								.put("ip", d.info.optString("ip")).put("port", 554).toString());
					}
				}
				for (String s : FOUND.values()) {
					list.put(new JSONObject(s));
				}
			}
			return new JSONObject().put("devices", list).toString();
		} catch (Exception e) {
			return "{\"devices\":[]}";
		}
	}

	/** Forgets the devices found so far; the next JniGetLocalDevices searches again. */
	public static void JniDeleteAllLocalDevices() {
		synchronized (FOUND) {
			FOUND.clear();
		}
	}

	/**
	 * Prepares player playerId on a surface (GLFrameSurface or GLPlayView). dataMode 1 plays url
	 * (RTSP); vr 1 reports the frame size (7826) instead of the first decoded picture (7650).
	 */
	public void NativeCreateMediaPlayer(View surface, int dataMode, String url, String devId, int channel, int stream,
			int playerId, int arg7, String userName, String localUser, String localPwd, String arg11, int arg12, int vr) {
		Player p = new Player();
		p.handler = handler;
		p.dataMode = dataMode;
		p.url = url;
		p.devId = devId;
		p.id = playerId;
		p.vr = vr == 1;
		p.channel = channel;
		p.stream = stream;
		p.user = localUser;
		p.pwd = localPwd;
		synchronized (PLAYERS) {
			Player old = PLAYERS.put(playerId, p);
			if (old != null) {
				old.closed = true;
			}
		}
	}

	/** Starts player playerId: opens its stream and reports 7650 / 7826, or 7651 with the playerId. */
	public void JniStartDirectVideo(int playerId) {
		final Player p;
		synchronized (PLAYERS) {
			p = PLAYERS.get(playerId);
		}
		if (p == null) {
			handler.obtainMessage(CONNECT_FAILED, playerId).sendToTarget();
			return;
		}
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				p.open();
			}
		});
	}

	public void JniCloseVideoPlay(int playerId, String arg) {
		synchronized (PLAYERS) {
			Player p = PLAYERS.remove(playerId);
			if (p != null) {
				p.closed = true;
			}
		}
	}

	private static Player player(int playerId) {
		synchronized (PLAYERS) {
			return PLAYERS.get(playerId);
		}
	}

	/** Plays player playerId (P2P) from its device's recording at or after time: 7650, or 7651 with the reason in arg1. */
	public void JniStartPlayback(int playerId, long time) {
		final Player p = player(playerId);
		if (p == null) {
			handler.obtainMessage(CONNECT_FAILED, playerId).sendToTarget();
			return;
		}
		p.from = time;
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				p.open();
			}
		});
	}

	/** The playback position of player playerId in ms, or -1 when it is not playing back. */
	public long JniGetPlayTime(int playerId) {
		Player p = player(playerId);
		return p == null || !p.decoded || p.from < 0 ? -1
				: Math.min(p.position + System.currentTimeMillis() - p.startedAt, System.currentTimeMillis());
	}

	/** Searches the recordings of player playerId's channel in [from, to]: RECORD_LIST {"responseCode","files":[[start,end,type]]}. */
	public void JniSearchRecord(final int playerId, final long from, final long to) {
		final Player p = player(playerId);
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject out = new JSONObject();
				try {
					int code = p == null ? DeviceWorld.NO_DEVICE : p.login();
					JSONArray files = new JSONArray();
					if (code == DeviceWorld.OK) {
						for (long[] r : DeviceWorld.current().device(p.devId).records(p.channel - 1, from, to)) {
							files.put(new JSONArray().put(r[0]).put(r[1]).put(r[2]));
						}
					}
					out.put("responseCode", code).put("files", files);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(RECORD_LIST, playerId, 0, out.toString()).sendToTarget();
			}
		});
	}

	/** Switches the stream of a playing player to one its channel has: STREAM_CHANGED with code 0, or 400. */
	public void JniChangeStream(final int playerId, final int stream) {
		final Player p = player(playerId);
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				int code = DeviceWorld.BAD_PARAM;
				try {
					JSONObject ch = new JSONObject(DeviceWorld.current().handle(p.devId, new JSONObject()
							.put("cmd", "cmd_get_param").put("cmd_type", "channel_info").put("channel", p.channel - 1)));
					if (p.decoded && stream >= 0 && stream < ch.getJSONArray("streams").length()) {
						p.stream = stream;
						code = DeviceWorld.OK;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(STREAM_CHANGED, playerId, code, stream).sendToTarget();
			}
		});
	}

	/** Writes a blank picture of the playing player's frame size to path (JPEG); 0, or -1. */
	public int JniSnapshot(int playerId, String path) {
		Player p = player(playerId);
		try {
			return p != null && p.decoded && ImageIO.write(new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB),
					"jpg", new File(path)) ? 0 : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Starts recording the playing player to path; 0, or -1. */
	public int JniStartRecord(int playerId, String path) {
		Player p = player(playerId);
		if (p == null || !p.decoded) {
			return -1;
		}
		p.recordPath = path;
		p.recordStart = System.currentTimeMillis();
		return 0;
	}

	/** Ends the recording: the file tells the device, channel and time span recorded; 0, or -1. */
	public int JniStopRecord(int playerId) {
		Player p = player(playerId);
		if (p == null || p.recordPath == null) {
			return -1;
		}
		try (FileWriter w = new FileWriter(p.recordPath)) {
			w.write(p.devId + " channel " + p.channel + " " + p.recordStart + "-" + System.currentTimeMillis() + "\n");
			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			p.recordPath = null;
		}
	}

	/** Sound on or off for a playing player; 0, or -1. */
	public int JniSetAudio(int playerId, boolean on) {
		Player p = player(playerId);
		return p != null && p.decoded ? 0 : -1;
	}

	/** A pan/tilt command (1 up, 3 down, 5 left, 7 right) to a playing player's device; 0, or -1. */
	public int JniPtzControl(int playerId, int command) {
		Player p = player(playerId);
		return p != null && p.decoded && command > 0 ? 0 : -1;
	}

	/** Redraws the last picture of a view; there is none to draw. */
	public static void drawFrame(GLPlayView view) {
	}

	/** One player session. */
	static class Player {
		Handler handler;
		int dataMode, id;
		String url, devId, user, pwd, recordPath;
		boolean vr;
		volatile boolean closed, decoded;
		int width, height, channel, stream;
		/** Playback: the asked time (-1 live), the position played from and when. */
		volatile long from = -1, position, startedAt, recordStart;

		int login() {
			int code = DeviceWorld.current().login(devId, user, pwd);
			return code == DeviceWorld.BAD_LOGIN ? WRONG_LOGIN : code;
		}

		void open() {
			decoded = false;
			if (dataMode == 2) {
				int code = login();
				if (code == DeviceWorld.OK && (channel < 1 || channel > DeviceWorld.current().device(devId).channelCount())) {
					code = DeviceWorld.BAD_PARAM;
				}
				if (code == DeviceWorld.OK && from >= 0) {
					code = NO_RECORD;
					for (long[] r : DeviceWorld.current().device(devId).records(channel - 1, from, Long.MAX_VALUE)) {
						if (code != DeviceWorld.OK && r[1] > from) {
							position = Math.max(from, r[0]);
							code = DeviceWorld.OK;
						}
					}
				}
				startedAt = System.currentTimeMillis();
				width = 640;
				height = 360;
				decoded = code == DeviceWorld.OK;
				if (!closed) {
					handler.obtainMessage(decoded ? DECODE_OK : CONNECT_FAILED, code, 0, id).sendToTarget();
				}
				return;
			}
			try {
				if (dataMode != 1 || url == null || !url.startsWith("rtsp://")) {
					throw new IllegalArgumentException("unsupported source " + url);
				}
				HttpURLConnection c = (HttpURLConnection) new URL("http" + url.substring(4)).openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IllegalStateException("stream refused: " + c.getResponseCode());
				}
				InputStream in = c.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
				in.close();
				JSONObject desc = new JSONObject(body.toString("UTF-8"));
				width = desc.getInt("width");
				height = desc.getInt("height");
				decoded = true;
				if (!closed) {
					if (vr) {
						handler.obtainMessage(FRAME_SIZE, new FrameSize(width, height)).sendToTarget();
					} else {
						handler.obtainMessage(DECODE_OK, id).sendToTarget();
					}
				}
			} catch (Exception e) {
				if (!closed) {
					handler.obtainMessage(CONNECT_FAILED, id).sendToTarget();
				}
			}
		}
	}
}
