/*
 * Full-screen, untitled dialog offering five add-device options. The constructor finds the five
 * option views once, and the caller attaches a click action to each through its own setter.
 * Because the dialog is not cancelable, the back key does not close it; tapping the top view does.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ru.carcam.R;

/**
 * 添加设备弹出框
 *
 */
public class AddDeviceDialog extends Dialog {
    private View serial;
    private View net;
    private View wifi;
    private View yaoyiyao;
    private View ipaddress;
    public AddDeviceDialog(@NonNull Context context) {
        super(context);
        // Window features must be requested before setContentView; requesting them afterwards
        // makes the platform throw.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_device_dialog_layout);
        serial = findViewById(R.id.serial_add);
        net = findViewById(R.id.net_add);
        wifi = findViewById(R.id.wifi_add);
        yaoyiyao = findViewById(R.id.yaoyiyao);
        ipaddress = findViewById(R.id.ipaddress);
        // With cancelable off, this is the dialog's own way out. The option views do not dismiss
        // it unless the caller's listener does.
        findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(false);
        Window win = getWindow();
        // The transparent background plus MATCH_PARENT size lets the layout fill the screen
        // instead of sitting in the default dialog frame.
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lay = win.getAttributes();
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;//设置高度
        lay.gravity = Gravity.CENTER_VERTICAL;
        win.setAttributes(lay);
    }

    public void setSerialClickListener(View.OnClickListener listener){
        // Each setter quietly does nothing if the layout lacks that view. A later call replaces
        // the earlier listener.
        if(serial != null){
            serial.setOnClickListener(listener);
        }
    }

    public void setNetClickListener(View.OnClickListener listener){
        if(net != null){
            net.setOnClickListener(listener);
        }
    }

    public void setWifiClickListener(View.OnClickListener listener){
        if(wifi != null){
            wifi.setOnClickListener(listener);
        }
    }

    public void setYaoyiyaoClickListener(View.OnClickListener listener){
        if(yaoyiyao != null){
            yaoyiyao.setOnClickListener(listener);
        }
    }

    public void setIpaddressClickListener(View.OnClickListener listener){
        if(ipaddress != null){
            ipaddress.setOnClickListener(listener);
        }
    }
}
