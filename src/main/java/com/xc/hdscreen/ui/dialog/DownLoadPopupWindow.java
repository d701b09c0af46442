/*
 * Full-screen popup showing download progress: a file title, a "done/total" size text, a progress
 * bar, and a cancel view whose action the caller supplies. Outside touches do not close it. Each
 * setter may be called again and again while it shows, replacing the last value, and quietly does
 * nothing if its view is missing from the layout.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * 下载弹出框
 *
 */
public class DownLoadPopupWindow extends PopupWindow {
    private Context ctx;
    private ImageView cancelDownload;
    private TextView popMb;
    private TextView popTitle;
    private ProgressBar progressBar;

    public DownLoadPopupWindow(Activity context){
        super(context);
        ctx = context;
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.download_pop, null);
        cancelDownload = mView.findViewById(R.id.cancel_download);
        popTitle = mView.findViewById(R.id.pop_title);
        popMb = mView.findViewById(R.id.pop_mb);
        progressBar = mView.findViewById(R.id.pop_progress);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }


    public void setCancelClickListener(View.OnClickListener listener){
        if (cancelDownload != null){
            cancelDownload.setOnClickListener(listener);
        }
    }

    public void setfileLengthText(String fileLength, String fileTotalLength){
        if (popMb != null) {
            // The caller supplies the units. For example, "1.2MB" and "5MB" show as "1.2MB/5MB".
            popMb.setText(fileLength+"/"+fileTotalLength);
        }
    }

    public void setProgressBar(int progressBarLength){
        if (progressBar != null){
            // The value is measured against the bar's maximum from the layout, and ProgressBar
            // clamps it into range. For example, with a maximum of 100, 42 fills 42%.
            progressBar.setProgress(progressBarLength);
        }
    }

    public void setfileTitle(String fileName){
        if (popTitle != null){
            popTitle.setText(fileName);
        }
    }
}
