/*
 * Hosts three fragment pages in a ViewPager, with a bottom bar of three text tabs and three image
 * buttons. initView builds the page list, wires every tab and button to onClick, and opens on page
 * 1. onClick moves the pager to the tapped tab's page, and setChecked changes which bar views are
 * shown. The activity registers with EventBusUtil in initView and unregisters in onDestroy,
 * reports resume and pause to MobclickAgent, and finishes only after two back presses within two
 * seconds.
 */
package com.lantetia.skip.tt;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.adapter.MyFragmentAdapter;
import com.lantetia.skip.eventbus.EventBusUtil;
import com.lantetia.skip.eventbus.EventMessage;
import com.lantetia.skip.fragment.CalendarFragment;
import com.lantetia.skip.fragment.CountDownFragment;
import com.lantetia.skip.fragment.HomeFragment;
import com.lantetia.skip.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only by decode, which turns a slice of these values into text.
     */
    private static short[] stringData = {15726, 4074, 8931, 1986, -797, 15641, 5864, 12908};

    private HomeFragment fragmentHome;

    private CountDownFragment countDownFragment;

    /**
     * This activity's own pager, set by its initView.
     */
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private MyFragmentAdapter mFragmentAdapter;

    /**
     * Page shown in the pager and marked in the bar: 0, 1 or 2, matching the positions in
     * mFragments.
     */
    private int index = 0;

    /**
     * Tab labels; in onClick, tv_tab1, tv_tab2 and tv_tab3 select pages 0, 1 and 2.
     */
    private TextView tv_tab1, tv_tab2, tv_tab3;
    private ImageButton ib_left, ib_right, ib_main;

    private CalendarFragment calendarFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered here and unregistered in onDestroy, so onReceiveEvent only gets events while
        // the activity exists.
        EventBusUtil.register(this);
        //初始化状态栏
        ImmersionBar.with(this)
                .init();

        mViewPager = findViewById(R.id.main_viewpager);

        fragmentHome = new HomeFragment();
        calendarFragment = new CalendarFragment();
        countDownFragment = new CountDownFragment();

        // List order sets the pager positions: calendar at 0, home at 1 and countdown at 2, which
        // match the indices used by onClick and setChecked.
        mFragments = new ArrayList<>();
        mFragments.add(calendarFragment);
        mFragments.add(fragmentHome);
        mFragments.add(countDownFragment);

        // The adapter must be set before setCurrentItem below, because a ViewPager with no adapter
        // ignores setCurrentItem.
        mFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mFragmentAdapter);

        tv_tab1 = findViewById(R.id.tv_tab1);
        tv_tab2 = findViewById(R.id.tv_tab2);
        tv_tab3 = findViewById(R.id.tv_tab3);
        ib_left = findViewById(R.id.ib_left);
        ib_main = findViewById(R.id.ib_main);
        ib_right = findViewById(R.id.ib_right);

        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        tv_tab3.setOnClickListener(this);
        ib_left.setOnClickListener(this);
        ib_main.setOnClickListener(this);
        ib_right.setOnClickListener(this);

        // Opens on page 1, the home fragment; false skips the scroll animation.
        index = 1;
        mViewPager.setCurrentItem(index, false);
        setChecked(index);
    }


    /**
     * Hides all six bar views first, so each case only has to make its three views visible; an
     * index outside 0 to 2 leaves the whole bar hidden. On each page an image button takes the
     * place of the selected tab's label: page 0 shows ib_left, tv_tab2 and tv_tab3, page 1 shows
     * tv_tab1, ib_main and tv_tab3, and page 2 shows tv_tab1, tv_tab2 and ib_right.
     */
    private void setChecked(int i) {
        tv_tab1.setVisibility(View.INVISIBLE);
        tv_tab2.setVisibility(View.INVISIBLE);
        tv_tab3.setVisibility(View.INVISIBLE);

        ib_left.setVisibility(View.INVISIBLE);
        ib_main.setVisibility(View.INVISIBLE);
        ib_right.setVisibility(View.INVISIBLE);

        switch (i) {
            case 0:
                tv_tab1.setVisibility(View.INVISIBLE);
                ib_left.setVisibility(View.VISIBLE);
                tv_tab2.setVisibility(View.VISIBLE);
                ib_main.setVisibility(View.INVISIBLE);
                tv_tab3.setVisibility(View.VISIBLE);
                ib_right.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_tab1.setVisibility(View.VISIBLE);
                ib_left.setVisibility(View.INVISIBLE);
                tv_tab2.setVisibility(View.INVISIBLE);
                ib_main.setVisibility(View.VISIBLE);
                tv_tab3.setVisibility(View.VISIBLE);
                ib_right.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_tab1.setVisibility(View.VISIBLE);
                ib_left.setVisibility(View.INVISIBLE);
                tv_tab2.setVisibility(View.VISIBLE);
                ib_main.setVisibility(View.INVISIBLE);
                tv_tab3.setVisibility(View.INVISIBLE);
                ib_right.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(EventMessage msg) {
        msg.getCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 监听手机物理键
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    /**
     * 两秒内按返回键两次退出应用
     */
    private void exitApp() {
        // Example: a press at time t shows the toast and stores t. A second press at t+1500 gives
        // 1500, which is not over 2000, so the activity finishes. A press at t+2500 instead shows
        // the toast again and starts a new window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.show(context, decode(0, 8, 27875));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three text tabs change the page; clicks on the three image buttons reach the
        // default branch.
        switch (v.getId()) {
            case R.id.tv_tab1:
                index = 0;
                mViewPager.setCurrentItem(index, false);
                setChecked(index);
                break;
            case R.id.tv_tab2:
                index = 1;
                mViewPager.setCurrentItem(index, false);
                setChecked(index);
                break;
            case R.id.tv_tab3:
                index = 2;
                mViewPager.setCurrentItem(index, false);
                setChecked(index);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a string of end - start chars, with end exclusive, by XORing each stored short from
     * start onward with key and casting it to char; for example, decode(0, 8, key) reads
     * stringData[0] to stringData[7].
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (stringData[start + i] ^ key);
        }
        return new String(chars);
    }
}
