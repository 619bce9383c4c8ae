/*
 * Runs the export screen from start to finish under Robolectric. Four records are stored under one
 * event key, date ranges are picked through the screen's own picker, and the test checks the
 * toasts, the .xls file in the app's files directory, the share chooser and the unlock dialog. All
 * steps share one activity, so their state carries forward: toast counts accumulate, the written
 * file is the one shared, and the share's return leads into the final unlock check.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.PayDialog;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.util.PreferencesUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExcelExportTest {

    /**
     * Only the date and count vary, so every row written carries the same title, the 08:05 time
     * and the 00:01:30 duration that the cell checks below expect.
     */
    private static EventModel record(int year, int month, int day, long count) {
        EventModel m = new EventModel();
        m.setTitle("跳绳");
        m.setCount(count);
        m.setDateYear(year);
        m.setDateMonth(month);
        m.setDateDay(day);
        m.setDateHour(8);
        m.setDateMinute(5);
        m.setTime("00:01:30");
        return m;
    }

    /** Picks a date through the screen's own date picker: button 1 is the start, 2 the end. */
    private static void pick(ExcelActivity activity, int button, int year, int month, int day) {
        // Button 1 clicks the start view and any other value clicks the end view. The ids come
        // from the popup library's R class.
        activity.findViewById(button == 1 ? com.lxj.xpopup.R.id.start : com.lxj.xpopup.R.id.end).performClick();
        // Idling lets the click add the picker fragment before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only added pickers are driven, which skips ones dismissed by earlier calls. The
            // month is 1-based here and shifted to the picker's 0-based month: March is passed as
            // 3 and sent as 2.
            if (f instanceof DatePickerDialog && f.isAdded()) {
                ((DatePickerDialog) f).onDayOfMonthSelected(year, month - 1, day);
                ((DatePickerDialog) f).notifyOnDateListener();
                ((DatePickerDialog) f).dismiss();
            }
        }
        // Idles again so the chosen date and the dismissal take effect before the caller clicks
        // anything else.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] sheets(ExcelActivity activity) {
        // Only files ending in .xls count, so other files the app keeps there don't affect the
        // length checks.
        return activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".xls"));
    }

    @Test
    public void exportWritesTheRangeNewestFirstAndShares() throws Exception {
        // The screen reads the event key and title from these static fields. Setting good to false
        // is what lets the last export reach the unlock dialog.
        MyApplication.CurrentEventKey = "k1";
        MyApplication.CurrentEventTitle = "跳绳";
        MyApplication.good = false;
        // Stored out of date order as JSON under k1: 3/5 (100), 4/1 (300), 3/31 (200), 2/29 (50).
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "k1", new Gson().toJson(Arrays.asList(
                record(2024, 3, 5, 100), record(2024, 4, 1, 300), record(2024, 3, 31, 200), record(2024, 2, 29, 50))));
        ActivityController<ExcelActivity> controller = Robolectric.buildActivity(ExcelActivity.class).setup();
        ExcelActivity activity = controller.get();

        // Start after end is refused and writes nothing.
        pick(activity, 1, 2024, 3, 31);
        pick(activity, 2, 2024, 3, 1);
        activity.findViewById(R.id.generate).performClick();
        // The toast count is cumulative for the whole test, so each refused step raises it by
        // exactly one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, sheets(activity).length);
        // A range holding no record gives its message and no file.
        pick(activity, 1, 2023, 1, 1);
        pick(activity, 2, 2023, 1, 31);
        activity.findViewById(R.id.generate).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, sheets(activity).length);

        // The status text is captured first, so a successful generate is proved by a change in
        // that text.
        String statusBefore = ((TextView) activity.findViewById(R.id.status)).getText().toString();
        pick(activity, 1, 2024, 3, 1);
        pick(activity, 2, 2024, 3, 31);
        activity.findViewById(R.id.generate).performClick();
        assertFalse(statusBefore.equals(((TextView) activity.findViewById(R.id.status)).getText().toString()));
        File[] files = sheets(activity);
        assertEquals(1, files.length);
        Workbook book = Workbook.getWorkbook(files[0]);
        Sheet sheet = book.getSheet(0);
        // One header row plus the two March records. 2024-04-01 and 2024-02-29 fall just outside
        // the range.
        assertEquals(3, sheet.getRows());
        assertEquals(6, sheet.getColumns());
        // Each of the six header cells must be non-empty, without pinning their text.
        for (int col = 0; col < 6; col++) {
            assertFalse(sheet.getCell(col, 0).getContents().isEmpty());
        }
        // Row 1 is the newer record: 2024-03-31 comes above 2024-03-05 even though it was stored
        // after it.
        assertEquals("2024.03.31", sheet.getCell(0, 1).getContents());
        // The hour is zero-padded, so hour 8 and minute 5 read 08:05.
        assertEquals("08:05", sheet.getCell(1, 1).getContents());
        assertEquals("跳绳", sheet.getCell(2, 1).getContents());
        assertEquals("200", sheet.getCell(3, 1).getContents());
        assertEquals("00:01:30", sheet.getCell(4, 1).getContents());
        assertEquals("100", sheet.getCell(3, 2).getContents());
        book.close();

        // The file is shared through the app's FileProvider.
        activity.findViewById(R.id.export).performClick();
        // The export click starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // A content URI plus the read-grant flag lets the receiving app open a file in private
        // storage.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Coming back from the share counts it; without the unlock the next export opens the unlock dialog.
        controller.pause().stop().restart().start().resume();
        activity.findViewById(R.id.export).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        // When the dialog shows, no share is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
