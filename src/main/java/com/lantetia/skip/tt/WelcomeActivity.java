package com.lantetia.skip.tt;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.entity.EventKeyModel;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.util.ThreadPool;
import com.lantetia.skip.view.PrivatePolicyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch screen. On first run it shows the privacy dialog; on later runs it fetches the price and
 * opens MainActivity after one second.
 */
public class WelcomeActivity extends BaseActivity {
    private static short[] ENCODED = {30147, 30145, 30170, 30160, 30166, 29236, 29217, 29239, 29221, 29228, 29219, 29226,
            30257, 30259, 30248, 30242, 30244, 30305, 30332, 30305, -30699, -30711, -30711, -30707, -30706, -30649,
            -30638, -30638, -30715, -30712, -30692, -30701, -30689, -30692, -30702, -30693, -30700, -30703, -30696,
            -30637, -30643, -30644, -30704, -30701, -30637, -30690, -30701, -30638, -30708, -30700, -30716, -30700,
            -30701, -30638, -30690, -30702, -30704, -30637, -30708, -30700, -30716, -30700, -30701, -30705, -30712,
            -30692, -30701, -30697, -30700, -30692, -30701, -30637, -30706, -30698, -30700, -30707, -30638, 1422, -2418,
            -30686, -30707, -30705, -30700, -30690, -30696, -30637, -30711, -30715, -30711};

    private PrivatePolicyDialog dialog;

    @Override
    protected void initView() {
        super.initView();
        ImmersionBar.with(this)
                .init();

        //被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // An empty isPrivate value means the dialog was never accepted; ok() stores a non-empty
        // one.
        if (PreferencesUtils.getString(context, PreferencesUtils.isPrivate, "").isEmpty()) {
            //显示弹出的隐私协议
            showPrivate();
        } else {
            getPriceFromNet();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finishSelf();
                }
            }, 1000);
        }

    }


    /**
     * Runs on ThreadPool because execute() blocks. Connect, write and read each time out after 3
     * seconds with no retry, and any failure is only printed, leaving MyApplication.price as it
     * was.
     */
    private void getPriceFromNet() {
        ThreadPool.execute(() -> {
            try {
                String url = decode(20, 89, -30595);
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .connectTimeout(3000, TimeUnit.MILLISECONDS)
                        .writeTimeout(3000, TimeUnit.MILLISECONDS)
                        .readTimeout(3000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
                Request request = new Request.Builder().get().url(url).build();
                String res = httpClient.newCall(request).execute().body().string();
                checkConfig(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Expects a JSON array of objects. Parsing to float only checks that the value is numeric: a
     * bad value throws and stops the loop, keeping earlier results. With several valid elements
     * the last wins, so prices 1.0 then 2.5 leave "2.5", stored as the original string.
     */
    private void checkConfig(String text) {
        try {
            JSONArray jsonArray = new JSONArray(text);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String price = jsonObject.getString(decode(0, 5, 30131));
                float p = Float.parseFloat(price);
                Log.e(decode(5, 12, 29261), decode(12, 20, 30273) + p);
                MyApplication.price = price;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showPrivate() {
        dialog = new PrivatePolicyDialog(context);
        dialog.setClick(new PrivatePolicyDialog.Click() {
            private static short[] ENCODED = {-23514, 22310, 25452, 32507, -24341, 31436, 18647, 21599, 25513, 981};

            @Override
            public void ok() {
                getPriceFromNet();

                // Seeds three default events. The nanoTime offsets of 1 and 2 keep the keys
                // distinct even if successive calls return the same value.
                EventKeyModel eventModel = new EventKeyModel(String.valueOf(System.nanoTime()), decode(0, 2, 10709));
                EventKeyModel eventModel1 = new EventKeyModel(String.valueOf(System.nanoTime() + 1), decode(2, 6, 11676));
                EventKeyModel eventModel2 = new EventKeyModel(String.valueOf(System.nanoTime() + 2), decode(6, 9, 1848));

                List<EventKeyModel> events = new ArrayList<>();
                events.add(eventModel);
                events.add(eventModel1);
                events.add(eventModel2);

                PreferencesUtils.putString(context, PreferencesUtils.Eventkey, new Gson().toJson(events));
                // Written after the defaults, so if anything fails before this line the next
                // launch is still treated as a first run.
                PreferencesUtils.putString(context, PreferencesUtils.isPrivate, decode(9, 10, 996));
                dialog.dismiss();
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finishSelf();

                // finishSelf waits 200 ms, so this init runs before the activity actually
                // finishes.
                MyApplication.init(WelcomeActivity.this);

            }

            @Override
            public void cancel() {
                // Nothing is stored here, so the dialog comes back on the next launch.
                dialog.dismiss();
                finishSelf();
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        });
        dialog.show();
    }

    /**
     * Finishes the activity 200 ms later on the main thread rather than at once.
     */
    public void finishSelf() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * end - start chars from ENCODED[start..end), each XOR key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

}
