/*
 * startCouldVideoPlayActivity puts the bean into the Intent. onCreate reads it back, sets the
 * title with FileUtil.timedate of its create_time, and streams its video_url in a VideoView that
 * has a MediaController for play, pause and seek.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ru.carcam.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.bean.CloudVideoBean;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.FileUtil;

/**
 * Plays one cloud recording (extra "cloudVideo") from its URL, titled with its recording time.
 */
public class CloudVideoPlayActivity extends BaseActivity {

    public static void startCouldVideoPlayActivity(Context ctx, CloudVideoBean bean) {
        Intent intent = new Intent(ctx, CloudVideoPlayActivity.class);
        // The bean goes in as a Serializable extra, and onCreate casts it back under the same key.
        intent.putExtra("cloudVideo", bean);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_play);
        // When the activity is started without this extra, bean is null and the title line below
        // throws.
        CloudVideoBean bean = (CloudVideoBean) getIntent().getSerializableExtra("cloudVideo");
        TitleView title = (TitleView) findViewById(R.id.play_title);
        title.setTitle(FileUtil.timedate(bean.getCreate_time()));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView video = (VideoView) findViewById(R.id.cloud_video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(bean.getVideo_url()));
        // start may be called before the stream is prepared: VideoView records the request and
        // begins playback once preparation finishes.
        video.start();
    }
}
