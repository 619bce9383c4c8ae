/*
 * Checks the record form's two wheel dialogs. The duration picker's hour, minute and second must
 * reach tv_time. The date-time picker's year, month, day, hour and minute must reach tv_time2.
 * Reopening must start from the text already shown, and the day wheel's range must follow the
 * chosen month.
 */
package com.lantetia.skip.view;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.tt.RecordAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * A negative value only looks the wheel up, so one helper both reads and sets.
     */
    private static NumberPicker wheel(Dialog dialog, int id, int value) {
        NumberPicker picker = dialog.findViewById(id);
        if (value >= 0) picker.setValue(value);
        return picker;
    }

    private static String digits(RecordAddActivity activity, int id) {
        // Every non-digit is stripped, so the checks don't depend on separators: 1 h 2 min 3 s
        // must read 010203.
        return ((TextView) activity.findViewById(id)).getText().toString().replaceAll("\\D", "");
    }

    @Test
    public void pickedDurationAndDateReachTheRecordForm() {
        RecordAddActivity add = Robolectric.buildActivity(RecordAddActivity.class).setup().get();
        add.findViewById(R.id.tv_time).performClick();
        Dialog duration = ShadowDialog.getLatestDialog();
        // The minute wheel opens on 1.
        assertEquals(1, wheel(duration, R.id.np_minute, -1).getValue());
        wheel(duration, R.id.np_hour, 1);
        wheel(duration, R.id.np_minute, 2);
        wheel(duration, R.id.np_second, 3);
        duration.findViewById(R.id.tv_ok).performClick();
        assertEquals("010203", digits(add, R.id.tv_time));

        add.findViewById(R.id.tv_time2).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        wheel(date, R.id.np_year, 2024);
        wheel(date, R.id.np_month, 2);
        date.findViewById(R.id.tv_ok).performClick();
        // The checks below keep using the earlier dialog reference, so they rely on reopening
        // showing that same dialog.
        add.findViewById(R.id.tv_time2).performClick();
        // The wheels open on the text shown, and February 2024 has 29 days.
        assertEquals(2, wheel(date, R.id.np_month, -1).getValue());
        // 2024 is a leap year, so February's day wheel tops out at 29.
        assertEquals(29, wheel(date, R.id.np_day, -1).getMaxValue());
        wheel(date, R.id.np_day, 29);
        wheel(date, R.id.np_hour, 10);
        wheel(date, R.id.np_minute, 30);
        date.findViewById(R.id.tv_ok).performClick();
        // The digits are year, month, day, hour and minute, zero-padded: 2024, 02, 29, 10, 30.
        assertEquals("202402291030", digits(add, R.id.tv_time2));
    }
}
