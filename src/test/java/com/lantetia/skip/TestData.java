package com.lantetia.skip;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.tt.MainActivity;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.util.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Seeds two events (current: k1), reads back stored records, opens and closes the main screen. */
public class TestData {
    private static final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** MainActivity started as the app starts it; close() pauses and destroys it again. */
    public static MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Ends the open main screens, so their pages stop receiving events in later tests. */
    public static void close() {
        for (ActivityController<MainActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    public static void events(Context c) {
        PreferencesUtils.putString(c, PreferencesUtils.Eventkey, new Gson().toJson(Arrays.asList(
                new EventKeyModel("k1", "rope"), new EventKeyModel("k2", "run"))));
        MyApplication.CurrentEventKey = "k1";
        MyApplication.CurrentEventTitle = "rope";
        MyApplication.good = false;
    }

    /** A record of count made amount units of the Calendar field before now, with the given ID. */
    public static EventModel record(String id, long count, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        EventModel m = new EventModel();
        m.ID = id;
        m.setCount(count);
        m.setDateYear(c.get(Calendar.YEAR));
        m.setDateMonth(c.get(Calendar.MONTH) + 1);
        m.setDateDay(c.get(Calendar.DATE));
        m.setTime("00:01:00");
        m.setTitle("rope");
        return m;
    }

    public static void store(Context c, EventModel... records) {
        PreferencesUtils.putString(c, "k1", new Gson().toJson(Arrays.asList(records)));
    }

    public static List<EventModel> stored(Context c) {
        String json = PreferencesUtils.getString(c, "k1", "");
        if (json.isEmpty()) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<EventModel>>() {
        }.getType());
    }
}
