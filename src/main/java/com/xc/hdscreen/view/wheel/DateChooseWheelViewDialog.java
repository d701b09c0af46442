/*
 * Wraps a themed Dialog that holds a DatePicker and a TimePicker; this object listens to both
 * buttons, so onClick closes the dialog and, for OK only, formats the pickers' values and calls
 * the interface given to the constructor. Setting the title and showing the dialog are separate
 * calls made after construction, and nothing resets the pickers between shows.
 */
package com.xc.hdscreen.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ru.carcam.R;

import java.util.Locale;

/**
 * A dialog with date and time wheels (now to start with). OK hands the chosen time as
 * "yyyy-MM-dd-HH-mm" to the caller and closes; the dialog has no long-term option, so
 * longTimeChecked is always false.
 */
public class DateChooseWheelViewDialog implements View.OnClickListener {

    public interface DateChooseInterface {
        void getDateTime(String time, boolean longTimeChecked);
    }

    private final Dialog dialog;
    private final DateChooseInterface chooseInterface;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateChooseWheelViewDialog(Context context, DateChooseInterface chooseInterface) {
        this.chooseInterface = chooseInterface;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_date_choose);
        datePicker = (DatePicker) dialog.findViewById(R.id.date_wheel);
        timePicker = (TimePicker) dialog.findViewById(R.id.time_wheel);
        // 24-hour view, so the hour the user sees matches the 00-23 hour written to the result.
        timePicker.setIs24HourView(true);
        dialog.findViewById(R.id.date_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.date_sure).setOnClickListener(this);
    }

    public void setDateDialogTitle(String title) {
        ((TextView) dialog.findViewById(R.id.date_title)).setText(title);
    }

    public void showDateChooseDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means Cancel and OK both close the dialog; Cancel calls nothing back.
        dialog.dismiss();
        if (v.getId() == R.id.date_sure) {
            // DatePicker months start at 0, hence the +1, so month index 2 is written as 03 and
            // hour 9 as 09; Locale.US keeps the digits ASCII in any device locale.
            chooseInterface.getDateTime(String.format(Locale.US, "%04d-%02d-%02d-%02d-%02d", datePicker.getYear(),
                    datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute()), false);
        }
    }
}
