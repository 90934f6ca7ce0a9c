/*
 * Provides a single-page pager. Its one page is a VideoFragment, created on the first getItem call
 * and then reused from a position-keyed cache.
 */
package com.calsavex.children.adapter;

import android.app.FragmentManager;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.mainpage.VideoFragment;
import com.obtazo.library.abs.AbsFragment;

public class DynamicChildPagerAdapter extends FragmentPagerAdapter {

    private SparseArray<AbsFragment> sparseArray = new SparseArray<>();

    public DynamicChildPagerAdapter(FragmentManager fm) {super(fm);
    }

    @Override
    public AbsFragment getItem(int position) {
        // Only position 0 builds a fragment. The fragment is cached, so later calls return the
        // same instance.
        AbsFragment fragment = sparseArray.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new VideoFragment();
                    break;
            }
            sparseArray.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Only position 0 is ever requested, which matches the single case in getItem.
        return 1;
    }
}
