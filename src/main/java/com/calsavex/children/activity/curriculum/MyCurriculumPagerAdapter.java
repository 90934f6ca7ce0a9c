/*
 * Backs the two-page "my courses" pager with fragments created up front, one per entry in
 * MyCurriculumListActiviy.TITLES_VALUES. The page count and titles come from that array.
 * setRecordSize rewrites the second tab's text directly on the TabLayout passed to the
 * constructor.
 */
package com.calsavex.children.activity.curriculum;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.Fragment.curriculum.CurriculumSingleExerciseListFragment;
import com.calsavex.children.Fragment.curriculum.MyCurriculumListFragment;
import com.calsavex.children.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程ViewPagerAdapter
 */

class MyCurriculumPagerAdapter  extends FragmentPagerAdapter {

    /**
     * Built once in the constructor; getItem returns these same instances every time.
     */
    private List<Fragment> fragments;
    private int recordSize;
    private TabLayout tabLayout;

    public void setRecordSize(int size) {
        recordSize = size;
        //当数量为0的时候就不显示数字和括号
        if (tabLayout != null && tabLayout.getTabAt(1) != null) {
            // For example, with 3 records the second tab reads its title followed by "(3)". A
            // negative count leaves the text unchanged but still reruns the indicator adjustment.
            if (recordSize == 0) {
                tabLayout.getTabAt(1).setText(MyCurriculumListActiviy.TITLES_VALUES[1]);
            } else if (recordSize > 0) {
                tabLayout.getTabAt(1).setText(MyCurriculumListActiviy.TITLES_VALUES[1] + "(" + recordSize + ")");
            }
            Util.adapterTabIndicator(tabLayout);
        }
    }

    public MyCurriculumPagerAdapter(FragmentManager fm, TabLayout tabLayout) {
        super(fm);

        this.tabLayout = tabLayout;

        // The field has no initializer, so this check always passes here and each adapter gets its
        // own list.
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        // Fragment order follows title indices: 0 gets MyCurriculumListFragment and 1 gets
        // CurriculumSingleExerciseListFragment.
        for (int i = 0; i < MyCurriculumListActiviy.TITLES_VALUES.length; i++) {
            switch (i) {
                case 0:
                    MyCurriculumListFragment myCurriculumListFragment = new MyCurriculumListFragment();
                    fragments.add(myCurriculumListFragment);
                    break;
                case 1:
                    CurriculumSingleExerciseListFragment curriculumSingleExerciseListFragment = new CurriculumSingleExerciseListFragment();
                    fragments.add(curriculumSingleExerciseListFragment);
                    break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the title array, so the array and the fragment list must stay the
        // same length.
        return MyCurriculumListActiviy.TITLES_VALUES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MyCurriculumListActiviy.TITLES_VALUES[position];
    }
}
