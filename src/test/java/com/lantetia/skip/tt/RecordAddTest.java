/*
 * Covers the add-record form. It saves new records, edits and deletes one reached through the main
 * screen and the day list, rejects empty or non-numeric counts, and shows the unlock dialog on a
 * day's fourth save. Every save advances the looper 400 ms so work posted after the save click
 * runs before the stored list is read. The edit intent that the day list would start is replayed
 * both to open the form and to save it.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.PayDialog;
import com.lantetia.skip.TestData;
import com.lantetia.skip.entity.EventModel;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordAddTest {
    @After
    public void closeMain() {
        TestData.close();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void events() {
        TestData.events(app);
    }

    /**
     * Builds a fresh form from the intent, fills in the count and description, clicks save and
     * advances the main looper 400 ms. The activity is returned so callers can check whether it
     * finished.
     */
    private RecordAddActivity save(Intent intent, String count, String desc) {
        RecordAddActivity activity = Robolectric.buildActivity(RecordAddActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_num)).setText(count);
        ((EditText) activity.findViewById(R.id.desc)).setText(desc);
        activity.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    /** The edit intent YesRecordActivity builds when today's first row is tapped. */
    private Intent editIntent() {
        // This plain intent is kept only if no fragment has ll_today. Otherwise it is replaced by
        // the intent the main screen starts when that view is tapped.
        Intent today = new Intent(app, YesRecordActivity.class);
        MainActivity main = TestData.main();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments without a view yet are skipped.
            if (f.getView() != null && f.getView().findViewById(R.id.ll_today) != null) {
                f.getView().findViewById(R.id.ll_today).performClick();
                today = shadowOf(main).getNextStartedActivity();
            }
        }
        YesRecordActivity day = Robolectric.buildActivity(YesRecordActivity.class, today).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = day.findViewById(R.id.rlv_content);
        // Tapping row 0 starts the edit form, and the intent it would launch is returned instead
        // of running it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(day).getNextStartedActivity();
    }

    @Test
    public void addEditAndDeleteARecord() {
        RecordAddActivity added = save(new Intent(app, RecordAddActivity.class), "12", "");
        assertTrue(added.isFinishing());
        List<EventModel> saved = TestData.stored(app);
        assertEquals(1, saved.size());
        EventModel first = saved.get(0);
        assertEquals(12, first.getCount());
        assertEquals("", first.getDesc());
        // The test never sets a title or duration, so rope and minute 1 are values the form fills
        // in by itself.
        assertEquals("rope", first.getTitle());
        assertEquals(Calendar.getInstance().get(Calendar.DATE), first.getDateDay());
        assertEquals(1, first.getMinute());

        save(new Intent(app, RecordAddActivity.class), "4", "evening");
        saved = TestData.stored(app);
        assertEquals(2, saved.size());
        // Two saves on the same day must get distinct IDs.
        assertNotEquals(saved.get(0).ID, saved.get(1).ID);
        assertEquals("evening", saved.get(1).getDesc());

        // Edit the first record of the day: the form shows it, the save replaces it in place.
        Intent edit = editIntent();
        RecordAddActivity editing = Robolectric.buildActivity(RecordAddActivity.class, edit).setup().get();
        // The form opened from the edit intent is prefilled with the first record's count of 12.
        assertEquals("12", ((TextView) editing.findViewById(R.id.et_num)).getText().toString());
        // Saving with the same intent takes the edit path: count 12 becomes 20 at index 0, and the
        // list stays at two.
        save(edit, "20", "");
        saved = TestData.stored(app);
        assertEquals(2, saved.size());
        assertEquals(20, saved.get(0).getCount());
        assertEquals(4, saved.get(1).getCount());

        // Delete it after confirming.
        RecordAddActivity deleting = Robolectric.buildActivity(RecordAddActivity.class, editIntent()).setup().get();
        deleting.findViewById(R.id.ll_del).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Only the dialog's confirm button carries out the delete.
        ask.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        saved = TestData.stored(app);
        assertEquals(1, saved.size());
        assertEquals(4, saved.get(0).getCount());
        assertTrue(deleting.isFinishing());
    }

    @Test
    public void emptyOrBadCountIsNotSavedAndFourthSaveOfADayNeedsUnlock() {
        // Neither an empty count nor "12x" is stored.
        save(new Intent(app, RecordAddActivity.class), "", "");
        save(new Intent(app, RecordAddActivity.class), "12x", "");
        assertTrue(TestData.stored(app).isEmpty());
        for (int i = 0; i < 3; i++) {
            save(new Intent(app, RecordAddActivity.class), "1", "");
        }
        assertEquals(3, TestData.stored(app).size());
        // After three valid saves, the fourth stores nothing, keeps the form open and shows the
        // unlock dialog.
        RecordAddActivity fourth = save(new Intent(app, RecordAddActivity.class), "1", "");
        assertEquals(3, TestData.stored(app).size());
        assertFalse(fourth.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
    }
}
