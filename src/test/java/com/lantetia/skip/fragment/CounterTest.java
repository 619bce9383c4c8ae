/*
 * Robolectric tests of the counter page, CountDownFragment, reached through MainActivity's third
 * tab. A started timer shows elapsed seconds. The add and iv_js buttons change the count, and
 * saving stores a record and resets the page. The tests also cover time formatting, the pay dialog
 * on the third start, and the timer stopping when the page is recreated. open builds fresh data
 * and a fresh activity before each test, and TestData.close runs after each.
 */
package com.lantetia.skip.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.PayDialog;
import com.lantetia.skip.TestData;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.tt.MainActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {
    @After
    public void closeMain() {
        TestData.close();
    }

    private MainActivity activity;
    /**
     * The counter page's root view. It must be looked up again whenever the fragment is recreated,
     * since the old view no longer shows the live page.
     */
    private View page;

    @Before
    public void open() {
        TestData.events(RuntimeEnvironment.getApplication());
        activity = TestData.main();
        activity.findViewById(R.id.tv_tab3).performClick();
        page = HomeFragmentTest.page(activity, CountDownFragment.class);
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Lets 300 ms of real time pass, then runs what is queued on the main looper, so the page's
     * timer updates get to run.
     */
    private void tick() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countsTimesAndSavesARecord() throws InterruptedException {
        tap(R.id.tv_start);
        tick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_controller).getVisibility());
        // After one tick the time text must end in "01", one elapsed second. The message argument
        // shows the actual text on failure.
        assertTrue(text(R.id.tv_time), text(R.id.tv_time).endsWith("01"));
        tap(R.id.iv_add);
        tap(R.id.iv_add);
        tap(R.id.iv_add);
        tap(R.id.iv_js);
        // Three adds and one iv_js leave 2, so iv_js takes one away.
        assertEquals("2", text(R.id.tv_count));
        tap(R.id.iv_save);
        // idleFor moves the looper clock 500 ms ahead so delayed work from the save runs before
        // storage is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        List<EventModel> saved = TestData.stored(activity);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getCount());
        // "rope" is the first event's title as TestData stores it. sec 1 is the single second
        // counted above.
        assertEquals("rope", saved.get(0).getTitle());
        assertEquals(1, saved.get(0).getSec());
        assertFalse(saved.get(0).ID.isEmpty());
        assertEquals("", saved.get(0).getDesc());
        // After a save, the count returns to 0 and the start button shows again.
        assertEquals("0", text(R.id.tv_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_start).getVisibility());
        // The home totals follow the save.
        assertEquals("2", ((TextView) HomeFragmentTest.page(activity, HomeFragment.class).findViewById(R.id.tv_all)).getText().toString());
    }

    @Test
    public void timerTextAndNothingSavedWithoutCount() throws InterruptedException {
        CountDownFragment fragment = new CountDownFragment();
        // Negative seconds format the same as zero.
        assertEquals(fragment.secToTime(0), fragment.secToTime(-5));
        // 75 s is 1 min 15 s. The separator is taken from the string itself, three characters from
        // the end, so any one-character separator passes.
        assertTrue(fragment.secToTime(75).endsWith("01" + fragment.secToTime(75).charAt(fragment.secToTime(75).length() - 3) + "15"));
        // 3 h 4 min 5 s is 11045 s. Splitting on non-digits yields hours, minutes and seconds, two
        // digits each.
        String[] parts = fragment.secToTime(3 * 3600 + 4 * 60 + 5).split("\\D");
        assertEquals("03", parts[0]);
        assertEquals("04", parts[1]);
        assertEquals("05", parts[2]);

        tap(R.id.tv_start);
        tick();
        // Saving with the count still 0 stores nothing.
        tap(R.id.iv_save);
        assertTrue(TestData.stored(activity).isEmpty());
        tap(R.id.iv_cancel);
        tick();
        assertEquals(fragment.secToTime(0), text(R.id.tv_time));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_start).getVisibility());
    }

    @Test
    public void thirdStartOpensTheUnlockDialog() {
        tap(R.id.tv_start);
        tap(R.id.iv_cancel);
        tap(R.id.tv_start);
        tap(R.id.iv_cancel);
        // Two starts, each followed by a cancel, show no pay dialog. Only the third start opens
        // it, and the start button stays visible because the counter did not start.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
        tap(R.id.tv_start);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_start).getVisibility());
    }

    @Test
    public void leavingTheCounterPageStopsItsTimer() throws InterruptedException {
        tap(R.id.tv_start);
        tick();
        // The calendar tab takes the counter's page out of the pager; the counter tab makes it anew.
        activity.findViewById(R.id.tv_tab1).performClick();
        activity.findViewById(R.id.tv_tab3).performClick();
        page = HomeFragmentTest.page(activity, CountDownFragment.class);
        // 1.2 s of real time would have moved a timer still running from before. The recreated
        // page must still show zero, and a new start counts from one again.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new CountDownFragment().secToTime(0), text(R.id.tv_time));
        tap(R.id.tv_start);
        tick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_controller).getVisibility());
        assertTrue(text(R.id.tv_time), text(R.id.tv_time).endsWith("01"));
    }
}
