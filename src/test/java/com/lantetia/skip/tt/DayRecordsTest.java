/*
 * Robolectric tests of YesRecordActivity, opened from the home page's yesterday and today boxes.
 * The screen shows the day's total and one row per record of that day. A row's description shows
 * only when set, and tapping a row opens RecordAddActivity for it. fromHome clicks the box on a
 * fresh MainActivity and returns the Intent it starts, which open then builds.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.TestData;
import com.lantetia.skip.entity.EventModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayRecordsTest {
    @After
    public void closeMain() {
        TestData.close();
    }


    /** Clicks a view of the home page and returns the screen it starts. */
    static Intent fromHome(int id) {
        // Clicks the view with this id in every attached fragment whose view holds it. Then
        // returns the next activity the main screen started, or null if none.
        MainActivity main = TestData.main();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : f.getView().findViewById(id);
            if (v != null) v.performClick();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private static YesRecordActivity open(Intent intent) {
        YesRecordActivity activity = Robolectric.buildActivity(YesRecordActivity.class, intent).setup().get();
        // Idling binds the record list before its view holders are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void yesterdayAndTodayWithTotalsAndTapToEdit() {
        Context app = RuntimeEnvironment.getApplication();
        TestData.events(app);
        EventModel described = TestData.record("y2", 4, Calendar.DATE, 1);
        described.setDesc("after lunch");
        // Yesterday holds y1 (3) and y2 (4), a total of 7. Today holds t1 (5). old (9) is two days
        // back and belongs to neither screen.
        TestData.store(app, TestData.record("y1", 3, Calendar.DATE, 1), TestData.record("t1", 5, Calendar.DATE, 0),
                described, TestData.record("old", 9, Calendar.DATE, 2));

        YesRecordActivity yesterday = open(fromHome(R.id.ll_yes));
        assertEquals("7", ((TextView) yesterday.findViewById(R.id.tv_time)).getText().toString());
        RecyclerView list = yesterday.findViewById(R.id.rlv_content);
        assertEquals(2, list.getAdapter().getItemCount());
        // y1 has no description, so its description view is GONE. y2 is the second row and shows
        // its description at the end of the text.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.desc).getVisibility());
        TextView desc = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertTrue(desc.getText().toString().endsWith("after lunch"));

        YesRecordActivity today = open(fromHome(R.id.ll_today));
        assertEquals("5", ((TextView) today.findViewById(R.id.tv_time)).getText().toString());
        list = today.findViewById(R.id.rlv_content);
        // Tapping today's only row must start the editor with t1's ID in its extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(today).getNextStartedActivity();
        assertEquals(RecordAddActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getExtras().toString().contains("t1"));
    }
}
