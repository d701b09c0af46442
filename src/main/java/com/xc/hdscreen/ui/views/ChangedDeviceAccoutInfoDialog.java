/*
 * Shows a title-less, centered dialog that collects an account name and a password for a device.
 * The cancel view dismisses it, but the complete view does nothing until the caller passes a
 * listener to setCompleteOnClickListener. A caller tags the complete view with a device id, reads
 * the trimmed inputs back in its listener, and calls clear to empty both fields and the tag before
 * showing the dialog again.
 */
package com.xc.hdscreen.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.carcam.R;

public class ChangedDeviceAccoutInfoDialog extends Dialog {
    private TextView titleTextView;
    private EditText passwordEditText;
    private EditText accountEditText;
    /**
     * Caller-owned integer; the dialog stores and returns it but never reads it itself.
     */
    private int ID;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public ChangedDeviceAccoutInfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changed_device_password_dialog_layout);
        titleTextView=(TextView)findViewById(R.id.title);
        accountEditText = (EditText) findViewById(R.id.account);
        passwordEditText = (EditText) findViewById(R.id.password);
        cancel = (TextView) findViewById(R.id.cancel);
        complete = (TextView) findViewById(R.id.complete);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private TextView cancel;
    private TextView complete;

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the layout's default text or the previous title
        // stays.
        if(!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
    }
    public void setDeviceId(String deviceId) {
        // The id rides on the complete view as its tag, so its click listener can read it with
        // v.getTag(); an empty id leaves any earlier tag in place.
        if(!TextUtils.isEmpty(deviceId)) {
            complete.setTag(deviceId);
        }
    }

    public String getInputAccount() {
        return accountEditText.getText().toString().trim();
    }
    public void requestInputAccountFocus() {
        accountEditText.requestFocus();
    }
    public void requestInputPasswordFocus() {
        passwordEditText.requestFocus();
    }
    public String getInputPassword() {
        return passwordEditText.getText().toString().trim();
    }
    public void setCompleteOnClickListener(View.OnClickListener l) {
        complete.setOnClickListener(l);
    }

    public void clear() {
        accountEditText.setText("");
        passwordEditText.setText("");
        complete.setTag("");
    }
}
