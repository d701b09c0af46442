/*
 * Dialog anchored to the bottom edge at full width, offering camera and picture choices plus
 * cancel, with the two choice actions supplied by the caller. The back key and outside taps
 * dismiss it; the choices do not dismiss it unless the caller's listener does.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * 更换用户头像选择
 *
 */
public class PicChangeDialog extends Dialog {

    private TextView camera;
    private TextView piture;

    public PicChangeDialog(Context context) {
        super(context);
        // This must precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.icon_change);
        camera = (TextView) findViewById(R.id.icon_camera);
        piture = (TextView) findViewById(R.id.choose_picture);
        findViewById(R.id.icon_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height gives a sheet across the
        // bottom. The attributes only take effect once set back on the window.
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    public void setCameraClick(View.OnClickListener listener){
        // There is no null check here, unlike the other dialogs; a later call replaces the earlier
        // listener.
        camera.setOnClickListener(listener);
    }

    public void setPitureClick(View.OnClickListener listener){
        piture.setOnClickListener(listener);
    }

}
