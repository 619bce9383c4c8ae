/*
 * Robolectric tests of event management. SubManagerActivity renames and deletes events, and
 * deleting clears the event's records and the current key but is refused for the last event.
 * SubjectAddActivity trims new titles, rejects blank ones, and opens the pay dialog on a second
 * add while good is false. Before each test, the default EventBus is reset and two events are
 * stored, k1 and k2, with one record under k1. Every activity built through open is kept, so
 * closeAll can pause, stop and destroy it afterwards.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.PayDialog;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Controllers of every activity opened in the test, kept so each can be torn down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeAll() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    @Before
    public void twoEvents() throws Exception {
        // Screens left open by earlier tests would still get this test's EventBus messages.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        PreferencesUtils.putString(app, PreferencesUtils.Eventkey, new Gson().toJson(Arrays.asList(
                new EventKeyModel("k1", "跳绳"), new EventKeyModel("k2", "跑步"))));
        // One record with count 5 under k1, so deleting k1 has records to clear.
        PreferencesUtils.putString(app, "k1", "[{\"count\":5}]");
        MyApplication.CurrentEventKey = "k1";
        MyApplication.CurrentEventTitle = "跳绳";
        MyApplication.good = false;
    }

    /**
     * Parses the event list back from preferences. An absent list reads as "", for which Gson
     * returns null.
     */
    private List<EventKeyModel> stored() {
        return new Gson().fromJson(PreferencesUtils.getString(app, PreferencesUtils.Eventkey, ""),
                new TypeToken<List<EventKeyModel>>() {
                }.getType());
    }

    /**
     * Idles first so the list is laid out. row is the adapter position, and iconId chooses the
     * edit or delete icon in that row.
     */
    private static void tapRow(SubManagerActivity activity, int row, int iconId) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rlv_content);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(iconId).performClick();
    }

    @Test
    public void renameStoresTheNewTitle() {
        SubManagerActivity manager = open(SubManagerActivity.class);
        tapRow(manager, 1, R.id.iv_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_modifyStr)).setText("仰卧起坐");
        edit.findViewById(R.id.tv_ok).performClick();
        assertEquals("仰卧起坐", stored().get(1).getTitle());
        // Only the edited row changes, and the list keeps its order.
        assertEquals("跳绳", stored().get(0).getTitle());
    }

    @Test
    public void deleteClearsTheCurrentEventButNeverTheLastOne() {
        SubManagerActivity manager = open(SubManagerActivity.class);
        tapRow(manager, 0, R.id.iv_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Deleting k1 leaves only k2. k1's records are stored as "", and the current key clears
        // because k1 was current.
        assertEquals(1, stored().size());
        assertEquals("k2", stored().get(0).getKey());
        assertEquals("", PreferencesUtils.getString(app, "k1", null));
        assertEquals("", MyApplication.CurrentEventKey);

        // The count taken before the second delete isolates the single toast the refusal must
        // show.
        int toasts = ShadowToast.shownToastCount();
        tapRow(manager, 0, R.id.iv_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Deleting the only remaining event is refused: the list keeps one entry and one more
        // toast shows.
        assertEquals(1, stored().size());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void addRefusesAnEmptyTitleThenHitsTheTrialLimit() {
        SubjectAddActivity add = open(SubjectAddActivity.class);
        EditText title = add.findViewById(R.id.et_title);
        title.setText("  ");
        add.findViewById(R.id.tv_confirm).performClick();
        // A title of only spaces is rejected with one toast, and the list keeps its two events.
        assertEquals(2, stored().size());
        assertEquals(1, ShadowToast.shownToastCount());

        title.setText(" 深蹲 ");
        add.findViewById(R.id.tv_confirm).performClick();
        assertEquals(3, stored().size());
        // The surrounding spaces are trimmed before the third event is stored.
        assertEquals("深蹲", stored().get(2).getTitle());

        // A second add without the unlock opens the unlock dialog and stores nothing.
        SubjectAddActivity again = open(SubjectAddActivity.class);
        ((EditText) again.findViewById(R.id.et_title)).setText("平板支撑");
        again.findViewById(R.id.tv_confirm).performClick();
        // With good false, this second add opens PayDialog and the list stays at three.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals(3, stored().size());
    }
}
