/*
 * Shows a prompt screen that carries the network name, password and type handed in by
 * startTipsActivity through intent extras. When the next button is tapped, it calls the native
 * JniDeleteAllLocalDevices, opens SearchDeviceActivity with the same three values and finishes
 * itself.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

/**
 * 重置wifi配网提示界面
 */
public class TipsActivity extends BaseActivity implements View.OnClickListener {

    private Button nextStep;
    private String ssid = "";
    private String wifiPwd = "";
    private String wifiType = "";

    /**
     * The extra keys "wifi", "wifiPwd" and "wifiType" must match the ones getIntentdata reads
     * back.
     */
    public static void startTipsActivity(Context context, String ssid, String pwd, String wifiType) {
        Intent intent = new Intent(context, TipsActivity.class);
        intent.putExtra("wifi", ssid);
        intent.putExtra("wifiPwd", pwd);
        intent.putExtra("wifiType", wifiType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentdata();
        setContentView(R.layout.activity_tips);

        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.reset_device);
        // 设置左键事件
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initWedget();
    }

    private void getIntentdata() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, so the empty-string defaults above become
        // null when an extra was not supplied.
        ssid = intent.getStringExtra("wifi");
        wifiPwd = intent.getStringExtra("wifiPwd");
        wifiType = intent.getStringExtra("wifiType");

    }

    private void initWedget() {
        nextStep = (Button) findViewById(R.id.nextSearch);
        nextStep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextSearch:
                NativeMediaPlayer.JniDeleteAllLocalDevices();
                SearchDeviceActivity.startSearchActivity(this, ssid, wifiPwd, wifiType);
                // Finishing here removes the prompt from the back stack, so Back from the search
                // screen does not return to it.
                finish();
                break;
            default:
                break;
        }
    }
}
