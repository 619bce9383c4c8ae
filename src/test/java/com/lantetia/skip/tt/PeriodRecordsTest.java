/*
 * Checks how the records screen totals records and groups them by day for the all, last-month and
 * this-month buttons. Five records are stored out of order with counts 1, 2, 4, 8 and 16. Each
 * count is a distinct power of two, so every total is a unique sum that shows exactly which
 * records were included.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.TestData;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.entity.RecordModel;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeriodRecordsTest {
    @After
    public void closeMain() {
        TestData.close();
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept as fields so the tests can compare the shown groups against these records' own dates.
     */
    private EventModel lastYear, lastMonth, lastMonth2, today, today2;

    @Before
    public void records() {
        TestData.events(app);
        lastYear = TestData.record("ly", 1, Calendar.YEAR, 1);
        lastMonth = TestData.record("lm", 2, Calendar.MONTH, 1);
        lastMonth2 = TestData.record("lm2", 4, Calendar.MONTH, 1);
        today = TestData.record("t", 8, Calendar.DATE, 0);
        today2 = TestData.record("t2", 16, Calendar.DATE, 0);
        // Stored oldest last, so the order shown comes from the sort.
        TestData.store(app, today, lastMonth, lastYear, today2, lastMonth2);
    }

    @SuppressWarnings("unchecked")
    private List<RecordModel> open(int homeId, String total) {
        // The intent comes from DayRecordsTest.fromHome for the given button id. Idling lets
        // posted loading finish before the total and the list are read.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, DayRecordsTest.fromHome(homeId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(total, ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rlv_content);
        // The adapter holds one RecordModel per day, and each one lists that day's records through
        // getMlist.
        return ((BaseQuickAdapter<RecordModel, ?>) list.getAdapter()).getData();
    }

    @Test
    public void allRecordsGroupedByDayNewestFirst() {
        // 31 = 1+2+4+8+16, so every record is counted. The three day groups are, newest first:
        // today's two, last month's two, and last year's one.
        List<RecordModel> days = open(R.id.ll_all, "31");
        assertEquals(3, days.size());
        assertEquals(today.getDateYear(), days.get(0).getYear());
        assertEquals(2, days.get(0).getMlist().size());
        // t2 sits at index 1, after t, matching the order the two were stored in.
        assertEquals("t2", days.get(0).getMlist().get(1).ID);
        assertEquals(lastMonth.getDateMonth(), days.get(1).getMonth());
        assertEquals(2, days.get(1).getMlist().size());
        assertEquals(lastYear.getDateYear(), days.get(2).getYear());
    }

    @Test
    public void lastMonthAndThisMonthOnly() {
        // 6 = 2+4, only the two last-month records. 24 = 8+16, only today's two, so the current
        // month leaves out last month's records.
        List<RecordModel> days = open(R.id.ll_lastM, "6");
        assertEquals(1, days.size());
        assertEquals(lastMonth.getDateMonth(), days.get(0).getMonth());
        days = open(R.id.ll_curM, "24");
        assertEquals(1, days.size());
        assertEquals(today.getDateDay(), days.get(0).getDay());
    }
}
