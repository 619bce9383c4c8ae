/*
 * Robolectric tests of the calendar page. Picking a day in the month grid fills the record list
 * with that day's records. The static monthDays builder pads a month out to whole
 * Sunday-to-Saturday weeks and marks today once. The first test writes its data straight into
 * preferences with Gson: the event list under PreferencesUtils.Eventkey and the records under the
 * event key "k1". It then opens MainActivity, switches to the first tab and reads the page's two
 * RecyclerViews.
 */
package com.lantetia.skip.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.CalendarModel;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.tt.MainActivity;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void pickingADayListsItsRecords() {
        Calendar now = Calendar.getInstance();
        EventModel record = new EventModel();
        record.setCount(150);
        record.setDateYear(now.get(Calendar.YEAR));
        // Calendar months run from 0, while the record keeps months from 1.
        record.setDateMonth(now.get(Calendar.MONTH) + 1);
        record.setDateDay(now.get(Calendar.DAY_OF_MONTH));
        record.setTime("00:02:00");
        android.content.Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(app, PreferencesUtils.Eventkey,
                new Gson().toJson(Collections.singletonList(new EventKeyModel("k1", "跳绳"))));
        PreferencesUtils.putString(app, "k1", new Gson().toJson(Collections.singletonList(record)));
        // CurrentEventKey is a shared static. It is left empty here, and the page must still list
        // k1's record, as asserted below.
        MyApplication.CurrentEventKey = "";

        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_tab1).performClick();
        // Idling runs the fragment transaction and the list layout before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View page = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If no CalendarFragment is attached, page stays null and the next line throws.
            if (f instanceof CalendarFragment) page = f.getView();
        }
        RecyclerView grid = page.findViewById(R.id.rlv_calendar);
        RecyclerView records = page.findViewById(R.id.rlv_content);
        // Selection is read from this list after each click, so the test relies on getData
        // returning the list the adapter updates.
        List<CalendarModel> days = ((com.lantetia.skip.adapter.CalendarAdapter) grid.getAdapter()).getData();
        int today = -1;
        // today stays -1 when no cell is marked today, and days.get(-1) would then throw.
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getIsToday() == 1) today = i;
        }
        // Today is selected on opening and shows its record.
        assertEquals(1, days.get(today).getIsselect());
        assertEquals(1, records.getAdapter().getItemCount());

        // Takes the cell after today, or the one before when today is the last cell. That
        // neighbour has no record, so the list must empty.
        int other = today + 1 < days.size() ? today + 1 : today - 1;
        clickCell(grid, other);
        assertEquals(0, records.getAdapter().getItemCount());
        assertEquals(1, days.get(other).getIsselect());
        assertEquals(0, days.get(today).getIsselect());

        clickCell(grid, today);
        assertEquals(1, records.getAdapter().getItemCount());
        TextView info = records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info);
        assertEquals(true, info.getText().toString().contains("150"));
        // Pages stay subscribed to EventBus until they pause.
        controller.pause().stop().destroy();
    }

    /**
     * Scrolling first makes sure a holder is bound for the position.
     * findViewHolderForAdapterPosition returns null for positions not laid out, and the idle runs
     * that layout.
     */
    private static void clickCell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridFillsWholeWeeksAroundTheMonth() {
        Calendar today = Calendar.getInstance();
        // clear() zeroes every field, so today is exactly midnight on 14 Feb 2024.
        today.clear();
        today.set(2024, Calendar.FEBRUARY, 14);
        // 1 Feb 2024 is a Thursday: Sunday 28 Jan starts the grid, Saturday 2 Mar ends it.
        List<CalendarModel> feb = CalendarFragment.monthDays(2024, 2, today);
        // 35 cells are 4 January days (28 to 31), then 29 February days, then 2 March days. That
        // makes 1 Feb index 4, 14 Feb index 17 (4 + 13), 29 Feb index 32 and 2 Mar index 34.
        assertEquals(35, feb.size());
        assertCell(feb.get(0), 1, 28, 0, 0);
        assertCell(feb.get(4), 2, 1, 1, 0);
        assertCell(feb.get(17), 2, 14, 1, 1);
        assertCell(feb.get(32), 2, 29, 1, 0);
        assertCell(feb.get(34), 3, 2, 0, 0);
        int todays = 0;
        for (CalendarModel m : feb) todays += m.getIsToday();
        assertEquals(1, todays);
        // February 2015 runs Sunday to Saturday: no day of another month, and today is elsewhere.
        List<CalendarModel> feb2015 = CalendarFragment.monthDays(2015, 2, today);
        // 28 cells are exactly four full weeks.
        assertEquals(28, feb2015.size());
        for (CalendarModel m : feb2015) {
            assertEquals(1, m.getIsCurMonth());
            assertEquals(0, m.getIsToday());
        }
    }

    /**
     * month is compared as the 1-based month the model stores.
     */
    private static void assertCell(CalendarModel m, int month, int day, int curMonth, int isToday) {
        assertEquals(month, m.getMonth());
        assertEquals(day, m.getDay());
        assertEquals(curMonth, m.getIsCurMonth());
        assertEquals(isToday, m.getIsToday());
    }
}
