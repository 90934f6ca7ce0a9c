/*
 * Supplies a two-page pager for one child's finished work. Both pages are MyTrainedFragment
 * instances built once in the constructor. They share the child id and differ only in PARAM_TYPE:
 * 1 for courseware training and 2 for homework. Page titles come from string resources in the same
 * order.
 */
package com.calsavex.children.adapter.my;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.MyTrainedFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;

public class CwHwViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both fragments are created up front and the same instances are returned on every getItem
     * call.
     */
    private Fragment cwTrainFragment;
    private Fragment homeworkFragment;

    public CwHwViewPagerAdapter(FragmentManager fm, String childId) {
        super(fm);

        cwTrainFragment = new MyTrainedFragment();
        Bundle trainCwArgs = new Bundle();
        trainCwArgs.putInt("PARAM_TYPE", 1);//课件
        trainCwArgs.putString("PARAM_PLAYERID", childId);
        cwTrainFragment.setArguments(trainCwArgs);

        homeworkFragment = new MyTrainedFragment();
        Bundle homeworkArgs = new Bundle();
        homeworkArgs.putInt("PARAM_TYPE", 2);//作业
        homeworkArgs.putString("PARAM_PLAYERID", childId);
        homeworkFragment.setArguments(homeworkArgs);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return cwTrainFragment;
        } else if (position == 1) {
            return homeworkFragment;
        }
        // Positions other than 0 and 1 fall back to the training page; getCount keeps the pager to
        // those two.
        return cwTrainFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return Util.getString(R.string.finish_train);
            case 1:
                return Util.getString(R.string.finish_homework);
        }
        // Other positions get the base class title, which is null for PagerAdapter.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
