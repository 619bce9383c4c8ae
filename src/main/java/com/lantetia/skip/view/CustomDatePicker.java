/*
 * Builds one untitled Dialog with three NumberPickers in the constructor and reuses it on every
 * show call. The set methods adjust that dialog and its wheels and can be called before show. show
 * presets the wheels, and either button dismisses the dialog.
 */
package com.lantetia.skip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.hysjjwlkj.btsjsapp.R;

/**
 * Duration picker: hours, minutes and seconds in three wheels. Confirm hands the picked values to
 * the callback.
 */
public class CustomDatePicker implements View.OnClickListener {
    private final Callback callback;
    private final Dialog dialog;
    private final NumberPicker npHour, npMinute, npSecond;

    public interface Callback {
        void onTimeSelected(int hour, int minute, int second);
    }

    public CustomDatePicker(Context context, Callback callback) {
        this.callback = callback;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time_picker);
        // Hours run 0 to 23 and minutes and seconds 0 to 59, each wheel starting at 0 through
        // wheel.
        npHour = wheel(R.id.np_hour, 23);
        npMinute = wheel(R.id.np_minute, 59);
        npSecond = wheel(R.id.np_second, 59);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    private NumberPicker wheel(int id, int max) {
        NumberPicker picker = dialog.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        return picker;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * With looping on, scrolling past 59 comes back to 0.
     */
    public void setScrollLoop(boolean canLoop) {
        npHour.setWrapSelectorWheel(canLoop);
        npMinute.setWrapSelectorWheel(canLoop);
        npSecond.setWrapSelectorWheel(canLoop);
    }

    public void setCanShowAnim(boolean canShowAnim) {
        if (!canShowAnim) {
            // Zero clears the window animations; passing true leaves the default animation
            // unchanged.
            dialog.getWindow().setWindowAnimations(0);
        }
    }

    public void show(int hour, int minute, int second) {
        npHour.setValue(hour);
        npMinute.setValue(minute);
        npSecond.setValue(second);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reaches the callback, with the values the wheels show at that
        // moment; cancel only closes.
        if (v.getId() == R.id.tv_ok) {
            callback.onTimeSelected(npHour.getValue(), npMinute.getValue(), npSecond.getValue());
        }
        dialog.dismiss();
    }
}
