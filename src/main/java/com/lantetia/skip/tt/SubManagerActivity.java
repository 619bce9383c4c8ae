package com.lantetia.skip.tt;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.adapter.SubManagerAdapter;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.eventbus.EventBusUtil;
import com.lantetia.skip.eventbus.EventMessage;
import com.lantetia.skip.util.LogUtils;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.ToastUtils;
import com.lantetia.skip.view.DelTipsDialog;
import com.lantetia.skip.view.EditDialog;
import com.lantetia.skip.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the stored events and lets the user rename or delete them. The list is the JSON array
 * saved under PreferencesUtils.Eventkey.
 */
public class SubManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mirrors the stored array. Edits and deletes use one index for both this list and the
     * adapter's rows, so the two must stay in the same order.
     */
    private List<EventKeyModel> events = new ArrayList<>();
    private RecyclerView rlv_content;
    private SubManagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub_manager;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy, so code-102 messages reach onReceiveEvent
        // for as long as the screen exists.
        EventBusUtil.register(this);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        find(R.id.tv_add).setOnClickListener(this);
        find(R.id.iv_back).setOnClickListener(this);
        rlv_content = find(R.id.rlv_content);
        rlv_content.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SubManagerAdapter(R.layout.item_sunmanager_layout);
        rlv_content.setAdapter(adapter);
        adapter.setClick(new SubManagerAdapter.Click() {
            private static short[] ENCODED = {-9608, -10394, -13536, -4820, -3153, -11090, -8558, -13530, -8589, -11773,
                    10190, 10960, 13974, 4250, 3609, 10520, 8996, 13968, 9157, 12213};

            @Override
            public void edit(final int position) {
                try {
                    new EditDialog(context, adapter.getData().get(position).getTitle(), new EditDialog.Confrim() {
                        @Override
                        public void confrim(String etString) {
                            // Updates the row, then rewrites the whole array to preferences.
                            // Posting 102 makes subscribers, this screen included, reload from
                            // what was just saved.
                            adapter.getData().get(position).setTitle(etString);
                            adapter.notifyDataSetChanged();
                            events.get(position).setTitle(etString);
                            PreferencesUtils.putString(context, PreferencesUtils.Eventkey, new Gson().toJson(events));
                            EventBusUtil.post(new EventMessage(102));
                        }
                    }).show();
                } catch (Exception e) {
                    LogUtils.showLog(decode(10, 20, 30877));
                }


            }

            @Override
            public void del(final int position) {
                try {
                    new DelTipsDialog(context, new DelTipsDialog.Confrim() {
                        private static short[] ENCODED = {-29214, 20480, 17356, 31048, 16913, -27544, -31807, 24249, 29411,
                                18215, 25776, 26491};

                        @Override
                        public void confrim() {
                            // The last remaining entry can't be deleted, so this screen never
                            // leaves the stored array empty.
                            if (adapter.getData().size() == 1) {
                                ToastUtils.show(context, decode(0, 8, 3089));
                                return;
                            }

                            LoadingDialog.getInstance(context).show();

                            adapter.getData().remove(position);
                            adapter.notifyDataSetChanged();
                            // If the deleted entry is the current one, the current key and title
                            // are cleared too.
                            if (MyApplication.CurrentEventKey.equals(events.get(position).getKey())) {
                                MyApplication.CurrentEventKey = "";
                                MyApplication.CurrentEventTitle = "";
                            }

                            // The entry's key must be read here, before events.remove(position).
                            // Its own record string is set to empty, which readers treat as having
                            // no records.
                            PreferencesUtils.putString(context, events.get(position).getKey(), "");
                            events.remove(position);
                            PreferencesUtils.putString(context, PreferencesUtils.Eventkey, new Gson().toJson(events));
                            EventBusUtil.post(new EventMessage(102));
                            EventBusUtil.post(new EventMessage(103));
                            try {
                                LoadingDialog.dismissDialog();
                            } catch (Exception e) {
                                LogUtils.showLog(decode(8, 12, 2164));
                            }
                        }

                        // Returns end - start chars, each being ENCODED[start + index] XOR key cut
                        // to 16 bits. It needs 0 <= start <= end <= ENCODED.length, or the array
                        // access throws.
                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int index = 0; index < end - start; index++) {
                                chars[index] = (char) (ENCODED[start + index] ^ key);
                            }
                            return new String(chars);
                        }
                    }).show();
                } catch (Exception e) {
                    LogUtils.showLog(decode(0, 10, -31445));
                }
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        });
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage eventMessage) {
        if (eventMessage.getCode() == 102) {
            initData();
        }
    }


    /**
     * Rebuilds both lists from preferences, and a missing or empty string leaves them empty.
     * Clearing first keeps repeated 102 messages from duplicating rows.
     */
    private void initData() {
        events.clear();
        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, PreferencesUtils.Eventkey, ""))) {
            events.addAll(new Gson().fromJson(PreferencesUtils.getString(context, PreferencesUtils.Eventkey, ""), new TypeToken<List<EventKeyModel>>() {
            }.getType()));
        }
        adapter.getData().clear();
        adapter.addData(events);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                startActivity(new Intent().setClass(context, SubjectAddActivity.class));
                break;
        }
    }
}
