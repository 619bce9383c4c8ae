package com.lantetia.skip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.adapter.HomeTabAdapter;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.eventbus.EventBusUtil;
import com.lantetia.skip.eventbus.EventMessage;
import com.lantetia.skip.tt.ExcelActivity;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.tt.RecordActivity;
import com.lantetia.skip.tt.RecordAddActivity;
import com.lantetia.skip.tt.SetActivity;
import com.lantetia.skip.tt.YesRecordActivity;
import com.lantetia.skip.util.DoublePreciseUtils;
import com.lantetia.skip.util.LogUtils;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home tab. Lists the stored event keys as tabs and shows tap totals for the selected event.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private static short[] encodedChars = {-11007, -11007, -11007, -10585, 14583, -5102, -20711, -7757, -20584, -20584, -20584,
            8296, -752, -13746, 15047, 20642, -20584, -11223, -11228, -11219, -11208, -9282, -9293, -16868, -16879,
            -16872, -16883, -23087, -23088, -29092, -30854, -23203, -25260, -24049, -16855, -27361, 26838, -31167};
    private TextView             tv_today;
    private TextView             tv_yes;
    private TextView             tv_lastm;
    private TextView             tv_curm;
    private TextView             tv_all;
    private RecyclerView         rlv_content;
    private TextView             tv_title;
    private HomeTabAdapter       tabAdapter;
    private TextView             record;
    /**
     * ID of the latest record of the current event. While it is empty, tapping the record label
     * does nothing.
     */
    private String               ID    = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        find(R.id.iv_set).setOnClickListener(this);
        find(R.id.iv_addRecord).setOnClickListener(this);
        find(R.id.ll_yes).setOnClickListener(this);
        find(R.id.ll_today).setOnClickListener(this);
        find(R.id.ll_lastM).setOnClickListener(this);
        find(R.id.ll_curM).setOnClickListener(this);
        find(R.id.ll_all).setOnClickListener(this);
        find(R.id.download).setOnClickListener((view) -> {
            startActivity(new Intent(getContext(), ExcelActivity.class));
        });
        record = find(R.id.record);
        record.setOnClickListener((view) -> {
            if (ID.equals("")) return;
            startActivity(new Intent().putExtra(decode(17, 21, -11171), 2).putExtra(decode(21, 23, -9225), ID).setClass(context, RecordAddActivity.class));
        });
        tv_title = find(R.id.tv_title);
        rlv_content = find(R.id.rlv_content);
        // Focus is turned off so the list does not take focus from the surrounding layout.
        rlv_content.setFocusable(false);
        rlv_content.setFocusableInTouchMode(false);
        tabAdapter = new HomeTabAdapter(R.layout.item_home_tab_layout);
        rlv_content.setAdapter(tabAdapter);
        tv_today = find(R.id.tv_today);
        tv_yes = find(R.id.tv_yes);
        tv_lastm = find(R.id.tv_lastm);
        tv_curm = find(R.id.tv_curm);
        tv_all = find(R.id.tv_all);
    }


    /**
     * Loads the stored event keys, then always appends one extra entry keyed by System.nanoTime().
     * The list therefore has at least one element, and more than one only when stored keys exist.
     */
    private void initData() {
        List<EventKeyModel> list = new ArrayList<>();

        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, PreferencesUtils.Eventkey, ""))) {
            Gson gson = new Gson();
            List<EventKeyModel> stored = gson.fromJson(PreferencesUtils.getString(context, PreferencesUtils.Eventkey, ""), new TypeToken<List<EventKeyModel>>() {
                    }.getType());
            list.addAll(stored);
        }
        list.add(new EventKeyModel(String.valueOf(System.nanoTime()), decode(0, 3, -10952)));

        if (list.size() > 1) {//判断列表不为空的情况下
            // If CurrentEventKey matches no entry, nothing is marked selected and the title is
            // left unchanged.
            if (!TextUtils.isEmpty(MyApplication.CurrentEventKey) && MyApplication.CurrentEventKey != null) {//判断当前事件不为空的情况下
                for (int i = 0; i < list.size(); i++) {
                    if (MyApplication.CurrentEventKey.equals(list.get(i).getKey())) {
                        list.get(i).setSelect(1);
                        MyApplication.CurrentEventTitle = list.get(i).getTitle();
                    }
                }
            } else {
                (list.get(0)).setSelect(1);
                MyApplication.CurrentEventKey = (list.get(0)).getKey();
                MyApplication.CurrentEventTitle = (list.get(0)).getTitle();
                LogUtils.showLog(MyApplication.CurrentEventKey);
            }
        }
        // With a single entry, the title keeps whatever CurrentEventTitle already held.
        tv_title.setText(MyApplication.CurrentEventTitle);

        tabAdapter.getData().clear();
        tabAdapter.addData(list);

        tabAdapter.setClick(new HomeTabAdapter.Click() {
            private final short[] errorChars = {15819};

            @Override
            public void select(int i) {
                try {
                    if (tabAdapter.getData().get(i).getSelect() != 1) {
                        for (int j = 0; j < tabAdapter.getData().size(); j++) {
                            tabAdapter.getData().get(j).setSelect(0);
                        }
                        MyApplication.CurrentEventKey = (list.get(i)).getKey();
                        MyApplication.CurrentEventTitle = (list.get(i)).getTitle();
                        tabAdapter.getData().get(i).setSelect(1);
                        tabAdapter.notifyDataSetChanged();
                        tv_title.setText(MyApplication.CurrentEventTitle);
                        EventBusUtil.post(new EventMessage<>(103));//修改历史记录
                    }
                } catch (Exception e) {
                    LogUtils.showLog(decode(0, 1, 15797));
                }
            }

            // Decodes the XOR-masked text stored in errorChars[start, end)
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int k = 0; k < end - start; k++) {
                    chars[k] = (char) (errorChars[start + k] ^ key);
                }
                return new String(chars);
            }
        });
    }


    /**
     * Totals come from the records stored under key. All views are reset to 0 first, so an empty
     * or missing list shows zeros.
     */
    private void initRecord(String key) {
        List<EventModel> mlist = new ArrayList<>();
        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, key, ""))) {
            Gson gson = new Gson();
            List<EventModel> stored = gson.fromJson(PreferencesUtils.getString(context, key, ""), new TypeToken<List<EventModel>>() {
                    }.getType());
            mlist.addAll(stored);
        }

        String emptyText = decode(3, 6, -19641);
        ID = "";
        if (mlist.size() == 0) record.setText(emptyText);
        tv_today.setText(String.valueOf(0));
        tv_yes.setText(String.valueOf(0));
        tv_lastm.setText(String.valueOf(0));
        tv_curm.setText(String.valueOf(0));
        tv_all.setText(String.valueOf(0));

        Calendar calendar = Calendar.getInstance();
        int      year     = calendar.get(Calendar.YEAR);
        int      month    = calendar.get(Calendar.MONTH) + 1;
        int      date     = calendar.get(Calendar.DATE);

        // Subtracting a day rolls over: day 1 gives the last day of the previous month, and in
        // January the previous year.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        int yYear = yesterday.get(Calendar.YEAR);
        int yMonth = yesterday.get(Calendar.MONTH) + 1;
        int yDate = yesterday.get(Calendar.DATE);

        // Subtracting a month may clamp the day, e.g. the 31st to the 28th; only year and month
        // are used, so clamping has no effect.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        int lYear = lastMonth.get(Calendar.YEAR);
        int lMonth = lastMonth.get(Calendar.MONTH) + 1;

        int countNum = 0, yesCountNum = 0, lastMCountNum = 0, todayCountNum = 0, monthCountNum = 0;
        for (int i = 0; i < mlist.size(); i++) {
            // One record can count toward several totals at once: today, this month and all.
            if (year == mlist.get(i).getDateYear() && month == mlist.get(i).getDateMonth() && date == mlist.get(i).getDateDay()) {
                todayCountNum = (int) DoublePreciseUtils.sum(todayCountNum, mlist.get(i).getCount());
            }
            if (year == mlist.get(i).getDateYear() && month == mlist.get(i).getDateMonth()) {
                monthCountNum = (int) DoublePreciseUtils.sum(monthCountNum, mlist.get(i).getCount());
            }
            if (lYear == mlist.get(i).getDateYear() && lMonth == mlist.get(i).getDateMonth()) {
                lastMCountNum = (int) DoublePreciseUtils.sum(lastMCountNum, mlist.get(i).getCount());
            }
            if (yYear == mlist.get(i).getDateYear() && yMonth == mlist.get(i).getDateMonth() && yDate == mlist.get(i).getDateDay()) {
                yesCountNum = (int) DoublePreciseUtils.sum(yesCountNum, mlist.get(i).getCount());
            }
            countNum = (int) DoublePreciseUtils.sum(countNum, mlist.get(i).getCount());
            // The label and ID always come from the last element, the one most recently appended
            // by a save.
            if (countNum == 0) {
                record.setText(emptyText);
            } else {
                EventModel eventModel = mlist.get(mlist.size() - 1);
                ID = eventModel.ID;
                record.setText(eventModel.getTitle() + decode(6, 7, -20679) + eventModel.getCount() + decode(7, 17, -20552) + eventModel.getTime());
            }
            // The views are set on every pass; the values from the last record are the final ones.
            tv_today.setText(String.valueOf(todayCountNum));
            tv_yes.setText(String.valueOf(yesCountNum));
            tv_lastm.setText(String.valueOf(lastMCountNum));
            tv_curm.setText(String.valueOf(monthCountNum));
            tv_all.setText(String.valueOf(countNum));
        }
    }

    //生命周期方法  这俩函数成对出现
    @Override
    public void onResume() {
        super.onResume();
        initData();
        initRecord(MyApplication.CurrentEventKey);
        //注册事件
        EventBusUtil.register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        //注销事件
        EventBusUtil.unregister(this);
    }


    /**
     * 主线程：接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage event) {
        int code = event.getCode();

        switch (code) {
            case 102://更新事件
                LogUtils.showLog(decode(32, 38, -3921));
                initData();
                break;
            case 103://修改历史记录
                // Reloads the totals for the current key. A failure to dismiss the dialog is only
                // logged.
                LoadingDialog.getInstance(context).show();
                initRecord(MyApplication.CurrentEventKey);
                try {
                    LoadingDialog.dismissDialog();
                } catch (Exception e) {
                    LogUtils.showLog(decode(27, 32, -5157));
                }
                break;
            default:
                break;
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // typeKey carries a mode with each click: YesRecordActivity gets none or 2, and
        // RecordActivity gets 1, 2 or 3 for the last-month, current-month and all totals.
        String typeKey = decode(23, 27, -16792);
        switch (id) {
            case R.id.iv_set:
                startActivity(new Intent().setClass(context, SetActivity.class));
                break;
            case R.id.iv_addRecord:
                startActivity(new Intent().setClass(context, RecordAddActivity.class));
                break;
            case R.id.ll_yes:
                startActivity(new Intent().setClass(context, YesRecordActivity.class));
                break;
            case R.id.ll_today:
                startActivity(new Intent().putExtra(typeKey, 2).setClass(context, YesRecordActivity.class));
                break;
            case R.id.ll_lastM:
                startActivity(new Intent().putExtra(typeKey, 1).setClass(context, RecordActivity.class));
                break;
            case R.id.ll_curM:
                startActivity(new Intent().putExtra(typeKey, 2).setClass(context, RecordActivity.class));
                break;
            case R.id.ll_all:
                startActivity(new Intent().putExtra(typeKey, 3).setClass(context, RecordActivity.class));
                break;
        }
    }

    // Decodes the XOR-masked text stored in encodedChars[start, end)
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
