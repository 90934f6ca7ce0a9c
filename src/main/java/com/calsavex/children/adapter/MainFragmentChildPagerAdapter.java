/*
 * Supplies a two-page fragment pager: position 0 holds a courseware fragment and position 1 a
 * curriculum fragment. Each page is built the first time it is requested and then kept in a cache
 * keyed by position, so later requests for the same page return the same instance. Page titles
 * come from string resources chosen by position. getCount fixes the number of pages at two.
 */
package com.calsavex.children.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.mainpage.MainChildCoursewareFragement;
import com.calsavex.children.Fragment.mainpage.MainChildCurriculumFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.obtazo.library.abs.AbsFragment;

public class MainFragmentChildPagerAdapter extends FragmentPagerAdapter {

    /**
     * Cache of fragments already built, keyed by page position; it is filled only by getItem.
     */
    private final SparseArray<AbsFragment> list = new SparseArray<>();

    public MainFragmentChildPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        AbsFragment fragment = list.get(position);
        // Building happens only on a cache miss, so each position is created at most once while it
        // stays cached.
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new MainChildCoursewareFragement();
                    break;
                case 1:
                    fragment = new MainChildCurriculumFragment();
                    break;
                default:
                    break;
            }
            // A position other than 0 or 1 stores null here and returns null.
            list.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Util.getString(R.string.elaborate_courseware);
            case 1:
                return Util.getString(R.string.super_elaborate_courseware);
            default:
                break;
        }
        // Positions other than 0 and 1 fall back to the superclass title.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
