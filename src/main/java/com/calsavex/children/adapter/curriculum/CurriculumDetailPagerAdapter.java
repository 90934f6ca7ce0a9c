/*
 * Supplies the two tabs of a curriculum detail screen: page 0 is a ClassHourFragment and page 1 a
 * CurriculumCommentFragment. Each fragment receives the curriculum id as an argument. Fragments
 * are built the first time a position is asked for and cached in sparseArray, so later getItem
 * calls return the same instance.
 */
package com.calsavex.children.adapter.curriculum;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.curriculum.BaseScrollFragment;
import com.calsavex.children.Fragment.curriculum.ClassHourFragment;
import com.calsavex.children.Fragment.curriculum.CurriculumCommentFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;

public class CurriculumDetailPagerAdapter extends FragmentPagerAdapter
{
    private SparseArray<BaseScrollFragment> sparseArray = new SparseArray<>();
    private String curriculumId ;

    public CurriculumDetailPagerAdapter(FragmentManager fm , String id)
    {
        super(fm);
        this.curriculumId = id;
    }

    @Override
    public BaseScrollFragment getItem(int position)
    {
        // The cache is per adapter instance, so a new adapter builds new fragments.
        BaseScrollFragment base = sparseArray.get(position);
        if (base == null)
        {
            switch (position)
            {
                case 0:
                    base = new ClassHourFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(ClassHourFragment.CLASS_HOUR_ID, curriculumId);
                    base.setArguments(bundle);
                    break;
                case 1:
                    base = new CurriculumCommentFragment();
                    Bundle bundle1 = new Bundle();
                    // The comment fragment gets its id under the literal key curriculum_id, while
                    // the class-hour fragment uses its own constant.
                    bundle1.putString("curriculum_id", curriculumId);
                    base.setArguments(bundle1);
                    break;
            }
            // getCount returns 2, which keeps position at 0 or 1, so the switch assigns base
            // before it is cached.
            sparseArray.put(position, base);
        }
        return base;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case 0:
                return Util.getString(R.string.class_3);
            case 1:
                return Util.getString(R.string.commend);
        }
        // Any other position gets an empty title.
        return "";

    }

    @Override
    public int getCount()
    {
        return 2;
    }
}
