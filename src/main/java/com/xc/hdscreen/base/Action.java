package com.xc.hdscreen.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xc.hdscreen.ui.activity.FindPswLastActivity;
import com.xc.hdscreen.ui.activity.MineActivity;

/**
 * The app's broadcast contract and screen starters. A manager reports a job's end with
 * actionBroadcast: the result code goes under "com.pellarel.freeipresultKey" and the payload
 * bundle under "responseDatakey"; BaseActivity and BaseFragment hand the broadcast to action().
 */
public class Action {
    public static final String RESULT_KEY = "com.pellarel.freeipresultKey";
    public static final String DATA_KEY = "responseDatakey";

    public static void actionBroadcast(Context ctx, int result, String action) {
        actionBroadcast(ctx, result, action, null);
    }

    public static void actionBroadcast(Context ctx, int result, String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra(RESULT_KEY, result);
        if (bundle != null) {
            intent.putExtra(DATA_KEY, bundle);
        }
        ctx.sendBroadcast(intent);
    }

    public static void startMineActivity(Context ctx, String email) {
        Intent intent = new Intent(ctx, MineActivity.class);
        intent.putExtra("email", email);
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void startFindPswLastActivity(Context ctx, String email) {
        Intent intent = new Intent(ctx, FindPswLastActivity.class);
        intent.putExtra("email", email);
        ctx.startActivity(intent);
    }

    /**
     * @param type    DirectAddDeviceActivity.NormalEnter to add, EditDevice to edit content
     * @param content the stored device to edit, null when adding
     */
    public static void startDirectAddDeviceActivity(Context ctx, int type, com.xc.hdscreen.bean.RtspDeviceInfo content) {
        Intent intent = new Intent(ctx, com.xc.hdscreen.ui.activity.DirectAddDeviceActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        ctx.startActivity(intent);
    }

    /**
     * @param urls     pictures to page through: http(s) URLs or local file paths
     * @param position the one shown first; out of range (EventDetailActivity passes -2) shows the first
     */
    public static void startImageBrowseActivity(android.app.Activity ac, java.util.ArrayList<String> urls, int position) {
        Intent intent = new Intent(ac, com.xc.hdscreen.ui.activity.ImageBrowseActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("position", position);
        ac.startActivity(intent);
    }

    // Stand-ins for the cloud area's starters until its screens are in the build; its versions replace these.
    public static void startCloudVideoActivity(Context ctx, String deviceId, String channel) {
        ctx.startActivity(new Intent().setClassName(ctx, "com.xc.hdscreen.ui.activity.CloudVideoActivity")
                .putExtra("deviceId", deviceId).putExtra("channelID", channel));
    }

    public static void startServiceActivity(Context ctx, com.xc.hdscreen.bean.EqupInfo info, int channelIndex) {
        ctx.startActivity(new Intent().setClassName(ctx, "com.xc.hdscreen.ui.activity.ServiceActivity")
                .putExtra("equpInfo", info).putExtra("channel_id", channelIndex));
    }
}
