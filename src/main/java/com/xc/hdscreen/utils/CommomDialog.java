/*
 * The views exist only after onCreate, so setTitleGone and setcontent store their values and apply
 * them to the views when present. onCreate then applies whatever was stored, so the calls work in
 * either order. The dialog is the click listener for both buttons and tells them apart by id.
 */
package com.xc.hdscreen.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * A confirm dialog: title, content, cancel and confirm. Both buttons report to the listener;
 * cancel also closes the dialog, confirm leaves that to the listener.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
    private final OnCloseListener listener;
    private TextView titleTxt;
    private TextView contentTxt;
    private boolean titleGone;
    private String content;

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context, int themeResId, OnCloseListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        titleTxt = (TextView) findViewById(R.id.dialog_title);
        contentTxt = (TextView) findViewById(R.id.dialog_content);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_submit).setOnClickListener(this);
        titleTxt.setVisibility(titleGone ? View.GONE : View.VISIBLE);
        contentTxt.setText(content);
    }

    public void setTitleGone(boolean gone) {
        titleGone = gone;
        // Null before the dialog is first created; the stored value covers that case.
        if (titleTxt != null) {
            titleTxt.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    public void setcontent(String content) {
        this.content = content;
        if (contentTxt != null) {
            contentTxt.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other id is treated as confirm.
        if (v.getId() == R.id.dialog_cancel) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            // Dismisses even when there is no listener. Confirm never dismisses here, so a
            // listener that does not dismiss leaves the dialog open.
            dismiss();
        } else if (listener != null) {
            listener.onClick(this, true);
        }
    }
}
