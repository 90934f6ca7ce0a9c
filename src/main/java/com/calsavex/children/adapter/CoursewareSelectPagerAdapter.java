/*
 * Provides a two-page pager. Both pages are CoursewareSelectListFragment, built lazily and cached
 * by position, and each gets a "type" argument equal to its position (0 or 1). Page titles come
 * from string resources.
 */
package com.calsavex.children.adapter;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.CoursewareSelectListFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.obtazo.library.abs.AbsFragment;

public class CoursewareSelectPagerAdapter extends FragmentPagerAdapter {
    /**
     * Maps each position to its fragment, so repeated getItem calls return the same instance.
     */
    private final SparseArray<CoursewareSelectListFragment> list = new SparseArray<>();
    public CoursewareSelectPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public AbsFragment getItem(int position) {
        // On a cache miss, a fragment is built for position 0 or 1, given its arguments and cached
        // before being returned.
        CoursewareSelectListFragment fragment = list.get(position);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    bundle.putInt("type", 0);
                    fragment = new CoursewareSelectListFragment();
                    break;
                case 1:
                    bundle.putInt("type", 1);
                    fragment = new CoursewareSelectListFragment();
                    break;
            }
            fragment.setArguments(bundle);
            list.put(position,fragment);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Util.getString(R.string.wei_lai_course);
            case 1:
                return Util.getString(R.string.my_courseware);
            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
