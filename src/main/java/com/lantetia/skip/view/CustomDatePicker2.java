package com.lantetia.skip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.util.DateFormatUtils;

import java.util.Calendar;

/**
 * Date and time picker between two timestamps: year, month, day and, with precise time, hour and
 * minute. Confirm hands the picked moment, kept inside the range, to the callback.
 */
public class CustomDatePicker2 implements View.OnClickListener {
    private final Callback callback;
    private final long startTime, endTime;
    private final Dialog dialog;
    private final NumberPicker npYear, npMonth, npDay, npHour, npMinute;

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    public CustomDatePicker2(Context context, Callback callback, long startTimestamp, long endTimestamp) {
        this.callback = callback;
        this.startTime = startTimestamp;
        this.endTime = endTimestamp;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTimestamp);
        int startYear = c.get(Calendar.YEAR);
        c.setTimeInMillis(endTimestamp);
        npYear = wheel(R.id.np_year, startYear, c.get(Calendar.YEAR));
        npMonth = wheel(R.id.np_month, 1, 12);
        npDay = wheel(R.id.np_day, 1, 31);
        npHour = wheel(R.id.np_hour, 0, 23);
        npMinute = wheel(R.id.np_minute, 0, 59);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        npYear.setOnValueChangedListener(monthLength);
        npMonth.setOnValueChangedListener(monthLength);
        setCanShowPreciseTime(false);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    private NumberPicker wheel(int id, int min, int max) {
        NumberPicker picker = dialog.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
        npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * With precise time the hour and minute wheels show; without, the picked day starts at 00:00.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        int visibility = canShowPreciseTime ? View.VISIBLE : View.GONE;
        npHour.setVisibility(visibility);
        npMinute.setVisibility(visibility);
    }

    public void setScrollLoop(boolean canLoop) {
        for (NumberPicker picker : new NumberPicker[]{npYear, npMonth, npDay, npHour, npMinute}) {
            picker.setWrapSelectorWheel(canLoop);
        }
    }

    public void setCanShowAnim(boolean canShowAnim) {
        if (!canShowAnim) {
            dialog.getWindow().setWindowAnimations(0);
        }
    }

    /**
     * Opens on the moment the text names: its numbers in the order year, month, day, hour, minute;
     * a day without hour and minute opens at 00:00. Text that names no date opens on the range's end.
     */
    public void show(String dateStr) {
        long time = endTime;
        try {
            time = DateFormatUtils.str2Long(dateStr, false);
            time = DateFormatUtils.str2Long(dateStr, true);
        } catch (RuntimeException e) {
            // the text names no date, or no time of day
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        npYear.setValue(c.get(Calendar.YEAR));
        npMonth.setValue(c.get(Calendar.MONTH) + 1);
        updateDays();
        npDay.setValue(c.get(Calendar.DAY_OF_MONTH));
        npHour.setValue(c.get(Calendar.HOUR_OF_DAY));
        npMinute.setValue(c.get(Calendar.MINUTE));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(npYear.getValue(), npMonth.getValue() - 1, npDay.getValue());
            if (npHour.getVisibility() == View.VISIBLE) {
                c.set(Calendar.HOUR_OF_DAY, npHour.getValue());
                c.set(Calendar.MINUTE, npMinute.getValue());
            }
            callback.onTimeSelected(Math.max(startTime, Math.min(endTime, c.getTimeInMillis())));
        }
        dialog.dismiss();
    }
}
