/*
 * Builds a fixed two-page pager over two MyTrainedFragment instances that are created once in the
 * constructor. They share the same PARAM_PLAYERID and differ only in PARAM_TYPE, which is 1 for
 * the first page and 2 for the second. getItem hands back those same instances, and getPageTitle
 * labels them from string resources.
 */
package com.calsavex.children.adapter.my;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.MyTrainedFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;

public class MyViewPagerAdapter extends FragmentPagerAdapter {
    private Fragment cwTrainFragment;
    private Fragment homeworkFragment;

    public MyViewPagerAdapter(FragmentManager fm, String playerId) {
        super(fm);
        cwTrainFragment = new MyTrainedFragment();
        Bundle train = new Bundle();
        train.putInt("PARAM_TYPE", 1);
        train.putString("PARAM_PLAYERID", playerId);
        cwTrainFragment.setArguments(train);
        homeworkFragment = new MyTrainedFragment();
        Bundle homework = new Bundle();
        homework.putInt("PARAM_TYPE", 2);
        homework.putString("PARAM_PLAYERID", playerId);
        homeworkFragment.setArguments(homework);
    }

    /**
     * 获得该页显示的fragment
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return cwTrainFragment;
        else if (position == 1)
            return homeworkFragment;
        // Positions other than 0 and 1 fall back to the first fragment rather than returning null.
        return cwTrainFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return Util.getString(R.string.finish_train);
        else if (position == 1)
            return Util.getString(R.string.finish_homework);

        // Only positions 0 and 1 have titles of their own; any other position takes the superclass
        // default.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        // Fixed at two to match the two fragments built in the constructor.
        return 2;
    }

}
