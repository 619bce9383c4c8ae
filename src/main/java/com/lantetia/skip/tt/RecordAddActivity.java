/*
 * Lets the user add a new event record, or edit or delete an existing one, in a list of EventModel
 * objects kept as JSON under MyApplication.CurrentEventKey in preferences. initView reads the
 * intent type, wires the views and builds two pickers: one sets the record's date-time fields and
 * the other sets its hours-minutes-seconds duration. initData then loads the stored list and, in
 * edit mode, finds the record by ID, copies its values into those fields and enables delete.
 * Saving checks the number field and a per-key save counter, builds a new model, rewrites the
 * whole list, then posts an event and closes after a 300 ms delay.
 */
package com.lantetia.skip.tt;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.DialogUtil;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.eventbus.EventBusUtil;
import com.lantetia.skip.eventbus.EventMessage;
import com.lantetia.skip.util.DateFormatUtils;
import com.lantetia.skip.util.LogUtils;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.util.StringUtils;
import com.lantetia.skip.ToastUtils;
import com.lantetia.skip.view.CustomDatePicker;
import com.lantetia.skip.view.CustomDatePicker2;
import com.lantetia.skip.view.DelTipsDialog;
import com.lantetia.skip.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared table for the static decode at the end of the class; each call reads the half-open
     * slice start..end-1 and builds one string, such as the intent keys, toast texts, separators
     * and date patterns used below.
     */
    private static short[] ENCODED = {-11538, -11549, -26073, 27296, -14843, -25492, -19102, -22954, -15469, -15469, 7782,
            7782, 7782, 7782, 7729, 7762, 7762, 7729, 7803, 7803, 5307, 5302, 5311, 5290, 3584, 3584, 3584, 3584, 20493,
            3636, 3636, 26993, 3613, 3613, 27548, 3673, 3633, 3633, 3651, 3604, 3604, 13128, 14124, -5670, -8753, 10608,
            -31339, 1888, 772, -8718, -6156, -2823, -1517, -8942, -10450};
    private TextView tv_title;
    private EditText et_num, desc;
    private TextView tv_save;
    private TextView tv_time;
    private TextView tv_time2;
    /**
     * time* hold the record's date and clock time with a 1-based month, and dua* hold its
     * duration; onClick copies both groups into the EventModel on save.
     */
    private int timeYear, timeMonth, timeDay, timeHour, timeMinute, duaHour, duaMinute, duaSec;
    private CustomDatePicker mDatePicker;
    private CustomDatePicker2 mDatePicker2;
    private List<EventModel> mList;
    /**
     * Defaults to 1 (add) when the intent has no such extra; only 2 loads an existing record, but
     * on save any value other than 1 takes the replace path.
     */
    private int type = 1;
    /**
     * Stays -1 when no stored record matches the ID; save in edit mode then leaves the list as it
     * was, and delete writes it back unchanged.
     */
    private int currentIndex = -1;

    private LinearLayout ll_del;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_add;
    }
    /**
     * Number of saves recorded under the today key; it is read once in initView, then incremented
     * and written back on each save that passes validation.
     */
    private int count;
    private String today;
    @Override
    protected void initView() {
        super.initView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        // The current time formatted with a pattern from ENCODED in the device locale; the result
        // is only used as the preferences key for count, so the counter starts again from 0
        // whenever this string changes.
        today = new SimpleDateFormat(decode(10, 20, 7711), Locale.getDefault()).format(new Date());
        // Falls back to 0 when nothing has been stored under this key yet.
        count= PreferencesUtils.getInt(this,today,0);
        type = getIntent().getIntExtra(decode(20, 24, 5327), 1);
        ll_del = find(R.id.ll_del);
        find(R.id.iv_back).setOnClickListener(this);
        tv_title = find(R.id.tv_title);
        desc = find(R.id.desc);

        tv_time = find(R.id.tv_time);
        tv_time.setOnClickListener(this);
        tv_time2 = find(R.id.tv_time2);
        tv_time2.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        timeYear = calendar.get(Calendar.YEAR);
        timeMonth = calendar.get(Calendar.MONTH) + 1;
        timeDay = calendar.get(Calendar.DAY_OF_MONTH);
        timeHour = calendar.get(Calendar.HOUR_OF_DAY);
        timeMinute = calendar.get(Calendar.MINUTE);
        // Default duration 00:01:00 until the duration picker or an edited record replaces it.
        duaHour = 0;
        duaMinute = 1;
        duaSec = 0;
        // 初始化日期和时间的显示
        long endTime=System.currentTimeMillis();
        Calendar c= Calendar.getInstance();
        c.set(1970,1,1);
        // Lower bound of the date picker's range, taken from the Calendar after set(1970,1,1); the
        // time of day comes from the moment getInstance was called.
        long startTime=c.getTimeInMillis();
        tv_time2.setText(DateFormatUtils.long2Str(endTime, decode(24, 41, 3705)));
        c.setTimeInMillis(endTime);
        // c is reused, so endTime2 is the same instant as endTime; the picker's upper bound is
        // therefore the moment the screen opened.
        long endTime2=c.getTimeInMillis();
        // The callback turns the picked timestamp back into the time* fields. Calendar months are
        // 0-based, so a March pick returns 2 and is stored as 3.
        mDatePicker2 = new CustomDatePicker2(context, new CustomDatePicker2.Callback() {
            private final short[] encoded = {15958, 15958, 15958, 15958, 24667, 15970, 15970, 22823, 15947, 15947,
                    23498, 15887, 15975, 15975, 15893, 15938, 15938};

            @Override
            public void onTimeSelected(long timestamp) {
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(timestamp);
                timeYear=c.get(Calendar.YEAR);
                timeMonth=c.get(Calendar.MONTH)+1;
                timeDay=c.get(Calendar.DAY_OF_MONTH);
                timeHour=c.get(Calendar.HOUR_OF_DAY);
                timeMinute=c.get(Calendar.MINUTE);
                // The label pattern comes from this callback's own table, not from ENCODED.
                tv_time2.setText(DateFormatUtils.long2Str(timestamp, decode(0, 17, 15919)));
            }

            // Decodes an XOR-masked slice of this callback's table
            private String decode(int start, int end, int key) {
                // One char per slot; each table entry is XORed with key and cast to char, which
                // keeps the low 16 bits.
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        }, startTime, endTime2);

        mDatePicker2.setCancelable(false);
        mDatePicker2.setCanShowPreciseTime(true);
        mDatePicker2.setScrollLoop(false);
        mDatePicker2.setCanShowAnim(false);
        // The duration picker returns hours, minutes and seconds separately; the callback pads
        // each with unitFormat, joins them with a one-char separator for the label and stores them
        // in dua*.
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            private final short[] encoded = {7857};

            @Override
            public void onTimeSelected(int hour, int minute, int second) {
                tv_time.setText(StringUtils.unitFormat(hour) + decode(0, 1, 7819) + StringUtils.unitFormat(minute)+decode(0, 1, 7819)+StringUtils.unitFormat(second));
                duaHour = hour;
                duaMinute = minute;
                duaSec = second;
            }

            // Decodes an XOR-masked slice of this callback's table
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        });
        mDatePicker.setCancelable(false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);
        et_num = find(R.id.et_num);
        tv_save = find(R.id.tv_save);
        tv_save.setOnClickListener(this);
        // Has to run last, because initData writes into tv_time, tv_time2, et_num and desc, which
        // are only found above.
        initData();
    }

    private void initData() {
        mList = new ArrayList<>();
        // An empty or missing preference means nothing has been stored yet, and mList stays empty.
        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, MyApplication.CurrentEventKey, ""))) {
            List<EventModel> list = new Gson().fromJson(PreferencesUtils.getString(context, MyApplication.CurrentEventKey, ""),
                    new TypeToken<List<EventModel>>() {
                    }.getType());
            mList.addAll(list);
        }
        if (type == 2) {
            // If the extra is absent, id is null and id.equals in the loop throws a
            // NullPointerException as soon as mList has an entry.
            String id = getIntent().getStringExtra(decode(0, 2, -11609));
            tv_title.setText(decode(2, 4, -6863));
            ll_del.setVisibility(View.VISIBLE);
            // The loop has no break, so if two records share an ID, the last match sets
            // currentIndex and the shown values.
            for (int i = 0; i < mList.size(); i++) {
                if (id.equals(mList.get(i).ID)) {
                    currentIndex = i;
                    timeYear = mList.get(i).getDateYear();timeMonth = mList.get(i).getDateMonth();
                    timeDay = mList.get(i).getDateDay();
                    timeHour = mList.get(i).getDateHour();
                    timeMinute = mList.get(i).getDateMinute();
                    duaHour = mList.get(i).getHour();duaMinute = mList.get(i).getMinute();
                    duaSec = mList.get(i).getSec();
                    // count is a long; appending "" turns it into its decimal text for the field.
                    et_num.setText(mList.get(i).getCount()+"");
                    String separator = decode(4, 5, -14785);
                    tv_time.setText(StringUtils.unitFormat(duaHour) + separator + StringUtils.unitFormat(duaMinute)+separator+StringUtils.unitFormat(duaSec));
                    // The date label is rebuilt from the stored parts, so it shows the record's
                    // time rather than now. Tapping it later passes this text to
                    // mDatePicker2.show.
                    tv_time2.setText(StringUtils.unitFormat(timeYear)+decode(5, 6, -15848)+StringUtils.unitFormat(timeMonth) + decode(6, 7, -11670) + StringUtils.unitFormat(timeDay) +decode(7, 10, -15437)+ StringUtils.unitFormat(timeHour) + separator + StringUtils.unitFormat(timeMinute));
                    desc.setText(mList.get(i).getDesc());
                }
            }
            ll_del.setOnClickListener(new View.OnClickListener() {
                private final short[] encoded = {-15522, -8022, -5872, 11604, -7069, -5763, -8640, -10146, -4313,
                        17455};

                @Override
                public void onClick(View v) {
                    // confrim runs only when the user confirms in DelTipsDialog; closing the
                    // dialog any other way leaves the list untouched.
                    DelTipsDialog dialog = new DelTipsDialog(context, decode(0, 10, -17616), new DelTipsDialog.Confrim() {
                        private final short[] encoded = {19644, 17262, -30934, -28337, 27679, 24647, 20757, 30660,
                                22150};

                        @Override
                        public void confrim() {
                            try {
                                LoadingDialog.getInstance(context).show();
                                if (currentIndex != -1) {
                                    // Removes by index, not by ID, relying on mList still being in
                                    // the order it was loaded in initData.
                                    mList.remove(currentIndex);
                                }
                                PreferencesUtils.putString(context, MyApplication.CurrentEventKey, new Gson().toJson(mList));
                                ToastUtils.show(context,decode(0, 3, 4430));
                                // After 300 ms it closes the loading dialog and finishes; unlike
                                // save, this path posts no EventMessage.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismissDialog();
                                        finish();
                                    }
                                }, 300);
                            } catch (Exception e) {
                                // On failure it only logs and hides the loading dialog, so the
                                // screen stays open.
                                LogUtils.showLog(decode(3, 9, 1917));
                                LoadingDialog.dismissDialog();
                            }

                        }

                        // Decodes an XOR-masked slice of this listener's table
                        private String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int i = 0; i < end - start; i++) {
                                chars[i] = (char) (encoded[start + i] ^ key);
                            }
                            return new String(chars);
                        }
                    });
                    dialog.show();
                }

                // Decodes an XOR-masked slice of this listener's table
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encoded[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:finish();
                break;
            case R.id.tv_save:
            {
                // A blank or whitespace-only entry clears the field, shows a toast and stops the
                // save.
                if (TextUtils.isEmpty(et_num.getText().toString().trim())){
                    et_num.setText("");
                    ToastUtils.show(context,decode(41, 46, -18241));
                    return;
                }
                try {
                    // Parsing here only validates; the value is parsed again at model creation.
                    // For example "12" passes, while "1.5", "12a" or a number outside the long
                    // range shows a toast and returns.
                    Long.parseLong(et_num.getText().toString().trim());
                } catch (Exception e) {
                    ToastUtils.show(context,decode(47, 55, -29545));
                    return;
                }
                // When three or more saves are already counted and MyApplication.good is false,
                // DialogUtil is shown and the save stops without changing count; for example count
                // 3 blocks the fourth save.
                if (count>=3){
                    if (!MyApplication.good){
                        DialogUtil.show(this,1);
                        return;
                    }
                }
                // Incremented for edits as well as adds, and persisted before the list itself is
                // written.
                count++;
                PreferencesUtils.putInt(this,today,count);
                LoadingDialog.getInstance(context).show();
                // A fresh model replaces the stored one on edit, so fields not set below are not
                // copied from the old record.
                EventModel model = new EventModel();
                model.setCount(Long.parseLong(et_num.getText().toString().trim()));
                model.setDateYear(timeYear);model.setDateMonth(timeMonth);model.setDateDay(timeDay);
                model.setDateHour(timeHour);model.setDateMinute(timeMinute);
                model.setHour(duaHour);model.setMinute(duaMinute);model.setSec(duaSec);
                String separator = decode(46, 47, -31313);
                model.setTime(StringUtils.unitFormat(duaHour) + separator + StringUtils.unitFormat(duaMinute)+separator+StringUtils.unitFormat(duaSec));
                model.setTitle(MyApplication.CurrentEventTitle);
                // The description is set only when non-empty; otherwise the model keeps whatever
                // default EventModel gives it.
                if (desc.getText()!=null&&!desc.getText().toString().equals("")){
                    model.setDesc(desc.getText().toString());
                }
                if (type==1){
                    mList.add(model);
                }else{
                    if (currentIndex!=-1){
                        mList.set(currentIndex,model);
                    }
                }
                LogUtils.showLog(new Gson().toJson(mList));
                PreferencesUtils.putString(context,MyApplication.CurrentEventKey,new Gson().toJson(mList));
                // After 300 ms it posts EventMessage 103 on the event bus, dismisses the loading
                // dialog and finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.post(new EventMessage<>(103));
                        LoadingDialog.getInstance(context).dismiss();
                        finish();
                    }
                },300);
            }
                break;
            case R.id.tv_time:
                // Opens the duration picker at the current dua* values, so an edited record starts
                // from its stored duration.
                mDatePicker.show(duaHour,duaMinute,duaSec);
                break;
            case R.id.tv_time2:
                // The date picker is started from the label text, which holds either now or the
                // edited record's date-time.
                mDatePicker2.show(tv_time2.getText().toString());
                break;
        }
    }

    // Decodes an XOR-masked slice of ENCODED
    private static String decode(int start, int end, int key) {
        // Static counterpart for ENCODED; for example decode(4, 5, key) returns a one-char string
        // from ENCODED[4] ^ key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
