/*
 * Keeps two lists in step: the grid of day cells that monthDays makes for the month in shown, and
 * the records of the selected day read from preferences. showMonth rebuilds the grid and calls
 * select, and select marks the selected cell and calls initRecord, so every change of month or day
 * ends with the records reloaded. The records are also reloaded on resume, when the page becomes
 * visible, and on EventBus codes 102 and 103.
 */
package com.lantetia.skip.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.adapter.CalendarAdapter;
import com.lantetia.skip.adapter.CalendarRecordAdapter;
import com.lantetia.skip.entity.CalendarModel;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.eventbus.EventBusUtil;
import com.lantetia.skip.eventbus.EventMessage;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month grid of the calendar page. Tapping a day selects it and lists that day's records of the
 * current event below the grid; the arrows move between months.
 */
public class CalendarFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_month;
    private CalendarAdapter calendarAdapter;
    private CalendarRecordAdapter recordAdapter;
    /** First day of the month shown. */
    private final Calendar shown = Calendar.getInstance();
    /**
     * Selected day with a 1-based month, matching CalendarModel and EventModel dates; it may lie
     * in a neighbouring month when a leading or trailing cell was tapped.
     */
    private int selYear, selMonth, selDay;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tv_month = find(R.id.tv_month);
        find(R.id.tv_last).setOnClickListener(this);
        find(R.id.tv_next).setOnClickListener(this);
        RecyclerView rlv_calendar = find(R.id.rlv_calendar);
        calendarAdapter = new CalendarAdapter(R.layout.item_calendar_layout);
        rlv_calendar.setAdapter(calendarAdapter);
        calendarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CalendarModel day = calendarAdapter.getData().get(position);
                select(day.getYear(), day.getMonth(), day.getDay());
            }
        });
        RecyclerView rlv_content = find(R.id.rlv_content);
        recordAdapter = new CalendarRecordAdapter(R.layout.item_calendar_record);
        rlv_content.setAdapter(recordAdapter);
        Calendar today = Calendar.getInstance();
        // clear zeroes the time fields so shown is midnight of the first day; set takes a 0-based
        // month here, while selMonth below is 1-based.
        shown.clear();
        shown.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        selYear = today.get(Calendar.YEAR);
        selMonth = today.get(Calendar.MONTH) + 1;
        selDay = today.get(Calendar.DAY_OF_MONTH);
        showMonth();
    }

    /**
     * The cells of the month shown, in whole weeks from Sunday: the tail of the previous month,
     * the month itself, then the head of the next month.
     */
    public static List<CalendarModel> monthDays(int year, int month, Calendar today) {
        List<CalendarModel> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // Steps back to the Sunday that starts the first week: a month starting on Wednesday
        // (DAY_OF_WEEK 4, SUNDAY 1) goes back 3 days.
        c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        do {
            int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
            boolean isToday = y == today.get(Calendar.YEAR) && m == today.get(Calendar.MONTH) + 1
                    && d == today.get(Calendar.DAY_OF_MONTH);
            days.add(new CalendarModel(y, m, d, y == year && m == month ? 1 : 0, isToday ? 1 : 0));
            c.add(Calendar.DATE, 1);
        } while (days.size() % 7 != 0 || (c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.YEAR) == year));
        return days;
    }

    private void showMonth() {
        int year = shown.get(Calendar.YEAR), month = shown.get(Calendar.MONTH) + 1;
        tv_month.setText(year + "年" + StringUtils.unitFormat(month) + "月");
        calendarAdapter.getData().clear();
        calendarAdapter.addData(monthDays(year, month, Calendar.getInstance()));
        // Re-marks the kept selection on the new cells and reloads its records; if the selected
        // day is not in the grid, no cell is marked.
        select(selYear, selMonth, selDay);
    }

    private void select(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
        // All three fields are compared because the grid can hold the same day number twice, once
        // from a neighbouring month.
        for (CalendarModel model : calendarAdapter.getData()) {
            model.setIsselect(model.getYear() == year && model.getMonth() == month && model.getDay() == day ? 1 : 0);
        }
        calendarAdapter.notifyDataSetChanged();
        initRecord();
    }

    /** Lists the selected day's records of the current event. */
    private void initRecord() {
        List<EventModel> dayList = new ArrayList<>();
        String json = PreferencesUtils.getString(context, MyApplication.CurrentEventKey, "");
        // An empty string, the default when nothing is stored under the key, leaves the list
        // empty.
        if (!TextUtils.isEmpty(json)) {
            List<EventModel> all = new Gson().fromJson(json, new TypeToken<List<EventModel>>() {
            }.getType());
            for (EventModel model : all) {
                // dateMonth is 1-based, like selMonth.
                if (model.getDateYear() == selYear && model.getDateMonth() == selMonth && model.getDateDay() == selDay) {
                    dayList.add(model);
                }
            }
        }
        recordAdapter.getData().clear();
        recordAdapter.addData(dayList);
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the two arrows use this listener, so any id but tv_last moves forward; shown stays
        // on day 1, so adding a month never clamps a day such as 31.
        shown.add(Calendar.MONTH, v.getId() == R.id.tv_last ? -1 : 1);
        // The new month opens on today when it holds today, else on its first day.
        Calendar today = Calendar.getInstance();
        boolean thisMonth = shown.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && shown.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        selYear = shown.get(Calendar.YEAR);
        selMonth = shown.get(Calendar.MONTH) + 1;
        selDay = thisMonth ? today.get(Calendar.DAY_OF_MONTH) : 1;
        showMonth();
    }

    @Override
    public void onResume() {
        super.onResume();
        initRecord();
        // Registered only while resumed, so messages posted while paused are not received and the
        // initRecord above catches up.
        EventBusUtil.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusUtil.unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The event may have been chosen on the home page since this page last loaded.
        if (isVisibleToUser && recordAdapter != null) {
            initRecord();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage event) {
        // 102 says the events changed and 103 the records; either can change what the current
        // event holds for the selected day.
        if (event.getCode() == 102 || event.getCode() == 103) {
            initRecord();
        }
    }
}
