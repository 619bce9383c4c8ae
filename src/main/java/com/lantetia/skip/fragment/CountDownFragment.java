package com.lantetia.skip.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.DialogUtil;
import com.lantetia.skip.entity.EventModel;
import com.lantetia.skip.eventbus.EventBusUtil;
import com.lantetia.skip.eventbus.EventMessage;
import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.util.LogUtils;
import com.lantetia.skip.util.PreferencesUtils;
import com.lantetia.skip.util.StringUtils;
import com.lantetia.skip.ToastUtils;
import com.lantetia.skip.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stopwatch-style counter screen. The timer counts elapsed seconds, the buttons change a tap
 * count, and a save appends one EventModel to the JSON list stored under
 * MyApplication.CurrentEventKey.
 */
public class CountDownFragment extends BaseFragment implements View.OnClickListener {
    private static short[] encodedChars = {-28829, -28817, -28811, -28818, -28812, -18244, -2287, -2119, -2175, -3681, -8964,
            -13911, -15783, -15755, -13825, -12482, -8621, -9370, -9553, -708, -14719, -22624, -22624, -22614, -22624,
            -22624, -22614, -22624, -22624, -28378, -28463, -28463, -28453};
    private TextView       tv_start, tv_time, tv_count;
    private Timer          timer;
    private boolean        isStart;
    private long           time;
    private RelativeLayout rl_controller;
    private ImageView      iv_js, iv_cancel, iv_add, iv_save;
    private RelativeLayout fl_txt;
    private List<EventModel> mList;
    private int count = 0;

    /**
     * Views may only be touched on the thread owning this Handler. The timer thread sends the
     * elapsed seconds here as msg.obj, a boxed Long that is parsed back through toString.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv_time.setText(secToTime(Long.parseLong(msg.obj.toString())));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_countdown;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tv_start = find(R.id.tv_start);
        tv_start.setOnClickListener(this);
        tv_time = find(R.id.tv_time);
        tv_count = find(R.id.tv_count);
        timer = new Timer();
        rl_controller = find(R.id.rl_controller);
        rl_controller.setVisibility(View.GONE);
        iv_cancel = find(R.id.iv_cancel);
        iv_js = find(R.id.iv_js);
        iv_add = find(R.id.iv_add);
        iv_save = find(R.id.iv_save);
        fl_txt = find(R.id.fl_txt);
        iv_add.setOnClickListener(this);
        iv_js.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    /**
     * Reloads the stored list for the current event key, so a save appends to that event's history
     * instead of replacing it. The same list instance is reused, and an empty stored string leaves
     * it empty.
     */
    public void initRecord() {
        if (mList == null) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }
        if (!TextUtils.isEmpty(PreferencesUtils.getString(context, MyApplication.CurrentEventKey, ""))) {
            Gson gson = new Gson();
            List<EventModel> stored = gson.fromJson(PreferencesUtils.getString(context, MyApplication.CurrentEventKey, ""), new TypeToken<List<EventModel>>() {
                    }.getType());
            mList.addAll(stored);
        }
    }

    /**
     * Reloads on every resume because the selected event may have changed while paused, and clears
     * any animated labels left in fl_txt.
     */
    @Override
    public void onResume() {
        super.onResume();
        initRecord();
        try {
            fl_txt.removeAllViews();
        } catch (Exception e) {
            LogUtils.showLog(decode(17, 21, -30713));
        }

        //注册事件
        EventBusUtil.register(this);
    }

    /**
     * Pairs with the register in onResume, so events posted while paused are not delivered here.
     */
    @Override
    public void onPause() {
        super.onPause();
        //注销事件
        EventBusUtil.unregister(this);
    }


    /**
     * The timer's thread would outlive the view and keep the fragment; the session in progress ends
     * with the view, so the next view starts from zero.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isStart = false;
        time = 0;
        count = 0;
    }

    /**
     * 主线程：接收事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage event) {
        int code = event.getCode();
        // Code 103 is posted after a save and when the home tab selection changes. Reloading keeps
        // mList bound to the current key.
        if (code == 103) {//修改历史记录
            initRecord();
        }
    }

    //秒数--时间
    public String secToTime(long time) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;
        if (time <= 0) {
            timeStr = decode(21, 29, -22640);
        } else {
            minute = time / 60;
            String separator = decode(29, 30, -28388);
            if (minute < 60) {
                second = time % 60;
                timeStr = decode(30, 33, -28447) + StringUtils.unitFormat(minute) + separator + StringUtils.unitFormat(second);
            } else {
                hour = minute / 60;
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;

                timeStr = StringUtils.unitFormat(hour) + separator + StringUtils.unitFormat(minute) + separator + StringUtils.unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Moves the view 260 px up while fading it out over 1 s. Without fillAfter the view snaps back
     * when the animation ends, so setAlpha(0) keeps it hidden afterwards.
     */
    private void showAnim(TextView view) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -260);
        AlphaAnimation     anim      = new AlphaAnimation(1, 0);
        AnimationSet       set       = new AnimationSet(true);
        set.addAnimation(animation);
        set.addAnimation(anim);
        set.setDuration(1000);//设置动画持续时间
        view.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private View getAnimText() {
        // Inflated without a parent; layout params come from the later addView into fl_txt.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_amin_text, null);
        TextView txt = inflate.findViewById(R.id.tv_txt);
        txt.setAlpha(1);
        showAnim(txt);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // Every start is counted in preferences. From the third press on, unless
                // MyApplication.good is set, only the dialog is shown.
                String startCountKey = decode(0, 5, -28928);
                int num = PreferencesUtils.getInt(getActivity(), startCountKey, 0);
                if (num >= 2 && !MyApplication.good) {
                    DialogUtil.show(getActivity(), 2);
                    return;
                } else {
                    PreferencesUtils.putInt(getActivity(), startCountKey, num + 1);
                }

                if (!isStart) {
                    isStart = true;
                    // A tick already running when cancel reset time may have written it again
                    // afterwards; the session starts from zero here, before its timer runs.
                    time = 0;
                    // Cancel, save and onDestroyView set timer to null, and a cancelled Timer
                    // cannot schedule again, so a fresh one is made.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // Delay 0 and a 1000 ms period, so the first tick fires at once and the
                    // display shows 1 second immediately.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            time++;
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = time;
                            mHandler.sendMessage(msg);
                        }
                    }, 0, 1000);
                    tv_start.setVisibility(View.GONE);
                    rl_controller.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_js:
                // The count never goes below zero.
                if (count > 0) {
                    count--;
                    tv_count.setText(String.valueOf(count));
                }
                break;
            case R.id.iv_cancel:
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                isStart = false;
                time = 0;
                count = 0;
                tv_count.setText(String.valueOf(count));
                // Sending 0 through the handler resets the display via secToTime's zero branch.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = time;
                mHandler.sendMessage(msg);
                tv_start.setVisibility(View.VISIBLE);
                rl_controller.setVisibility(View.GONE);
                break;
            case R.id.iv_add:
                count++;
                tv_count.setText(String.valueOf(count));

                try {
                    fl_txt.addView(getAnimText());
                } catch (Exception e) {
                    LogUtils.showLog(decode(13, 17, -28459));
                }
                break;
            case R.id.iv_save:
                // Nothing is saved while time or count is zero, and the timer keeps running.
                if (time == 0 || count == 0) {
                    LogUtils.showLog(decode(6, 13, -27919));
                    return;
                }
                // The timer is stopped before tv_time is read, so the text cannot change during
                // parsing.
                timer.cancel();
                timer = null;
                LoadingDialog.getInstance(context).show();
                Calendar calendar = Calendar.getInstance();

                EventModel eventModel = new EventModel();
                eventModel.setCount(count);
                eventModel.setDateYear(calendar.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based; records store months 1 to 12.
                eventModel.setDateMonth(calendar.get(Calendar.MONTH)+1);
                eventModel.setDateDay(calendar.get(Calendar.DATE));
                eventModel.setDateHour(calendar.get(Calendar.HOUR_OF_DAY));
                eventModel.setDateMinute(calendar.get(Calendar.MINUTE));

                String separator = decode(5, 6, -18298);
                // Yields hour, minute and second. A field that is not numeric makes
                // Integer.valueOf throw NumberFormatException.
                String[] split = tv_time.getText().toString().split(separator, 0);

                eventModel.setHour(Integer.valueOf(split[0]));
                eventModel.setMinute(Integer.valueOf(split[1]));
                eventModel.setSec(Integer.valueOf(split[2]));


                eventModel.setTime(StringUtils.unitFormat(Integer.valueOf(split[0])) + separator +
                        StringUtils.unitFormat(Integer.valueOf(split[1])) + separator +
                        StringUtils.unitFormat(Integer.valueOf(split[2])));
                eventModel.setTitle(MyApplication.CurrentEventTitle);
                mList.add(eventModel);
                // The whole list is rewritten as JSON under the current key each time.
                PreferencesUtils.putString(context, MyApplication.CurrentEventKey, new Gson().toJson(mList));
                // The 400 ms delay keeps the loading dialog up briefly. The reset below mirrors
                // iv_cancel, except that the timer is already stopped.
                new Handler().postDelayed(new Runnable() {
                    private final short[] toastChars = {-701, -5690, -12146, -8191, -19790, -7823, 13165, 11016, 10987,
                            -940, -10373, -844, -10258, -10885, -14955};

                    @Override
                    public void run() {
                        EventBusUtil.post(new EventMessage<>(103));
                        ToastUtils.show(context, decode(0, 15, -19810));
                        LoadingDialog.getInstance(context).dismiss();
                        isStart = false;
                        time = 0;
                        count = 0;
                        tv_count.setText(String.valueOf(count));
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = time;
                        mHandler.sendMessage(msg);
                        tv_start.setVisibility(View.VISIBLE);
                        rl_controller.setVisibility(View.GONE);
                    }

                    // Decodes the XOR-masked text stored in toastChars[start, end)
                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (toastChars[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                }, 400);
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
