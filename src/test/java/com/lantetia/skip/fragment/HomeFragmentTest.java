/*
 * Robolectric tests of the home page. It shows counts for today, yesterday, this month, last month
 * and all time for the current event. Its last-record label opens the record editor, and its event
 * tabs switch the current event or open the add screen. The static page helper finds a fragment's
 * view in MainActivity and is shared by the other test classes. TestData seeds events and records
 * and opens the activity, and TestData.close runs after each test.
 */
package com.lantetia.skip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.TestData;
import com.lantetia.skip.tt.MainActivity;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.tt.RecordAddActivity;
import com.lantetia.skip.tt.SubjectAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @After
    public void closeMain() {
        TestData.close();
    }


    /**
     * Returns the view of the first attached fragment of the given type, which is null if that
     * fragment has no view yet. Throws an AssertionError naming the type when no such fragment is
     * attached.
     */
    public static View page(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTotalsAndOpensLastRecordAndTabs() {
        TestData.events(RuntimeEnvironment.getApplication());
        // Per the totals asserted below, the four records count 7, 2, 3 and 5, and together make
        // 17.
        TestData.store(RuntimeEnvironment.getApplication(),
                TestData.record("old", 7, Calendar.YEAR, 2),
                TestData.record("lm", 2, Calendar.MONTH, 1),
                TestData.record("yes", 3, Calendar.DATE, 1),
                TestData.record("today", 5, Calendar.DATE, 0));
        MainActivity activity = TestData.main();
        View home = page(activity, HomeFragment.class);

        Calendar now = Calendar.getInstance(), yes = Calendar.getInstance();
        yes.add(Calendar.DATE, -1);
        // When today is the first of the month, yesterday falls in last month. This month then
        // holds only today's 5, and last month holds 2 + 3 = 5. Otherwise this month is 5 + 3 = 8
        // and last month is 2.
        boolean yesThisMonth = yes.get(Calendar.MONTH) == now.get(Calendar.MONTH);
        assertEquals("5", text(home, R.id.tv_today));
        assertEquals("3", text(home, R.id.tv_yes));
        assertEquals(String.valueOf(yesThisMonth ? 8 : 5), text(home, R.id.tv_curm));
        assertEquals(String.valueOf(yesThisMonth ? 2 : 5), text(home, R.id.tv_lastm));
        assertEquals("17", text(home, R.id.tv_all));
        assertEquals("rope", text(home, R.id.tv_title));

        // The last record's label opens it for editing by its ID.
        home.findViewById(R.id.record).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordAddActivity.class.getName(), edit.getComponent().getClassName());
        // The editor's extras must carry the "today" record's ID.
        assertTrue(edit.getExtras().toString().contains("today"));

        // Tabs: the two events, then the add tab.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tabs = home.findViewById(R.id.rlv_content);
        // 3 items: the two events, then the add tab.
        assertEquals(3, tabs.getAdapter().getItemCount());
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_content).performClick();
        assertEquals("k2", MyApplication.CurrentEventKey);
        assertEquals("run", text(home, R.id.tv_title));
        // The second event "run" has no records, so its all-time total is 0.
        assertEquals("0", text(home, R.id.tv_all));
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_content).performClick();
        assertEquals(SubjectAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordLabelOfAnEventWithoutRecordsOpensNothing() {
        // Only the first event has a record. After switching to "run", the record label has
        // nothing to open, so no activity is started.
        TestData.events(RuntimeEnvironment.getApplication());
        TestData.store(RuntimeEnvironment.getApplication(), TestData.record("today", 5, Calendar.DATE, 0));
        MainActivity activity = TestData.main();
        View home = page(activity, HomeFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tabs = home.findViewById(R.id.rlv_content);
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_content).performClick();
        assertEquals("run", text(home, R.id.tv_title));
        home.findViewById(R.id.record).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
