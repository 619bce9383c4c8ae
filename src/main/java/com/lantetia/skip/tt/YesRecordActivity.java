package com.lantetia.skip.tt;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.adapter.YesRecordAdapter;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.util.DoublePreciseUtils;
import com.lantetia.skip.util.LogUtils;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows the current event's records for one day with their summed count. The day is yesterday by
 * default, or today when the intent extra is 2.
 */
public class YesRecordActivity extends BaseActivity implements View.OnClickListener {
    private static short[] ENCODED = {-19579, 1252, 1257, 1248, 1269, 24046, 30401, 23822, 30292};

    private RecyclerView rlv_content;
    private YesRecordAdapter recordAdapter;
    private TextView tv_time;
    private int type = 1;//1 昨日（昨天）那条历史数据  2 今天那条历史数据

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yes_record;
    }

    @Override
    protected void initView() {
        super.initView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        // Any value other than 2 is treated as yesterday in initRecord.
        type = getIntent().getIntExtra(decode(1, 5, 1168), 1);
        if (type == 2) {
            TextView tv_title = find(R.id.tv_title);
            TextView tv_info = find(R.id.tv_info);
            String title = decode(5, 9, 4900);
            tv_title.setText(title);
            tv_info.setText(title);
        }
        find(R.id.iv_back).setOnClickListener(this);
        tv_time = find(R.id.tv_time);
        rlv_content = find(R.id.rlv_content);
        rlv_content.setLayoutManager(new LinearLayoutManager(context));
        recordAdapter = new YesRecordAdapter(R.layout.item_yes_record);
        rlv_content.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            private static short[] ENCODED = {-32556, -32551, -32560, -32571, -28713, -28710};

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens RecordAddActivity with an int extra of 2 and the tapped record's ID.
                startActivity(new Intent().putExtra(decode(0, 4, -32608), 2)
                        .putExtra(decode(4, 6, -28770), recordAdapter.getData().get(position).ID)
                        .setClass(context, RecordAddActivity.class));
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }


    /**
     * A missing or empty stored string for the key gives an empty list and a total of 0.
     */
    private void initRecord(String currentEventKey) {
        LoadingDialog.getInstance(context).show();
        List<EventModel> events = new ArrayList<>();
        List<EventModel> dayEvents = new ArrayList<>();

        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, currentEventKey, ""))) {
            events.addAll(new Gson().fromJson(PreferencesUtils.getString(context, currentEventKey, ""), new TypeToken<List<EventModel>>() {
            }.getType()));
        }

        Calendar calendar = Calendar.getInstance();
        // add() rolls over month and year: 1 March gives 28 or 29 February, and 1 January gives 31
        // December of the year before.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 before comparing with
        // getDateMonth().
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (type == 2) {
            Calendar calendarNow = Calendar.getInstance();
            year = calendarNow.get(Calendar.YEAR);
            month = calendarNow.get(Calendar.MONTH) + 1;
            day = calendarNow.get(Calendar.DAY_OF_MONTH);
        }
        String separator = decode(0, 1, -19544);
        LogUtils.showLog(String.valueOf(year) + separator + String.valueOf(month) + separator + String.valueOf(day));
        int total = 0;
        for (int i = 0; i < events.size(); i++) {
            if (year == events.get(i).getDateYear()
                    && month == events.get(i).getDateMonth()
                    && day == events.get(i).getDateDay()) {
                dayEvents.add(events.get(i));
                // The cast back to int drops any fractional part of the sum.
                total = (int) DoublePreciseUtils.sum(total, events.get(i).getCount());
            }
        }
        LoadingDialog.getInstance(context).dismiss();
        tv_time.setText(String.valueOf(total));

        recordAdapter.getData().clear();
        recordAdapter.addData(dayEvents);
        LoadingDialog.getInstance(context).dismiss();
    }

    /**
     * Reloads on every resume, reading MyApplication.CurrentEventKey at that moment, so changes
     * made in RecordAddActivity show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initRecord(MyApplication.CurrentEventKey);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }

    /**
     * end - start chars, each ENCODED[start + index] XOR key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
