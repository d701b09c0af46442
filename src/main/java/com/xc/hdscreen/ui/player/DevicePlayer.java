/*
 * Drives one native player for one pane. open() connects over P2P and starts either live video or
 * playback, and the pane's owner reports decoded, failed, record-search replies and ticks back
 * into this object. state goes from CLOSED to CONNECTING on open or playFrom, to PLAYING on
 * decoded, and back to CLOSED on close or to FAILED on failed; close also resets recording, voice
 * and ptz. In playback, playTime is kept across opens so a reopened pane resumes where it was, and
 * records holds the last parsed search for that day. Every native call is keyed by id.
 */
package com.xc.hdscreen.ui.player;

import android.view.View;

import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.manage.LocaleFileManager;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The player of one pane: plays its PlayerConfig (a device channel, P2P with the device's local
 * login) live or, in playback, from the device's recordings, through the native player. It keeps
 * the pane's state (closed, connecting, playing, failed), its recording, sound and PTZ flags and,
 * in playback, the day's record list and the play time. The ID is also the native player id.
 * Used on the UI thread only; FrameLayoutScreenView hands it the native replies.
 */
public class DevicePlayer {

    public interface PlaybackListener {
        /** The play time of player ID, about once a second while it plays back. */
        void nowPlayTime(int ID, Calendar time);

        /** The recordings of player ID's channel on the day it plays. */
        void queryRecordTimeResult(List<TVideoFile> tVideoFiles, int ID);
    }

    /**
     * FAILED differs from CLOSED only in its value; isOpen is false for both.
     */
    static final int CLOSED = 0, CONNECTING = 1, PLAYING = 2, FAILED = 3;
    private static final int P2P_DATA_MODE = 2;
    /**
     * Static and never reset, so ids start at 1 and each new instance takes the next one.
     */
    private static int nextId = 1;

    final int id = nextId++;
    final PlayerConfig config;
    int state = CLOSED;
    boolean recording;
    boolean voice;
    boolean ptz;
    /** Playback: the time played (or to play from) and the recordings of its day. */
    Calendar playTime;
    /**
     * Set only by recordsFound; null until the first search reply has been read.
     */
    List<TVideoFile> records;
    private final NativeMediaPlayer player;

    DevicePlayer(PlayerConfig config, NativeMediaPlayer player) {
        this.config = config;
        this.player = player;
    }

    boolean isOpen() {
        return state == CONNECTING || state == PLAYING;
    }

    /** Connects to the device and plays on surface: live, or in playback from playTime (default: the day's start). */
    void open(View surface) {
        state = CONNECTING;
        // The native player is created on every open, before the start call that uses id.
        player.NativeCreateMediaPlayer(surface, P2P_DATA_MODE, null, config.getDeviceId(), config.getChannel(),
                config.getStream(), id, 0, config.getUserName(), config.getLocal_user(), config.getLocal_pwd(), "", 0, 0);
        if (config.isPlayback()) {
            if (playTime == null) {
                // Only the first playback open defaults to midnight today; later opens keep the
                // last played time.
                playTime = dayStart(Calendar.getInstance());
            }
            playFrom(playTime);
        } else {
            player.JniStartDirectVideo(id);
        }
    }

    /** Playback: plays from time and asks for the recordings of its day. */
    void playFrom(Calendar time) {
        playTime = time;
        state = CONNECTING;
        player.JniStartPlayback(id, time.getTimeInMillis());
        Calendar day = dayStart(time);
        // The window ends 1 ms before the next midnight: a day start of 00:00:00.000 gives an end
        // of 23:59:59.999.
        player.JniSearchRecord(id, day.getTimeInMillis(), day.getTimeInMillis() + 24 * 3600 * 1000L - 1);
    }

    /** The midnight that starts time's day. */
    private static Calendar dayStart(Calendar time) {
        // Cloned so the caller's Calendar, often playTime itself, is not moved to midnight.
        Calendar day = (Calendar) time.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    void close() {
        // record() toggles, so calling it while recording stops and closes the file before the
        // player is closed.
        if (recording) {
            record();
        }
        voice = false;
        ptz = false;
        state = CLOSED;
        player.JniCloseVideoPlay(id, "");
    }

    /** The first picture came (or, in playback, the position is known). */
    void decoded() {
        state = PLAYING;
        tick();
    }

    void failed() {
        close();
        // Set after close(), which sets CLOSED, so the state that remains is FAILED.
        state = FAILED;
    }

    /** Playback: takes the native play time; false when there is none. */
    boolean tick() {
        // A negative value means no time is known yet, and playTime is left as it was.
        long t = player.JniGetPlayTime(id);
        if (t < 0) {
            return false;
        }
        playTime.setTimeInMillis(t);
        return true;
    }

    /** Reads the native record search reply {"files":[[start,end,type]]}. */
    List<TVideoFile> recordsFound(String json) {
        List<TVideoFile> list = new ArrayList<>();
        try {
            JSONArray files = new JSONObject(json).getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONArray f = files.getJSONArray(i);
                // Each entry is read as start, end and type, in that order.
                list.add(new TVideoFile(f.getLong(0), f.getLong(1), f.getInt(2)));
            }
        } catch (JSONException e) {
            // A bad or partial reply keeps the entries that were read before the error.
            e.printStackTrace();
        }
        // Stored even when the list is empty, replacing the previous day's list.
        records = list;
        return list;
    }

    /** Starts or stops recording to the device's folder; 0 when it records now. */
    int record() {
        if (recording) {
            recording = false;
            player.JniStopRecord(id);
            // 1 reports that recording has stopped.
            return 1;
        }
        // A native return of 0 means recording started; any other value leaves recording false and
        // gives -1.
        recording = player.JniStartRecord(id, file(".mp4")) == 0;
        return recording ? 0 : -1;
    }

    /** Sound on or off; 0 when it is on now. */
    int voice() {
        // The flag flips only when the native call returns 0, so it always matches the last
        // setting that was accepted.
        if (player.JniSetAudio(id, !voice) == 0) {
            voice = !voice;
        }
        return voice ? 0 : 1;
    }

    void snapshot() {
        player.JniSnapshot(id, file(".jpg"));
    }

    /** Pan or tilt: dx, dy is the way the finger went. */
    void ptz(float dx, float dy) {
        // The larger of |dx| and |dy| picks the axis and its sign picks the code: dx 10, dy -3
        // sends 7; dx 2, dy -8 sends 1.
        player.JniPtzControl(id, Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 7 : 5) : (dy > 0 ? 3 : 1));
    }

    void changeStream(int stream) {
        player.JniChangeStream(id, stream);
    }

    /** The device's picture folder (where the image manager looks), with the time and channel as the name. */
    private String file(String ext) {
        // The name is the time down to the second, then the channel and the extension; e.g. a
        // recording at 14:05:09 on channel 2 ends in _140509_2.mp4.
        return LocaleFileManager.getInstance().getPath(config.getDeviceId()) + File.separator
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + config.getChannel() + ext;
    }
}
