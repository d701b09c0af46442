/*
 * Shows a list of video files, each row with a thumbnail made from the file (or a fixed icon when
 * none can be made) and the file name, and keeps a set of marked files for choose mode. The marks
 * live in chosen, apart from datas, and setDatas keeps only the marks whose files are still
 * listed. Every change to the marks goes through changed(), which redraws the list and reports the
 * marked count and the row count to the listener. Row taps toggle a mark only while canChoose is
 * true.
 */
package com.xc.hdscreen.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ru.carcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded videos: a picture of each (its first frame when one can be read) and its name.
 * In choose mode (setCanChoose(true)) a tap marks or unmarks a video; every change of the marks
 * is reported as (marked, all) to the ChooseStatusListener.
 */
public class DownloadVideoAdapter extends BaseAdapter {
    private Context context;
    private List<File> datas;
    /**
     * Marked files, matched to datas by File.equals; it is never handed out directly, since
     * getChoose returns a copy.
     */
    private final List<File> chosen = new ArrayList<>();
    private boolean canChoose;
    private ChooseStatusListener chooseStatusListener;

    public interface ChooseStatusListener {
        void chooseStatus(int chooseNum, int count);
    }

    public DownloadVideoAdapter(Context context, List<File> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        chooseStatusListener = listener;
    }

    public void setDatas(List<File> datas) {
        this.datas = datas;
        // Drops marks on files that are no longer listed, so the reported marked count never
        // exceeds getCount.
        chosen.retainAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Turns choose mode on or off; turning it off drops the marks.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        if (!canChoose) {
            chosen.clear();
        }
        // Reported when choose mode is turned on as well as off, so the listener gets the current
        // count at once, e.g. (0, 5) after turning it off on five rows.
        changed();
    }

    public List<File> getChoose() {
        return new ArrayList<>(chosen);
    }

    public void chooseAll() {
        chosen.clear();
        // Replaces the marks rather than adding to them, so a file that is already marked is not
        // held twice; e.g. 2 marked of 5 becomes 5 of 5.
        chosen.addAll(datas);
        changed();
    }

    public void removeAllChoose() {
        chosen.clear();
        changed();
    }

    private void changed() {
        notifyDataSetChanged();
        if (chooseStatusListener != null) {
            // getCount is used, not datas.size(), so a null list reports 0 rows.
            chooseStatusListener.chooseStatus(chosen.size(), getCount());
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_download_video, null);
        }
        final File file = datas.get(position);
        // Decoded on every bind on the calling thread; null when no frame can be read from the
        // file, which picks the icon below.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        ImageView picture = (ImageView) convertView.findViewById(R.id.video_picture);
        if (frame != null) {
            picture.setImageBitmap(frame);
        } else {
            picture.setImageResource(R.drawable.icon_video_file);
        }
        ((TextView) convertView.findViewById(R.id.video_name)).setText(file.getName());
        ImageView mark = (ImageView) convertView.findViewById(R.id.video_choose);
        mark.setVisibility(canChoose ? View.VISIBLE : View.GONE);
        // Set on every bind because convertView may be a recycled row that still shows another
        // file's mark.
        mark.setImageResource(chosen.contains(file) ? R.drawable.pay_choose : R.drawable.pay_nchoose);
        // A new listener per bind captures this row's file and replaces the one a recycled view
        // still held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canChoose) {
                    // remove returns false when the file was not marked, so one tap toggles: an
                    // unmarked file is added, a marked one is removed.
                    if (!chosen.remove(file)) {
                        chosen.add(file);
                    }
                    changed();
                }
            }
        });
        return convertView;
    }
}
