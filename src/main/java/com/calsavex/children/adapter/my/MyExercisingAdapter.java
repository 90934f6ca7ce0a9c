/*
 * Supplies a single-page pager whose only page is an ExercisingFragment. The fragment is created
 * on first request and cached by position.
 */
package com.calsavex.children.adapter.my;

import android.app.FragmentManager;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.ExercisingFragment;
import com.calsavex.children.common.Constants;
import com.obtazo.library.abs.AbsFragment;

public class MyExercisingAdapter extends FragmentPagerAdapter {

    /**
     * Keeps the created fragment per position, so later getItem calls return the same instance.
     */
    private final SparseArray<AbsFragment> list = new SparseArray<>();

    public MyExercisingAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public AbsFragment getItem(int position) {
        AbsFragment fragment = list.get(position);
        Constants.getUser();
        if (fragment == null) {
            // getCount allows only position 0, so only the ExercisingFragment case is reached.
            switch (position) {
                case 0:
                    fragment = new ExercisingFragment();
                    break;

            }
            list.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }


}
