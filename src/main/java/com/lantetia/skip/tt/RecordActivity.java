/*
 * Shows one event's stored records grouped by day, with the summed count in tv_time. The type from
 * the intent sets both the title text and the date filter. initView wires the list and the back
 * button, and onResume rebuilds everything through initRecord, so the data is re-read each time
 * the activity comes to the front. initRecord parses the event list as JSON from preferences under
 * MyApplication.CurrentEventKey, keeps one group per distinct date, copies each date's events into
 * a RecordModel, sorts the groups newest first and replaces the adapter's data.
 */
package com.lantetia.skip.tt;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.adapter.RecordAdapter;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.entity.RecordModel;
import com.lantetia.skip.util.DateFormatUtils;
import com.lantetia.skip.util.DoublePreciseUtils;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

    private static short[] stringData = {4137, 4132, 4141, 4152, 17039, 27533, 17071, 27125, 32527, 32555, 22025, 32083, 29374,
            23727, 30709};

    private RecyclerView rlv_content;
    private RecordAdapter recordAdapter;
    private List<RecordModel> mList;

    private TextView tv_title, tv_info, tv_time;
    //1-上个月 2-本月 其他-全部记录
    private int type = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yes_record;
    }

    @Override
    protected void initView() {
        super.initView();
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();

        // An absent extra falls back to 1; any value other than 1 or 2 selects the all-records
        // view.
        type = getIntent().getIntExtra(decode(0, 4, 4189), 1);

        tv_title = find(R.id.tv_title);
        tv_info = find(R.id.tv_info);
        tv_time = find(R.id.tv_time);
        // For each type, tv_title and tv_info get the same text.
        if (type == 1) {
            tv_title.setText(decode(4, 8, 3205));
            tv_info.setText(decode(4, 8, 3205));
        } else if (type == 2) {
            tv_title.setText(decode(8, 12, 6179));
            tv_info.setText(decode(8, 12, 6179));
        } else {
            tv_title.setText(decode(12, 15, 4741));
            tv_info.setText(decode(12, 15, 4741));
        }

        find(R.id.iv_back).setOnClickListener(this);

        rlv_content = find(R.id.rlv_content);
        rlv_content.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty; initRecord fills it on every onResume, and it relies on this
        // method having set recordAdapter and tv_time first.
        recordAdapter = new RecordAdapter(R.layout.item_all_record);
        rlv_content.setAdapter(recordAdapter);

    }

    /**
     * Rebuilds the whole list from preferences; an empty or missing stored string gives no groups
     * and a total of 0. The local mList shadows the field of the same name.
     */
    private void initRecord(String key, int type) {

        LoadingDialog.getInstance(context).show();
        List<EventModel> mList = new ArrayList<>();
        List<RecordModel> recordList = new ArrayList<>();
        // Gson runs only when something is stored; otherwise the event list stays empty.
        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, key, ""))) {
            mList.addAll(new Gson().fromJson(PreferencesUtils.getString(context, key, ""),
                    new TypeToken<List<EventModel>>() {
                    }.getType()));
        }

        long totalTime = 0;

        Calendar curCal = Calendar.getInstance();
        int nowYear = curCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the month number 1 to 12 used in the
        // comparisons below.
        int nowMonth = curCal.get(Calendar.MONTH) + 1;
        int nowDate = curCal.get(Calendar.DATE);

        Calendar monthCal = Calendar.getInstance();
        // Rolling back one month also adjusts the year: from January this gives December of the
        // previous year, so tempYear and tempMonth together name last month.
        monthCal.add(Calendar.MONTH, -1);
        //月度记录
        int tempYear = monthCal.get(Calendar.YEAR);
        int tempMonth = monthCal.get(Calendar.MONTH) + 1;
        int tempDate = monthCal.get(Calendar.DATE);

        // Distinct dates are keyed by day of month in types 1 and 2, where every event shares one
        // month, and by the full date in the others, so this gives one entry per date.
        List<Integer> idList = new ArrayList<>();
        List<DateBean> idDateList = new ArrayList<>();

        for (int i = 0; i < mList.size(); i++) {
            // Types 1 and 2 skip any event outside the chosen year and month; any other type keeps
            // every event.
            if (type == 1) {
                if (tempYear != mList.get(i).getDateYear()) {
                    continue;
                }
                if (tempMonth != mList.get(i).getDateMonth()) {
                    continue;
                }
                //判断一下是否存在
                if (!idList.contains(mList.get(i).getDateDay())) {
                    idList.add(mList.get(i).getDateDay());
                    DateBean bean = new DateBean();
                    bean.setYear(mList.get(i).getDateYear());
                    bean.setMonth(mList.get(i).getDateMonth());
                    bean.setDay(mList.get(i).getDateDay());
                    idDateList.add(bean);
                }
                // Each event's count is added to the running total, which is cast to long after
                // every addition.
                totalTime = (long) DoublePreciseUtils.sum(totalTime, mList.get(i).getCount());
            } else if (type == 2) {
                if (nowYear != mList.get(i).getDateYear()) {
                    continue;
                }
                if (nowMonth != mList.get(i).getDateMonth()) {
                    continue;
                }
                //判断一下是否存在
                if (!idList.contains(mList.get(i).getDateDay())) {
                    idList.add(mList.get(i).getDateDay());
                    DateBean bean = new DateBean();
                    bean.setYear(mList.get(i).getDateYear());
                    bean.setMonth(mList.get(i).getDateMonth());
                    bean.setDay(mList.get(i).getDateDay());
                    idDateList.add(bean);
                }
                totalTime = (long) DoublePreciseUtils.sum(totalTime, mList.get(i).getCount());
            } else {
                //判断一下是否存在
                if (!idList.contains(mList.get(i).getDateYear() * 10000 + mList.get(i).getDateMonth() * 100 + mList.get(i).getDateDay())) {
                    idList.add(mList.get(i).getDateYear() * 10000 + mList.get(i).getDateMonth() * 100 + mList.get(i).getDateDay());
                    DateBean bean = new DateBean();
                    bean.setYear(mList.get(i).getDateYear());
                    bean.setMonth(mList.get(i).getDateMonth());
                    bean.setDay(mList.get(i).getDateDay());
                    idDateList.add(bean);
                }
                totalTime = (long) DoublePreciseUtils.sum(totalTime, mList.get(i).getCount());
            }
        }

        // Each distinct date becomes one RecordModel holding copies of every event whose year,
        // month and day all match. Matching on the full date keeps out events from other months
        // that share the same day number.
        for (int i = 0; i < idDateList.size(); i++) {
            RecordModel recordModel = new RecordModel();
            recordModel.setYear(idDateList.get(i).getYear());
            recordModel.setMonth(idDateList.get(i).getMonth());
            recordModel.setDay(idDateList.get(i).getDay());
            List<EventModel> tempList = new ArrayList<>();
            for (int j = 0; j < mList.size(); j++) {
                if (idDateList.get(i).getYear() == mList.get(j).getDateYear() &&
                        idDateList.get(i).getMonth() == mList.get(j).getDateMonth() &&
                        mList.get(j).getDateDay() == idDateList.get(i).getDay()) {
                    // The adapter receives new EventModel objects rather than the parsed ones.
                    EventModel bean = new EventModel();
                    bean.ID = mList.get(j).ID;
                    bean.setTitle(mList.get(j).getTitle());
                    bean.setCount(mList.get(j).getCount());
                    bean.setDateYear(mList.get(j).getDateYear());
                    bean.setDateMonth(mList.get(j).getDateMonth());
                    bean.setDateDay(mList.get(j).getDateDay());
                    bean.setDateHour(mList.get(j).getDateHour());
                    bean.setDateMinute(mList.get(j).getDateMinute());
                    bean.setHour(mList.get(j).getHour());
                    bean.setMinute(mList.get(j).getMinute());
                    bean.setSec(mList.get(j).getSec());
                    bean.setTime(mList.get(j).getTime());
                    tempList.add(bean);
                }
            }
            recordModel.setMlist(tempList);

            recordList.add(recordModel);

            // Sorting after each add keeps recordList newest first at every step, so the final
            // order is the same as sorting once after the loop.
            sortNewestFirst(recordList);

        }

        tv_time.setText(String.valueOf(totalTime));

        // Clearing before adding replaces the old groups, so repeated onResume calls don't pile up
        // duplicates.
        recordAdapter.getData().clear();
        recordAdapter.addData(recordList);
        LoadingDialog.getInstance(context).dismiss();

    }

    /**
     * Sorts in place, newest date first. Each RecordModel's year, month and day are joined with
     * three one-char separators decoded from partData and parsed by DateFormatUtils.str2Long. If
     * parsing throws, that pair compares as 0 and the stack trace is printed.
     */
    private void sortNewestFirst(List<RecordModel> list) {
        Collections.sort(list, new Comparator<RecordModel>() {
            private final short[] partData = {21141, 31524, 16405};

            @Override
            public int compare(RecordModel o1, RecordModel o2) {
                String afterDay = decodePart(0, 1, 14192);
                String afterMonth = decodePart(1, 2, 7212);
                String afterYear = decodePart(2, 3, 7777);
                long aDate;
                long bDate;
                try {
                    aDate = DateFormatUtils.str2Long(o1.getYear() + afterYear + o1.getMonth() + afterMonth + o1.getDay() + afterDay, false);
                    bDate = DateFormatUtils.str2Long(o2.getYear() + afterYear + o2.getMonth() + afterMonth + o2.getDay() + afterDay, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                // Returns -1 when o1 is later, which puts it ahead of o2.
                return aDate > bDate ? -1 : 1;
            }

            // Each call here reads a single element of partData, so every separator is one char.
            private String decodePart(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (partData[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means records saved while another screen was on top appear when this one
        // returns.
        initRecord(MyApplication.CurrentEventKey, type);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * XORs each short from start up to end, exclusive, with key; the slices used are 0–4, 4–8,
     * 8–12 and 12–15.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (stringData[start + i] ^ key);
        }
        return new String(chars);
    }


    /**
     * One distinct date found in initRecord; its fields are compared with each event's date to
     * collect that day's events.
     */
    private class DateBean {
        int year;
        int month;
        int day;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }
    }
}
