package com.calsavex.children.activity.teacher;

import android.app.FragmentManager;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.obtazo.library.abs.AbsFragment;

/**
 * 课件分类选择：先选分类，再选课件
 */
public class CoursewareCategoryPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<AbsFragment> list = new SparseArray<>();
    private final Class<? extends AbsFragment>[] fragments;

    public CoursewareCategoryPagerAdapter(FragmentManager fm, Class<? extends AbsFragment>[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public AbsFragment getItem(int position) {
        AbsFragment fragment = list.get(position);
        if (fragment == null) {
            try {
                fragment = fragments[position].newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            list.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Util.getString(position == 0 ? R.string.not_empty_courseware_category : R.string.choose_courser);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
