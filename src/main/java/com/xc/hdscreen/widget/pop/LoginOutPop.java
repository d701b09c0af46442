/*
 * A PopupWindow that builds its view only in createPopup, which must run before setContentText or
 * sureTextOnClickListener, because both fields stay null until then. Cancel dismisses the popup by
 * itself; the confirm action comes from the caller and leaves the popup open unless that listener
 * dismisses it.
 */
package com.xc.hdscreen.widget.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * The logout confirmation: a message, a confirm button (sure_logout) and a cancel button
 * (logout_cancel) that closes it.
 */
public class LoginOutPop extends PopupWindow {
    private final Context context;
    private TextView content;
    private View sure;

    public LoginOutPop(Context context) {
        // Only the context is kept; no view exists until createPopup.
        this.context = context;
    }

    public PopupWindow createPopup() {
        View root = LayoutInflater.from(context).inflate(R.layout.pop_login_out, null);
        content = (TextView) root.findViewById(R.id.logout_content);
        sure = root.findViewById(R.id.sure_logout);
        root.findViewById(R.id.logout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this popup, the outer instance that createPopup set up.
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is seen.
        setBackgroundDrawable(new ColorDrawable(0));
        // Focusable, so the popup gets key input, including the back key, instead of the window
        // below.
        setFocusable(true);
        // Returns itself so the caller can go straight on to show it.
        return this;
    }

    public void setContentText(String text) {
        content.setText(text);
    }

    public void sureTextOnClickListener(View.OnClickListener l) {
        sure.setOnClickListener(l);
    }
}
