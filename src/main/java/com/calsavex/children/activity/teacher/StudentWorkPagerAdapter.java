/*
 * Supplies one StudentWorkListFragment per row of
 * ClassStudentWorkActivity.WORK_STATUS_TITLES_VALUES. Entry 0 of each row is the tab title, and
 * entry 1 is the work status passed to that fragment with the classroom. The fragments are built
 * once in the constructor and handed out again by getItem, and refreshAllPageData calls
 * refreshData on each of them.
 */
package com.calsavex.children.activity.teacher;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.StudentWorkListFragment;
import com.calsavex.children.model.ClassRoomModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class StudentWorkPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public StudentWorkPagerAdapter(FragmentManager fm, ClassRoomModel classRoomModel) {
        super(fm);
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        // Each fragment gets its own Bundle holding "work_status" and the serialized classroom
        // under "class_room_info".
        for (String[] values : ClassStudentWorkActivity.WORK_STATUS_TITLES_VALUES) {
            Fragment fragment = new StudentWorkListFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("work_status", values[1]);
            mBundle.putSerializable("class_room_info", classRoomModel);
            fragment.setArguments(mBundle);
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the same array that built the list, so every position given to
        // getItem lies within the list.
        return ClassStudentWorkActivity.WORK_STATUS_TITLES_VALUES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ClassStudentWorkActivity.WORK_STATUS_TITLES_VALUES[position][0];
    }

    public void refreshAllPageData() {
        if (fragments == null) {
            return;
        }
        Method method = null;
        try {
            // getMethod finds only public methods. If refreshData is not found, the error is
            // logged and no page refreshes. A failure in one fragment is logged and the loop goes
            // on to the next.
            method = StudentWorkListFragment.class.getMethod("refreshData");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }
        for (Fragment fragment : fragments) {
            try {
                method.invoke(fragment);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }
}
