/*
 * Shows a full-screen popup with two 24-hour time pickers for a start and an end time, seeded from
 * the TimeBean passed in. Each picker change is written as zero-padded "HH:mm" text to its label
 * and to a working copy, changeBean, while the bean given to the constructor is never written.
 * Tapping done hands that copy to the OnOkClickListener, taps that reach the root view dismiss the
 * popup, and the cancel view runs whatever listener setCancelOnClickListener supplies.
 */
package com.xc.hdscreen.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ru.carcam.R;
import com.xc.hdscreen.bean.TimeBean;

public class TimeChoosePop extends PopupWindow {
    private static final String TAG = "TimeChoosePop";
    private  Context ctx;
    private TimePicker mStartTime,mEndTime;
    private TextView mStartTimeTx, mEndTimeTx;
    /**
     * Bean given to the constructor; it is only read, for the initial label texts and picker
     * values.
     */
    private TimeBean mTime;
    /**
     * Working copy passed out on done; it starts with the original times, so a picker the user
     * never touched still reports its original value.
     */
    private TimeBean changeBean;
    private  TextView cancelTx,doneTx;
    private  OnOkClickListener onOkClickListener;

    public TimeChoosePop(Activity context,TimeBean timeBean) {
    super(context);
    this.ctx = context;
    this.mTime = timeBean;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View mView = inflater.inflate(R.layout.pop_time_choose_layout, null);
    // A tap handled by the root view closes the popup without calling either listener.
    mView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    });
    mStartTimeTx = mView.findViewById(R.id.start_time_tx);
    mEndTimeTx = mView.findViewById(R.id.end_time_tx);
    mStartTime = mView.findViewById(R.id.start_time);
    mEndTime = mView.findViewById(R.id.end_time);
    cancelTx = mView.findViewById(R.id.cancel);
    doneTx = mView.findViewById(R.id.sure);
    changeBean = new TimeBean();
    changeBean.setStartT(timeBean.getStartT());
    changeBean.setEndT(timeBean.getEndT());
    mStartTimeTx.setText(mTime.getStartT());
    mEndTimeTx.setText(mTime.getEndT());
    mStartTime.setIs24HourView(true);
    mEndTime.setIs24HourView(true);
    // Both times must be "hour:minute" text: the part before the first colon becomes the hour and
    // the part after it the minute, so " 8 : 30" gives 8 and 30, while text without a colon makes
    // this parse throw.
    mStartTime.setCurrentHour(Integer.parseInt(mTime.getStartT().split(":")[0].trim()));
    mStartTime.setCurrentMinute(Integer.parseInt(mTime.getStartT().split(":")[1].trim()));
    mEndTime.setCurrentHour(Integer.parseInt(mTime.getEndT().split(":")[0].trim()));
    mEndTime.setCurrentMinute(Integer.parseInt(mTime.getEndT().split(":")[1].trim()));
    mStartTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Both parts are padded to two digits, so 7 h 5 min becomes "07:05", the same shape
            // the constructor parses back.
            String hour = String.valueOf(hourOfDay);
            String min = String.valueOf(minute);
            if(hour.length() == 1) {
                hour = "0" + hour;
            }
            if(min.length() == 1) {
                min = "0" + min;
            }
            hour = hour + ":" + min;
            mStartTimeTx.setText(hour);
            changeBean.setStartT(hour);
        }
    });
    mEndTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            String hour = String.valueOf(hourOfDay);
            String min = String.valueOf(minute);
            if(hour.length() == 1) {
                hour = "0" + hour;
            }
            if(min.length() == 1) {
                min = "0" + min;
            }
            hour = hour + ":" + min;
            mEndTimeTx.setText(hour);
            changeBean.setEndT(hour);
        }
    });
    doneTx.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so setOnOkClickListener has to be set
            // before the user can tap done.
            onOkClickListener.onOkClick(v,changeBean);
        }
    });


    this.setContentView(mView);
    this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    this.setFocusable(true);
    this.setOutsideTouchable(true);
    this.setAnimationStyle(R.style.Animation);
    ColorDrawable dw = new ColorDrawable(0x00000000);
    this.setBackgroundDrawable(dw);
    }

    public  interface  OnOkClickListener{
        void onOkClick(View v, TimeBean timeBean);
    }

    /**
     * A null listener leaves the cancel view without a handler; returning this allows the call to
     * be chained after the constructor.
     */
    public TimeChoosePop setCancelOnClickListener(View.OnClickListener listener) {
        if (null != listener) {
            cancelTx.setOnClickListener(listener);

        }
        return this;
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
              onOkClickListener = listener;
    }
}
