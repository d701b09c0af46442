/*
 * Full-screen popup with one tappable view and a text line reporting found devices; the caller
 * supplies the tap action and the text after construction. Outside touches do not close it, so it
 * closes through the back key, since it is focusable, or through the caller's dismiss.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * 摇一摇发现设备底部弹出框
 *
 */
public class BottomPopupWindow extends PopupWindow {
    private static final String TAG = BottomPopupWindow.class.getSimpleName();
    private View shakeHasDevice;
    /**
     * Kept so setShakeDeviceText can load the format string.
     */
    private Context ctx;
    private TextView shakeDeviceNumber;

    public BottomPopupWindow(Activity context){
        super(context);
        ctx = context;
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bottom_pop, null);
        shakeHasDevice = mView.findViewById(R.id.shake_has_device);
        shakeDeviceNumber = mView.findViewById(R.id.shake_device_number);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.Animation);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }


    public void setShakeHasDeviceClickListener(View.OnClickListener listener){
        if (shakeHasDevice != null){
            shakeHasDevice.setOnClickListener(listener);
        }
    }

    public void setShakeDeviceText(String deviceNumber){
        if (shakeDeviceNumber != null){
            // deviceNumber fills the placeholder in the shake_found_device string. For example, a
            // format containing %s with "3" shows that text with 3 in its place. Extra arguments
            // with no placeholder are ignored by String.format.
            shakeDeviceNumber.setText(String.format(ctx.getString(R.string.shake_found_device), deviceNumber));
        }
    }
}
