package com.lantetia.skip.tt;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.DialogUtil;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.eventbus.EventBusUtil;
import com.lantetia.skip.eventbus.EventMessage;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.ToastUtils;
import com.lantetia.skip.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one named event to the stored array and tells other screens to reload it.
 */
public class SubjectAddActivity extends BaseActivity implements View.OnClickListener {
    private static short[] ENCODED = {6383, 6371, 6393, 6370, 6392, 5724, -13532, 501, -4254, -10367, 6513, -10314, -7178,
            -28495, -28483, -28505, -28484, -28506};

    private EditText et_title;
    private TextView tv_confirm;
    private List<EventKeyModel> events = new ArrayList<>();
    /**
     * Counts the adds done so far. It is read from preferences once when the screen opens and
     * written back after each add.
     */
    private int count = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subject_add;
    }

    @Override
    protected void initView() {
        super.initView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        count = PreferencesUtils.getInt(this, decode(0, 5, 6284), 0);
        et_title = find(R.id.et_title);
        tv_confirm = find(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        find(R.id.iv_back).setOnClickListener(this);

        initData();
    }

    private void initData() {
        events.clear();
        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, PreferencesUtils.Eventkey, ""))) {
            events.addAll(new Gson().fromJson(PreferencesUtils.getString(context, PreferencesUtils.Eventkey, ""), new TypeToken<List<EventKeyModel>>() {
            }.getType()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    ToastUtils.show(SubjectAddActivity.this, decode(5, 13, -26228));
                    return;
                }
                // Unless MyApplication.good is set, only the first add goes through. Later taps
                // show DialogUtil dialog 2 and save nothing.
                if (count >= 1 && !MyApplication.good) {
                    DialogUtil.show(SubjectAddActivity.this, 2);
                    return;
                }
                count++;
                PreferencesUtils.putInt(SubjectAddActivity.this, decode(13, 18, -28462), count);
                LoadingDialog.getInstance(context).show();
                // The key is the nanoTime at the moment of adding, as a string. The title is
                // trimmed, and blank titles were already rejected above.
                EventKeyModel eventModel = new EventKeyModel(String.valueOf(System.nanoTime()), et_title.getText().toString().trim());
                events.add(eventModel);
                // The new entry is appended to the array loaded in initData, and the whole array
                // is written back.
                PreferencesUtils.putString(context, PreferencesUtils.Eventkey, new Gson().toJson(events));
                EventBusUtil.post(new EventMessage(102));
                // This Handler is created on the main thread, so the dismiss and finish run there
                // 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(context).dismiss();
                        finish();
                    }
                }, 300);
                break;
        }
    }

    /**
     * Same scheme: end - start chars from ENCODED[start..end), each XOR key. Bounds must lie
     * within ENCODED.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
