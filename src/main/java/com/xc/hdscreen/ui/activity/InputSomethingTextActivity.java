/*
 * Lets the user edit one text value and store it remotely, returning the value to the caller only
 * after the server confirms it. The static starters pack title, hint, initial text, kind, device
 * id and an optional channel into extras, and onCreate fills the title bar and the field from
 * them. The title's save text calls save, which shows a progress dialog and fires one of two
 * DeviceControllerManager requests. The reply arrives as a broadcast matching getActions, and
 * action closes the dialog and either finishes with the text or shows an error toast.
 */
package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.manage.DeviceControllerManager;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Edits one text and saves it on the server: kind 150 renames a device (setDeviceNameAction),
 * kind 403 renames a channel (changeChannelName). Once the server took it, the text goes back to
 * the caller as the String extra "input_something".
 */
public class InputSomethingTextActivity extends BaseActivity {
    /**
     * The kind that selects a channel rename; every other kind, including the 0 default when the
     * extra is missing, renames the device.
     */
    private static final int CHANNEL_NAME = 403;
    private EditText input;
    /**
     * The trimmed text last sent by save, kept so action returns exactly what the server accepted
     * rather than what the field holds by then.
     */
    private String text;

    public static void startInputSomethingTextActivityForResult(Activity ac, String title, String hint, String text,
                                                                int kind, int requestCode, String deviceId) {
        // Passes a null channel, which only a kind 403 would read.
        startInputSomethingTextActivityForResult(ac, title, hint, text, kind, requestCode, deviceId, null);
    }

    /**
     * @param channel the 1-based channel a kind 403 renames
     */
    public static void startInputSomethingTextActivityForResult(Activity ac, String title, String hint, String text,
                                                                int kind, int requestCode, String deviceId, String channel) {
        Intent i = new Intent(ac, InputSomethingTextActivity.class);
        i.putExtra("title", title);
        i.putExtra("hint", hint);
        i.putExtra("text", text);
        i.putExtra("kind", kind);
        i.putExtra("deviceId", deviceId);
        i.putExtra("channel", channel);
        ac.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_something);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(getIntent().getStringExtra("title"));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitleRightText(R.string.save);
        title.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        input = (EditText) findViewById(R.id.input);
        input.setHint(getIntent().getStringExtra("hint"));
        input.setText(getIntent().getStringExtra("text"));
    }

    private void save() {
        // Trimmed, so surrounding spaces never reach the server; an empty field is sent as an
        // empty name.
        text = input.getText().toString().trim();
        String deviceId = getIntent().getStringExtra("deviceId");
        // The dialog stays up until action receives one of the replies listed in getActions.
        showProgressDialog();
        if (getIntent().getIntExtra("kind", 0) == CHANNEL_NAME) {
            DeviceControllerManager.getInstance().changeChannelName(deviceId, getIntent().getStringExtra("channel"), text);
        } else {
            DeviceControllerManager.getInstance().setDeviceNameAction(deviceId, text);
        }
    }

    @Override
    public List<String> getActions() {
        // These two broadcast actions are the replies to the two save requests, and action handles
        // either of them the same way.
        return Arrays.asList("com.pellarel.freeip.setdevice", "com.pellarel.freeip.changeChannelNameaction");
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        dismissProgressDialog();
        // A missing result code defaults to -1 and falls into the generic error branch.
        int result = intent.getIntExtra("com.pellarel.freeipresultKey", -1);
        Bundle bundle = intent.getBundleExtra("responseDatakey");
        if (result == 200) {
            // The screen finishes only on 200. On an error it stays open, so the user can correct
            // the text and save again.
            setResult(RESULT_OK, new Intent().putExtra("input_something", text));
            finish();
        } else if (result == 401 && bundle != null) {
            // A 401 reply carries the server's message inside the bundle under the same key, and
            // it is shown as text; without the bundle the generic error is shown instead.
            ToastUtils.ToastMessage(this, String.valueOf(bundle.getSerializable("responseDatakey")));
        } else {
            ToastUtils.ToastMessage(this, getString(R.string.system_error));
        }
    }
}
