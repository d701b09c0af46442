/*
 * Shows up to sixteen device video panes in a square grid and plays, pages and saves them. Slot i
 * of players always pairs with pane i. A page shows screenSize panes starting at page *
 * screenSize, and onMeasure and onLayout arrange them. Every call that moves the page, the pane
 * count or the selection ends in layoutPanes, which closes players whose panes leave the screen
 * and, while active is set, opens the closed ones that come on screen. Native replies come as
 * messages to the main-looper handler, and onNative routes them to a slot by player id. Each
 * DevicePlayer takes nativePlayer when it is built, so setNativeHandler must run before snMode,
 * setmPlayerConfigs, setContentDataAndPlay or reConnect.
 */
package com.xc.hdscreen.ui.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellarel.perfect.context.PfContext;
import com.ru.carcam.R;
import com.xc.hdscreen.bean.ChannelInfoEntity;
import com.xc.hdscreen.bean.ChooseItem;
import com.xc.hdscreen.bean.EqupInfo;
import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.ui.activity.ChooseDeviceActivity;
import com.xc.hdscreen.utils.StringCache;
import com.xc.hdscreen.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The video panes of the preview and playback pages: 1, 4, 9 or 16 panes at a time (playback: 1
 * or 4) over 16 places (playback: 4), paged by a sideways fling; a tap selects a pane, a double
 * tap shows the selected one alone and back. Each place with a device has a DevicePlayer; the
 * panes on screen play while the view is active (reConnect, new devices) and the others are
 * closed. An empty pane's "+" asks the page to open the device chooser (request code 2 in
 * preview, 3 in playback); one device's channels (setInfo, snMode: type 5 in preview, type 2 in
 * single-device playback) have no "+" and are not saved. A fling that turns the page taps no pane.
 * <p>
 * The places are saved per user and type (SharedPreferences "playerlistsavekey" + type +
 * user_name) and come back with reConnect(). Results reach the page on the UI thread: the
 * listener's callbacks, a stream change as "pellarel.action.PreviewActivity" and a wrong device
 * login as "pellarel.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG" through listener.action().
 * After IDLE_MS of play it broadcasts "com.videoplay.action" (the pages then offer to close).
 */
public class FrameLayoutScreenView extends FrameLayout {

    /**
     * Every callback is optional: the view checks listener for null before each call, so nothing
     * is reported before setChooseScreenChangedListener.
     */
    public interface ChooseScreenChangedListener {
        /** Another pane was selected; its stream (0 HD, 1 SD, 2 smooth). */
        void chooseScreenChanged(int streamtype);

        /** The number of panes shown changed inside the view (double tap). */
        void screenNumberChanged(int number);

        /**
         * Called on a connection failure reply, before the wrong-login intent when there is one.
         */
        void playFaild();

        /** true: closed panes can be reconnected. */
        void reConnectStatus(boolean isCanReConnect);

        /** An empty pane's "+": the page starts intent for result. */
        void clickAddView(Intent intent, int requestCode);

        /**
         * The current page counted from 1, and the page count; sent by every layoutPanes, e.g.
         * page(1, 4) for 16 places shown 4 at a time.
         */
        void page(int now, int max);

        /**
         * Carries the intents built here, the stream result and the wrong-login prompt, for the
         * page to act on.
         */
        void action(Intent intent);
    }

    /**
     * Used twice: as the prefix of the preferences file name and as the key of the saved list
     * inside that file.
     */
    private static final String SAVE_KEY = "playerlistsavekey";
    /**
     * Five minutes, restarted by every open, so it counts from the latest pane that started.
     */
    public static final long IDLE_MS = 5 * 60 * 1000L;
    /**
     * Message code for stream-change replies; arg2 is the result (0 accepted) and obj is the
     * stream.
     */
    private static final int STREAM_CHANGED = 7652;
    /**
     * The arg1 value of a connection failure that means the device refused the login; it is also
     * sent as the intent's "player_action".
     */
    public static final int WRONG_LOGIN = 10022;
    /**
     * refresh indexes this directly with DevicePlayer.state, so every state value must be a valid
     * index here.
     */
    private static final int[] STATES = {R.string.video_closed, R.string.video_connecting, R.string.video_playing,
            R.string.video_failed};

    /**
     * Created once in the constructor; after that only their visibility, text and colours change.
     */
    private final TextView[] panes = new TextView[16];
    /**
     * A null entry is an empty place; pane i shows players[i].
     */
    private final DevicePlayer[] players = new DevicePlayer[16];
    /**
     * 16 in preview, 4 in playback; play paths never fill a slot at or past it.
     */
    private int capacity = 16;
    /**
     * Panes per page; the grid uses its square root as the column count, so 1, 4, 9 or 16.
     */
    private int screenSize = 4;
    /**
     * The last count above 1, which a double tap on a single pane returns to.
     */
    private int lastSplit = 4;
    /**
     * Zero-based.
     */
    private int page;
    /**
     * Absolute slot index, not an index within the page.
     */
    private int chosen;
    /** 1 preview, 2 playback, 5 one device. */
    private int type = 1;
    /** The panes on screen are to play. */
    private boolean active;
    private boolean preView;
    private boolean showNoSupportToast;
    /**
     * Non-null means one device's channels: empty panes show no "+", a tap on one opens no
     * chooser, and save and restore do nothing.
     */
    private EqupInfo info;
    private ChooseScreenChangedListener listener;
    /**
     * Receives the once-a-second play times and the record search results.
     */
    private DevicePlayer.PlaybackListener playbackListener;
    private NativeMediaPlayer nativePlayer;
    private final GestureDetector gestures;
    /**
     * Bound to the main looper, so onNative, idle and tick always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onNative(msg);
        }
    };
    /**
     * Fires IDLE_MS after the latest open; it broadcasts only while the page is on screen and some
     * player is open.
     */
    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            if (preView && isPlaying()) {
                getContext().sendBroadcast(new Intent("com.videoplay.action"));
            }
        }
    };
    /**
     * Runs every second while at least one playback player is PLAYING and its tick() returns true.
     * The first decoded playback reply starts it. The listener gets a clone, so it cannot move the
     * player's playTime.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean again = false;
            for (DevicePlayer p : players) {
                if (p != null && p.state == DevicePlayer.PLAYING && p.config.isPlayback() && p.tick()) {
                    again = true;
                    if (playbackListener != null) {
                        playbackListener.nowPlayTime(p.id, (Calendar) p.playTime.clone());
                    }
                }
            }
            // Stops when no player advanced; the next DECODESUCC starts it again.
            if (again) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public FrameLayoutScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        for (int i = 0; i < panes.length; i++) {
            TextView pane = new TextView(context);
            pane.setGravity(Gravity.CENTER);
            pane.setTextColor(Color.WHITE);
            // The tag is the slot index, so one kind of click listener serves every pane.
            pane.setTag(i);
            pane.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    click((Integer) v.getTag());
                }
            });
            addView(pane);
            panes[i] = pane;
        }
        // dispatchTouchEvent feeds it every touch before the panes see it.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Nothing happens on an empty selection, or when lastSplit is 1 because there is
                // no grid to return to.
                if (players[chosen] == null || lastSplit == 1) {
                    return false;
                }
                // Toggles the view: with lastSplit 9, a double tap goes from 9 panes to 1, and a
                // second one goes back to 9.
                int n = screenSize == 1 ? lastSplit : 1;
                switchScreen(n);
                if (listener != null) {
                    listener.screenNumberChanged(n);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The detector can pass a null first event when it did not see the down.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                DevicePlayer p = players[chosen];
                // While a playing pane has PTZ on, any fling moves the camera instead of turning
                // the page.
                if (p != null && p.ptz && p.state == DevicePlayer.PLAYING) {
                    p.ptz(dx, dy);
                } else if (Math.abs(dx) > Math.abs(dy)) {
                    setmPage(page + (dx < 0 ? 1 : -1));
                    chosenChanged();
                }
                return true;
            }
        });
        // Starts with page 0 of four panes and nothing active.
        layoutPanes();
    }

    public void setChooseScreenChangedListener(ChooseScreenChangedListener listener) {
        this.listener = listener;
    }

    /** Makes the native player that plays the panes and answers on the UI thread. */
    public void setNativeHandler() {
        // The player answers by sending messages to handler, which onNative reads.
        nativePlayer = new NativeMediaPlayer(handler);
    }

    /** Whether a PTZ tap on a pane that does not play tells so. */
    public void setShowNoSupportToast(boolean show) {
        showNoSupportToast = show;
    }

    /** Whether the page is on screen (the idle prompt is sent only then). */
    public void setPreView(boolean preView) {
        this.preView = preView;
    }

    /**
     * type is also part of the preferences name, so changing it changes which saved list restore
     * reads. chosen is clamped, e.g. 10 becomes 3 when playback cuts capacity to 4.
     */
    public void setAddImgResourceType(int type) {
        this.type = type;
        capacity = type == 2 ? 4 : 16;
        chosen = Math.min(chosen, capacity - 1);
        layoutPanes();
    }

    public void setAddImgResourceType(int type, DevicePlayer.PlaybackListener listener) {
        playbackListener = listener;
        setAddImgResourceType(type);
    }

    public void setInfo(EqupInfo info) {
        this.info = info;
    }

    /** Fills the places with the channels of the device given by setInfo. */
    public void snMode() {
        // Needs setInfo first. Channel ch goes to slot ch - 1; e.g. an 8-channel device in
        // playback (capacity 4) fills slots 0 to 3 with channels 1 to 4. Only refresh follows, so
        // nothing opens until reConnect or a layoutPanes.
        for (int ch = 1; ch <= Math.min(info.getChannelSum(), capacity); ch++) {
            ChooseItem item = new ChooseItem();
            item.setInfo(info);
            item.setPlayerId(ch);
            players[ch - 1] = new DevicePlayer(config(item), nativePlayer);
        }
        refresh();
    }

    public void switchScreen(int n) {
        screenSize = n;
        if (n > 1) {
            lastSplit = n;
        }
        // Moves to the page that holds the selection, clamped to the last page; e.g. chosen 10
        // gives page 2 with 4 panes, and page 1 with 9 panes ((16 + 8) / 9 = 2 pages).
        page = Math.min(chosen / n, pages() - 1);
        layoutPanes();
    }

    public int getScreenSize() {
        return screenSize;
    }

    public int getmScreenPosition() {
        return chosen;
    }

    public void setmScreenPosition(int position) {
        // Only the upper bound is clamped; the page follows from the pane count.
        chosen = Math.min(position, capacity - 1);
        page = chosen / screenSize;
        layoutPanes();
    }

    public int getmPage() {
        return page;
    }

    public void setmPage(int p) {
        // Clamped to the existing pages, e.g. -1 becomes 0 and nothing changes. Moving to a new
        // page selects its first pane.
        int to = Math.max(0, Math.min(p, pages() - 1));
        if (to != page) {
            page = to;
            chosen = page * screenSize;
            layoutPanes();
        }
    }

    /**
     * The map holds the players' own config objects, so changes made through it reach the players.
     */
    public Map<Integer, PlayerConfig> getmPlayerConfigs() {
        Map<Integer, PlayerConfig> map = new HashMap<>();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                map.put(i, players[i].config);
            }
        }
        return map;
    }

    /**
     * Closes and drops every place first; entries keyed at or past capacity are skipped. Nothing
     * is saved or opened here.
     */
    public void setmPlayerConfigs(Map<Integer, PlayerConfig> configs) {
        closeAll();
        for (Map.Entry<Integer, PlayerConfig> e : configs.entrySet()) {
            if (e.getKey() < capacity) {
                players[e.getKey()] = new DevicePlayer(e.getValue(), nativePlayer);
            }
        }
        refresh();
    }

    /** Plays the chosen devices in the empty places from the selected one on. */
    public void setContentDataAndPlay(List<ChooseItem> list) {
        // Starts the search at the selected slot, so slots before it are never filled here.
        int pos = chosen;
        int first = -1;
        for (ChooseItem item : list) {
            // Skips places that are taken; e.g. with chosen 2 and slots 2 and 3 in use, two items
            // land in 4 and 5.
            while (pos < capacity && players[pos] != null) {
                pos++;
            }
            // When the free places run out, the remaining items are dropped.
            if (pos >= capacity) {
                break;
            }
            players[pos] = new DevicePlayer(config(item), nativePlayer);
            // The item's calendar becomes the playback start time.
            players[pos].playTime = item.getCalendar();
            first = first < 0 ? pos : first;
        }
        // Saved before anything plays, so the new set survives even if opening fails.
        save();
        active = true;
        // The first new place is selected and its page shown; layoutPanes then opens the shown
        // panes, because active is now set.
        if (first >= 0) {
            chosen = first;
            page = first / screenSize;
        }
        layoutPanes();
        chosenChanged();
    }

    /** Plays the places on screen; with none set, the saved ones come back first. */
    public void reConnect() {
        boolean empty = true;
        for (DevicePlayer p : players) {
            empty &= p == null;
        }
        // Restores only when every place is empty, so saved entries never overwrite places already
        // in use.
        if (empty) {
            restore();
        }
        active = true;
        // Only the panes on the current page are opened, and only those not already open.
        for (int i = page * screenSize; i < Math.min(capacity, (page + 1) * screenSize); i++) {
            if (players[i] != null && !players[i].isOpen()) {
                open(i);
            }
        }
        refresh();
    }

    public void closeAllScreen() {
        // Clearing active keeps later layoutPanes calls from reopening panes; the players stay for
        // reConnect.
        active = false;
        for (DevicePlayer p : players) {
            if (p != null && p.state != DevicePlayer.CLOSED) {
                p.close();
            }
        }
        handler.removeCallbacks(idle);
        refresh();
    }

    /** Closes and forgets every place (the saved ones stay saved). */
    public void closeAll() {
        // Nothing is saved here, so reConnect can bring the saved set back.
        closeAllScreen();
        for (int i = 0; i < players.length; i++) {
            players[i] = null;
        }
        refresh();
    }

    public void closeChooseScreen() {
        // active stays set, so a later page or pane-count change that shows this pane again
        // reopens it.
        if (players[chosen] != null) {
            players[chosen].close();
            refresh();
        }
    }

    public void reconnectChooseScreen() {
        if (players[chosen] != null) {
            open(chosen);
            refresh();
        }
    }

    public void clearResource() {
        closeAllScreen();
        // Also drops the pending tick and any native replies still queued.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        for (DevicePlayer p : players) {
            // Open counts, not only PLAYING, so a pane that is still connecting counts too.
            if (p != null && p.isOpen()) {
                return true;
            }
        }
        return false;
    }

    public boolean isChoosePlaying() {
        return players[chosen] != null && players[chosen].state == DevicePlayer.PLAYING;
    }

    public boolean isChoosePlayingBest() {
        // Unlike isChoosePlaying, true for any open player, not only a PLAYING one.
        return players[chosen] != null && players[chosen].isOpen();
    }

    public boolean isOpeningVoice() {
        return players[chosen] != null && players[chosen].voice;
    }

    public boolean isRecording() {
        return players[chosen] != null && players[chosen].recording;
    }

    /** @return 0 when the selected pane records now */
    public int recordAction() {
        // -1 for an empty place; other values come from DevicePlayer.record.
        int r = players[chosen] == null ? -1 : players[chosen].record();
        refresh();
        return r;
    }

    /** @return 0 when the selected pane's sound is on now */
    public int voiceAction() {
        // 1 for an empty place, i.e. the sound is not on.
        return players[chosen] == null ? 1 : players[chosen].voice();
    }

    public void takePhoto() {
        if (players[chosen] != null) {
            players[chosen].snapshot();
        }
    }

    /** Turns PTZ on or off for the selected pane: then a fling on it pans or tilts the camera. */
    public void ptzAction() {
        // Toggles only while the pane plays; otherwise the toast appears only if
        // setShowNoSupportToast enabled it.
        if (isChoosePlaying()) {
            players[chosen].ptz = !players[chosen].ptz;
            refresh();
        } else if (showNoSupportToast) {
            ToastUtils.ToastMessage(getContext(), getContext().getString(R.string.video_not_playing));
        }
    }

    public PlayerConfig getPlayerConfig() {
        return players[chosen] == null ? null : players[chosen].config;
    }

    public boolean isNvr() {
        // Judged by channel count: more than one channel.
        return players[chosen] != null && players[chosen].config.getMaxChannel() > 1;
    }

    /** Switches the selected pane's stream on the device; the result comes as a stream intent. */
    public void changedStream(int stream) {
        if (isChoosePlaying()) {
            // The device's answer comes back later as a STREAM_CHANGED message.
            players[chosen].changeStream(stream);
        }
    }

    /** Plays the selected pane again with another stream (direct devices). */
    public void directChangeStream(int stream) {
        if (players[chosen] != null) {
            // Reopens with the new stream, saves, and reports success (result 0) at once, without
            // waiting for a device reply.
            players[chosen].config.setStream(stream);
            players[chosen].close();
            open(chosen);
            save();
            streamResult(chosen, 0, stream);
        }
    }

    public int getStream() {
        return players[chosen] == null ? 0 : players[chosen].config.getStream();
    }

    /** New local login for player id's device (any thread): its panes on screen play with it. */
    public void changedAccountPassword(final int id, final String account, final String password) {
        // Posted so that the body runs on the UI thread whatever thread calls it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The player id only locates the device; every place with the same device id then
                // gets the new login.
                int at = find(id);
                if (at < 0) {
                    return;
                }
                String device = players[at].config.getDeviceId();
                // Setting active means panes of this device that come on screen later also open
                // through layoutPanes.
                active = true;
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null && device.equals(players[i].config.getDeviceId())) {
                        players[i].config.setLocalAccount(account, password);
                        // Only panes on screen reopen now.
                        if (panes[i].getVisibility() == VISIBLE) {
                            open(i);
                        }
                    }
                }
                save();
                refresh();
            }
        });
    }

    /** A device was deleted (intent of "com.pellarel.freeip.deldevice"): its places are emptied. */
    public void action(Intent intent) {
        Bundle b = intent.getBundleExtra("responseDatakey");
        // The device id sits in a bundle extra under the same key. Without the bundle, device is
        // null, equals(null) matches nothing, and no place is emptied.
        String device = b == null ? null : b.getString("responseDatakey");
        boolean left = false;
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].config.getDeviceId().equals(device)) {
                players[i].close();
                players[i] = null;
            }
            // Checked after any removal, so reConnectStatus tells whether any place is still in
            // use.
            left |= players[i] != null;
        }
        save();
        refresh();
        if (listener != null) {
            listener.reConnectStatus(left);
        }
    }

    public void hvChanged() {
        // Only measures and lays out again; places, page and selection stay as they are.
        requestLayout();
    }

    public Calendar getPlayerCalendar() {
        return getBackPlayNowTime();
    }

    /** Playback: plays the selected pane from c (another day's recordings are searched). */
    public void backplayTimeChanged(Calendar c) {
        DevicePlayer p = players[chosen];
        if (p == null) {
            return;
        }
        // An open player seeks with playFrom; a closed one takes c as its start time and opens.
        if (p.isOpen()) {
            p.playFrom(c);
        } else {
            p.playTime = c;
            open(chosen);
        }
        refresh();
    }

    public void skipTime(Calendar calendar) {
        backplayTimeChanged(calendar);
    }

    public int getChooseID() {
        return players[chosen] == null ? -1 : players[chosen].id;
    }

    public List<TVideoFile> getChooseBackplayRecordTime() {
        return players[chosen] == null ? null : players[chosen].records;
    }

    public Calendar getBackPlayNowTime() {
        DevicePlayer p = players[chosen];
        // A clone, so the caller cannot move the player's time.
        return p == null || p.playTime == null ? null : (Calendar) p.playTime.clone();
    }

    private void click(int pos) {
        boolean changed = pos != chosen;
        chosen = pos;
        refresh();
        // chooseScreenChanged fires only when the selection moved.
        if (changed) {
            chosenChanged();
        }
        // An empty pane asks for the chooser only outside one-device mode, with request code 3 in
        // playback and 2 otherwise.
        if (players[pos] == null && info == null && listener != null) {
            listener.clickAddView(new Intent(getContext(), ChooseDeviceActivity.class), type == 2 ? 3 : 2);
        }
    }

    private void chosenChanged() {
        if (listener != null) {
            listener.chooseScreenChanged(getStream());
        }
    }

    private int pages() {
        // Ceiling division: 16 places shown 9 at a time give 2 pages, and 4 places shown 4 at a
        // time give 1.
        return (capacity + screenSize - 1) / screenSize;
    }

    /**
     * The first slot whose player has this id, or -1.
     */
    private int find(int id) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    private void open(int i) {
        // The playback flag is set from the current type on every open, so a restored config plays
        // in this view's mode.
        players[i].config.setPlayback(type == 2);
        players[i].open(panes[i]);
        handler.removeCallbacks(idle);
        // Each open restarts the idle countdown.
        handler.postDelayed(idle, IDLE_MS);
    }

    /** Shows the panes of the page: the ones leaving close, the ones coming play when active. */
    private void layoutPanes() {
        int first = page * screenSize;
        for (int i = 0; i < panes.length; i++) {
            // Panes at or past capacity stay hidden; e.g. in playback with 4 panes, page 0 shows
            // slots 0 to 3.
            boolean shown = i >= first && i < first + screenSize && i < capacity;
            panes[i].setVisibility(shown ? VISIBLE : GONE);
            DevicePlayer p = players[i];
            // Only open players are closed and only CLOSED ones are opened, so a pane in any other
            // state, such as a failed one, is left as is.
            if (p != null && !shown && p.isOpen()) {
                p.close();
            } else if (p != null && shown && active && p.state == DevicePlayer.CLOSED) {
                open(i);
            }
        }
        refresh();
        requestLayout();
        if (listener != null) {
            // The page goes out counted from 1.
            listener.page(page + 1, pages());
        }
    }

    private void refresh() {
        for (int i = 0; i < panes.length; i++) {
            TextView pane = panes[i];
            DevicePlayer p = players[i];
            // The selected pane is blue and the others are black.
            pane.setBackgroundColor(i == chosen ? Color.rgb(13, 71, 161) : Color.BLACK);
            // The "+" of an empty pane is drawn larger than the status text.
            pane.setTextSize(TypedValue.COMPLEX_UNIT_SP, p == null ? 28 : 12);
            if (p == null) {
                // In one-device mode an empty pane stays blank.
                pane.setText(info != null ? "" : "+");
            } else {
                PlayerConfig c = p.config;
                // The channel name is shown only for multi-channel devices; the second line holds
                // the state and the REC and PTZ marks.
                pane.setText(c.getDeviceName() + (c.getMaxChannel() > 1 ? " " + c.getChannelName() : "") + "\n"
                        + getContext().getString(STATES[p.state]) + (p.recording ? " REC" : "") + (p.ptz ? " PTZ" : ""));
            }
        }
    }

    private PlayerConfig config(ChooseItem item) {
        EqupInfo e = item.getInfo();
        String channelName = "";
        // The channel name comes from the entity whose channel equals the item's player id; the
        // last match wins, and "" is used when none matches.
        for (ChannelInfoEntity c : e.getInfoEntitys()) {
            if (c.getChannel() == item.getPlayerId()) {
                channelName = c.getChannel_name();
            }
        }
        // The view's type goes in as tMode, and the user name comes from the cached "user_name".
        PlayerConfig pc = new PlayerConfig(type, item.getMode(), e.getEqupId(), e.getChannelSum(),
                StringCache.getInstance().queryCache("user_name", ""), item.getPrivateName(), item.getPrivatePwd(),
                item.getPrivateServer(), item.getPort(), e.getDeviceName(), e.getLocalUser(), e.getLocalPwd(),
                e.getSysVersion());
        pc.setDirect(item.isDirect());
        pc.setTypeString(e.getDeviceType());
        pc.setStream(item.getDeviceStreams());
        pc.setChannel(item.getPlayerId());
        pc.setChannelName(channelName);
        return pc;
    }

    private void onNative(Message msg) {
        // Decode success and connection failure carry the player id in obj; the other messages
        // carry it in arg1.
        boolean reply = msg.what == PfContext.DECODESUCC || msg.what == PfContext.CONNFILURE;
        int pos = find(reply ? (Integer) msg.obj : msg.arg1);
        // Unknown ids are dropped, and so are success or failure replies for players closed since
        // then.
        if (pos < 0 || reply && !players[pos].isOpen()) {
            return;
        }
        DevicePlayer p = players[pos];
        if (msg.what == PfContext.DECODESUCC) {
            p.decoded();
            if (p.config.isPlayback()) {
                // Restarting rather than adding keeps a single tick running, one second after the
                // latest decode.
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, 1000);
            }
            if (listener != null) {
                listener.reConnectStatus(true);
            }
        } else if (msg.what == PfContext.CONNFILURE) {
            p.failed();
            if (listener != null) {
                listener.playFaild();
                // A refused login asks the page, through action(), to prompt for a new login for
                // this player's device.
                if (msg.arg1 == WRONG_LOGIN) {
                    Intent i = new Intent("pellarel.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
                    i.putExtra("player_id", p.id);
                    i.putExtra("player_deviceid", p.config.getDeviceId());
                    i.putExtra("player_devicename", p.config.getDeviceName());
                    i.putExtra("player_action", WRONG_LOGIN);
                    listener.action(i);
                }
            }
        } else if (msg.what == PfContext.GETRECORDOVER) {
            // DevicePlayer parses the record list out of the string in obj.
            List<TVideoFile> list = p.recordsFound((String) msg.obj);
            if (playbackListener != null) {
                playbackListener.queryRecordTimeResult(list, p.id);
            }
        } else if (msg.what == STREAM_CHANGED) {
            int stream = (Integer) msg.obj;
            // arg2 0 means the device took the stream, so it is kept and saved. Otherwise the
            // refused stream (0 HD, 1 SD, any other smooth) is marked unavailable.
            if (msg.arg2 == 0) {
                p.config.setStream(stream);
                save();
            } else if (stream == 0) {
                p.config.setHd(0);
            } else if (stream == 1) {
                p.config.setBd(0);
            } else {
                p.config.setFluency(0);
            }
            // The page is told in both cases.
            streamResult(pos, msg.arg2, stream);
        }
        refresh();
    }

    private void streamResult(int pos, int result, int stream) {
        Intent i = new Intent("pellarel.action.PreviewActivity");
        i.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentAction", 4);
        i.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", pos);
        i.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", result);
        i.putExtra("deviceplayeraction", 4);
        i.putExtra("pellarel.frame.screenview.streamidkey", stream);
        if (listener != null) {
            listener.action(i);
        }
    }

    /**
     * One file per type and user, so preview, playback and each user keep separate lists.
     */
    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(SAVE_KEY + type + StringCache.getInstance().queryCache("user_name", ""),
                Context.MODE_PRIVATE);
    }

    /**
     * In one-device mode nothing is saved. Otherwise the whole list is rewritten, and each entry's
     * "mapKey" holds its slot; with no players an empty list is stored.
     */
    private void save() {
        if (info != null) {
            return;
        }
        JSONArray list = new JSONArray();
        try {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    list.put(new JSONObject(players[i].config.createJSONStr(i)));
                }
            }
            prefs().edit().putString(SAVE_KEY, new JSONObject().put("playerlist", list).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing save reads as "{}", which has no "playerlist", so nothing is restored.
     */
    private void restore() {
        if (info != null) {
            return;
        }
        try {
            JSONArray list = new JSONObject(prefs().getString(SAVE_KEY, "{}")).optJSONArray("playerlist");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject js = list.getJSONObject(i);
                // Entries past capacity are skipped, e.g. a saved slot 7 when playback allows 4.
                // Other slots are filled without being cleared first.
                if (js.optInt("mapKey") < capacity) {
                    players[js.optInt("mapKey")] = new DevicePlayer(PlayerConfig.parse(js), nativePlayer);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector handled a gesture ending on this up (a fling or a double tap), the up
        // becomes a cancel so the pane under the finger gets no click; that is how a page-turning
        // fling taps no pane.
        if (gestures.onTouchEvent(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the sizes it is given as they are.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // With 9 panes there are 3 columns, and each pane is a third of the size less 2 px,
        // leaving a 1 px gap on each side; hidden panes are not measured.
        int cols = (int) Math.sqrt(screenSize);
        for (TextView pane : panes) {
            if (pane.getVisibility() == VISIBLE) {
                pane.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w / cols - 2), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, h / cols - 2), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the page's panes row by row: with 4 panes in 1000x600, cw 500 and ch 300, pane 3
        // spans (501, 301) to (999, 599). The loop stops at capacity.
        int cols = (int) Math.sqrt(screenSize);
        int cw = (r - l) / cols;
        int ch = (b - t) / cols;
        for (int i = 0; i < screenSize && page * screenSize + i < capacity; i++) {
            int x = i % cols * cw + 1;
            int y = i / cols * ch + 1;
            panes[page * screenSize + i].layout(x, y, x + cw - 2, y + ch - 2);
        }
    }
}
