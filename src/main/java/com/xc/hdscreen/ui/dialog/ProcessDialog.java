/*
 * Dialog that shows process_dialog_layout. The one-argument constructor applies the emptry_dialog
 * style, while the two-argument one lets the caller pick the theme.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ru.carcam.R;

public class ProcessDialog extends Dialog {

    public ProcessDialog(@NonNull Context context) {
        this(context, R.style.emptry_dialog);
    }

    public ProcessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.process_dialog_layout);

    }
}
