/*
 * Builds the two pages of the homework pager and keeps each page's fragment in a SparseArray, so a
 * position is created only once. Page 0 holds HomeWUnDoFragment and page 1 holds HomeWDoFragment.
 */
package com.calsavex.children.adapter.my;

import android.app.FragmentManager;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.HomeWDoFragment;
import com.calsavex.children.Fragment.HomeWUnDoFragment;
import com.obtazo.library.abs.AbsFragment;

/**
 * 作业
 */
public class HomeWFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Cache keyed by page position. It keeps the fragment instance that getItem returns for each
     * position, so repeated calls return the same fragment.
     */
    private final SparseArray<AbsFragment> list = new SparseArray<>();

    public HomeWFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public AbsFragment getItem(int position) {
        AbsFragment fragment = list.get(position);
        if (fragment == null) {
            // getCount limits positions to 0 and 1. Any other position would leave fragment null,
            // and that null would be cached.
            switch (position) {
                case 0:
                    fragment = new HomeWUnDoFragment();
                    break;
                case 1:
                    fragment = new HomeWDoFragment();
                    break;
            }
            list.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
