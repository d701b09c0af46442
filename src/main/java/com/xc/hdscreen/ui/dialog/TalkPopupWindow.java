/*
 * Full-screen popup showing talk state as an image, a tip and an elapsed-time text, each set
 * through a setter the caller may call repeatedly while it shows. Outside touches do not close it;
 * it closes through the back key, since it is focusable, or through the caller.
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
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * 语音对讲弹出框
 *
 */
public class TalkPopupWindow extends PopupWindow {
    private Context ctx;
    private ImageView mTalkImg;
    private TextView mTalkTip;
    private TextView mTalkTime;

    public TalkPopupWindow(Activity context){
        super(context);
        ctx = context;
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.talk_pop, null);
        mTalkTime = mView.findViewById(R.id.talk_time);
        mTalkTip = mView.findViewById(R.id.talk_tip);
        mTalkImg = mView.findViewById(R.id.talk_img);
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

    /**
     * Takes a drawable resource ID, so the caller can swap images as the state changes. Each
     * setter quietly does nothing if its view is missing.
     */
    public void setTalkImage(int imageResouse){
        if (mTalkImg != null){
            mTalkImg.setImageResource(imageResouse);
        }
    }

    public void setTalkTime(String talkTime){
        if (mTalkTime != null){
            // The caller formats the time; the text is shown exactly as given.
            mTalkTime.setText(talkTime);
        }
    }

    public void setTalkTip(String talkTip){
        if (mTalkTip != null){
            mTalkTip.setText(talkTip);
        }
    }
}
