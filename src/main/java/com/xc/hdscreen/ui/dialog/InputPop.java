/*
 * Full-screen text-input popup with a title, an edit field, and cancel and complete buttons whose
 * actions the caller supplies through setters that return this, so calls can be chained. getEdit
 * gives the trimmed text. However it closes, the dismiss listener resets the host Activity window
 * alpha to 1.0. A caller that dims the Activity with setBackgroundAlpha before showing therefore
 * gets it restored without further steps.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ru.carcam.R;

/**
 * 输入
 */
public class InputPop extends PopupWindow {
    private TextView mTitletext;
    private Button mCancelButton;
    private Button mCompeleteButton;
    /**
     * The Activity from the constructor; setBackgroundAlpha casts it back to Activity.
     */
    private Context context;
    private EditText mInputEdittext;

    public InputPop(Activity context) {
        super(context);
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_input, null);
        mCancelButton = mView.findViewById(R.id.btn_cancel);
        mTitletext = mView.findViewById(R.id.pop_title);
        mCompeleteButton = mView.findViewById(R.id.btn_Compelete);
        mInputEdittext = mView.findViewById(R.id.ed_input);
        this.context = context;
        //监听弹窗消失之后，将Activity的背景色复原并展示出来
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                //Activity复原
                setBackgroundAlpha(1.0f);
            }
        });
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 实例化一个黑色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0xff000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }

    /**
     * @param bgAlpha  透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha runs from 0.0, fully transparent, to 1.0, opaque; for example, 0.5 half-dims
        // the Activity. Changing the attributes object alone has no effect until setAttributes is
        // called below.
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(lp);
    }

    public InputPop setTitle(String title) {
        // A null or empty title leaves the layout's existing text; setEdit follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            mTitletext.setText(title);
        }
        return this;
    }

    public InputPop setCancelOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored and does not clear one set earlier.
        if (listener != null) {
            mCancelButton.setOnClickListener(listener);
        }
        return this;
    }

    public InputPop setCompeleteOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mCompeleteButton.setOnClickListener(listener);
        }
        return this;
    }

    public InputPop setEdit(String text) {
        if (!TextUtils.isEmpty(text)) {
            mInputEdittext.setText(text);
        }
        return this;
    }

    public String getEdit() {
        // For example, "  cam1 " returns "cam1", and input made only of spaces returns "".
        return mInputEdittext.getText().toString().trim();
    }
}
