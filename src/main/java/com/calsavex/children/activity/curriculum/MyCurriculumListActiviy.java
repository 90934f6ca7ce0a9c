/*
 * Hosts the user's course pages in an OverScrollViewPager tied to a TabLayout, with tab titles
 * taken from TITLES_VALUES. setRecordSize lets code holding this activity pass a count to the
 * pager adapter, which writes it into the second tab's title.
 */
package com.calsavex.children.activity.curriculum;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.obtazo.library.widget.OverScrollViewPager;

/**
 * 我的课程列表
 */

public class MyCurriculumListActiviy extends ChildrenBaseActivity {
    private OverScrollViewPager vp;
    private MyCurriculumPagerAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Resolved once, when the class is loaded; the order matches pager positions, and index 1 is
     * the tab whose title gains the count.
     */
    public static final String[] TITLES_VALUES = {Util.getString(R.string.added), Util.getString(R.string.ji_lv)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_curriculum_list_layout);
        setTitle(Util.getString(R.string.my_curriculum));

        vp = (OverScrollViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(android.R.id.tabs);
        // The adapter keeps the tab layout so that setRecordSize can retitle the second tab
        // directly.
        adapter = new MyCurriculumPagerAdapter(getFragmentManager(), tabLayout);
        vp.setAdapter(adapter);
        // Tabs are built from the adapter's getPageTitle, so they start with the plain titles.
        tabLayout.setupWithViewPager(vp);

        Util.adapterTabIndicator(tabLayout);
    }

    public void setRecordSize(int size) {
        // Must not be called before onCreate has created the adapter.
        adapter.setRecordSize(size);
    }
}
