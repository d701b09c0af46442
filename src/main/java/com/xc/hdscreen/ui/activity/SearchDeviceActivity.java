package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.LocalDevice;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by TipsActivity after the device was reset for a Wi-Fi setup (ssid, pwd, wifiType).
 * Searches the local network for devices while it is open (a native search every 2 s) and lists
 * the ones found; the Wi-Fi the devices were set up on is shown above.
 */
public class SearchDeviceActivity extends BaseActivity {
    private TextView result;
    private ListView list;
    private volatile boolean searching = true;

    public static void startSearchActivity(Context context, String ssid, String pwd, String wifiType) {
        Intent intent = new Intent(context, SearchDeviceActivity.class);
        intent.putExtra("wifi", ssid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        TitleView title = (TitleView) findViewById(R.id.search_title);
        title.setTitle(R.string.search_device);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.search_wifi)).setText(getString(R.string.search_wifi, getIntent().getStringExtra("wifi")));
        result = (TextView) findViewById(R.id.search_result);
        list = (ListView) findViewById(R.id.search_list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (searching) {
                    final String json = NativeMediaPlayer.JniGetLocalDevices();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(json);
                        }
                    });
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private void show(String json) {
        List<String> rows = new ArrayList<>();
        try {
            JSONArray devices = new JSONObject(json).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                LocalDevice d = LocalDevice.parse(devices.optJSONObject(i));
                if (d != null) {
                    rows.add(d.getDeviceName() + "  " + d.getDeviceId() + "  " + d.getIp());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setText(rows.isEmpty() ? getString(R.string.findnodevice) : getString(R.string.find_num_dev, rows.size()));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onDestroy() {
        searching = false;
        super.onDestroy();
    }
}
