/*
 * Serves pages straight from the given list: position n returns its nth fragment, and the count is
 * the list's size.
 */
package com.lantetia.skip.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of MainActivity's ViewPager, in list order.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, not copied, so later changes to it change what the pager
        // sees.
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
