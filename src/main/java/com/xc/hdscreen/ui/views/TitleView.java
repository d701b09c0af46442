/*
 * Wraps the inflated view_title layout and exposes setters for its four parts; it keeps no state
 * beyond references to those views. The right-side setters that set content also make that view
 * visible, and the visibility setters let a screen hide it again. Click listeners go straight onto
 * the child views.
 */
package com.xc.hdscreen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * The screens' title bar: a left button (back by default), the title, and on the right an image
 * button or a text button, each hidden until it is given.
 */
public class TitleView extends RelativeLayout {
    private final ImageView left;
    private final TextView title;
    private final ImageView rightImg;
    private final TextView rightText;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the layout's views under this RelativeLayout, so
        // the findViewById calls below find them. Each id must exist in view_title, or its field
        // is null.
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        left = (ImageView) findViewById(R.id.title_left);
        title = (TextView) findViewById(R.id.title_text);
        rightImg = (ImageView) findViewById(R.id.title_right_img);
        rightText = (TextView) findViewById(R.id.title_right_text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleLeftDrawable(int resId) {
        left.setImageResource(resId);
    }

    public void setLeftButtonOnClickListener(OnClickListener l) {
        left.setOnClickListener(l);
    }

    public void setRightImg(int resId) {
        rightImg.setImageResource(resId);
        // A screen that never calls this keeps the image at whatever visibility view_title gives
        // it.
        rightImg.setVisibility(View.VISIBLE);
    }

    public void setRightImgVisibility(int visibility) {
        rightImg.setVisibility(visibility);
    }

    public void setRightOnClickListener(OnClickListener l) {
        rightImg.setOnClickListener(l);
    }

    public void setTitleRightText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightTextOnClickListener(OnClickListener l) {
        rightText.setOnClickListener(l);
    }

    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }
}
