/*
 * Shows one event: its picture, the device it came from, when it was created and a text for its
 * type. start() passes the EventMsg as the "event_msg" extra, and initView reads it, binds the
 * views and fills them. Without that extra the screen closes at once. Tapping the picture opens
 * the image browser with just that picture.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ru.carcam.R;
import com.xc.hdscreen.base.Action;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.EventMsg;
import com.xc.hdscreen.ui.views.TitleView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventDetailActivity extends BaseActivity {

    private TitleView titleView;
    private ImageView img;
    private TextView name;
    private TextView time;
    private TextView contentStr;
    private EventMsg eventMsg;
    private Context context;
    /**
     * Reused for each picture tap and cleared first, so it holds only the current picture.
     */
    private ArrayList<String> images = new ArrayList<>();

    /**
     * Opens this screen for the given event; EventMsg travels as a Serializable extra.
     */
    public static void start(Context context, EventMsg eventMsg) {
        Intent starter = new Intent(context, EventDetailActivity.class);
        starter.putExtra("event_msg", eventMsg);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        initView();
    }

    private void initView() {
        context = this;
        Intent i = getIntent();
        if (i != null && i.hasExtra("event_msg")) {
            eventMsg = (EventMsg) i.getSerializableExtra("event_msg");
            titleView = (TitleView) findViewById(R.id.title);
            img = (ImageView) findViewById(R.id.img);
            name = (TextView) findViewById(R.id.name);
            time = (TextView) findViewById(R.id.time);
            contentStr = (TextView) findViewById(R.id.content_str);

            titleView.setTitle(R.string.event_detail);
            titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    images.clear();
                    images.add(eventMsg.getPic());
                    Action.startImageBrowseActivity(EventDetailActivity.this, images, -2);
                }
            });

            // Glide shows the no_img_2 placeholder until the picture loads, with no fade-in.
            Glide.with(context).load(eventMsg.getPic()).dontAnimate()
                    .placeholder(R.drawable.no_img_2).into(img);
            // The device name is preferred, and the device id is shown only when the name is
            // empty. The name view stays empty when both are.
            if (!TextUtils.isEmpty(eventMsg.getDevice_name())) {
                name.setText(eventMsg.getDevice_name());
            } else {
                if (!TextUtils.isEmpty(eventMsg.getDevice_id())) {
                    name.setText(eventMsg.getDevice_id());
                }
            }
            if (!TextUtils.isEmpty(eventMsg.getCreate_time())) {
                try {
                    // create_time is read as milliseconds since the epoch and formatted in the
                    // default locale's date-time style. Text that is not a number leaves the time
                    // view empty.
                    long t = Long.valueOf(eventMsg.getCreate_time());
                    time.setText(DateFormat.getDateTimeInstance().format(new Date(t)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Types "1", "2" and "3" each have a text; any other type leaves the content view as
            // the layout set it.
            switch (eventMsg.getType()) {
                case "1":
                    contentStr.setText(R.string.app_push_msg);
                    break;
                case "2":
                    contentStr.setText(R.string.infrared_alarm);
                    break;
                case "3":
                    contentStr.setText(R.string.smoke_alarm);
                    break;
            }

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
