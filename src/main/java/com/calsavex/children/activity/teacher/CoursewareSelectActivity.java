/*
 * Lets a teacher pick courseware from tabbed list pages backed by CoursewareSelectPagerAdapter.
 * The title-bar right button toggles a category filter panel. The left back button's visibility
 * records whether the panel is open. A chosen filter pushes its age, time and subject ids to every
 * page fragment, and dismissing the panel restores the closed state.
 */
package com.calsavex.children.activity.teacher;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.Fragment.CoursewareSelectListFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.CoursewareSelectPagerAdapter;
import com.calsavex.children.view.CoursewareSelectCategoryView;
import com.obtazo.library.widget.OverScrollViewPager;

public class CoursewareSelectActivity extends ChildrenBaseActivity implements CoursewareSelectCategoryView.OnCwCategoryItemSelectedListener {
    private ImageView btn_title_left;
    private TextView btn_title_right;

    private TabLayout mTabLayout;
    private OverScrollViewPager mViewPager;
    private CoursewareSelectPagerAdapter mAdapter;
    private CoursewareSelectCategoryView courseware_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_course_select_activity);

        init();
        initListener();

        setTitle(Util.getString(R.string.choose_courser));
        setBtnTitleRightText(Util.getString(R.string.screening));

        mAdapter = new CoursewareSelectPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current page alive while swiping between tabs.
        mViewPager.setOffscreenPageLimit(1);
        // The tabs take their titles and count from the pager's adapter, so the adapter must be
        // set first.
        mTabLayout.setupWithViewPager(mViewPager);

        Util.adapterTabIndicator(mTabLayout);
    }

    private void init() {
        btn_title_right = findViewById(R.id.btn_title_right);
        btn_title_right.setTextColor(Color.parseColor("#fc8163"));
        btn_title_left = findViewById(R.id.btn_title_left);
        mTabLayout = findViewById(android.R.id.tabs);
        mViewPager = findViewById(R.id.view_pager);
        courseware_view = findViewById(R.id.courseware_view);
    }

    private void initListener() {
        courseware_view.setCwCategoryItemSelectedListener(this);
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);

        // A visible back button means the panel is closed. The branch opens it, relabels the
        // button as cancel and hides back, and the else branch reverses all three.
        if (btn_title_left.getVisibility() == View.VISIBLE) {
            courseware_view.setVisibility(View.VISIBLE);
            btn_title_right.setText(Util.getString(R.string.cancel));
            btn_title_left.setVisibility(View.GONE);
        } else {
            courseware_view.setVisibility(View.GONE);
            btn_title_right.setText(Util.getString(R.string.screening));
            btn_title_left.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 课件分类刷新
     */
    @Override
    public void onCategoryItemSelected(String ageId, String timeId, String subjectId) {
        // Every page gets the same filter. Each item is cast to CoursewareSelectListFragment, so
        // every page the adapter returns must be that type, and null items are skipped.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            CoursewareSelectListFragment item = (CoursewareSelectListFragment) mAdapter.getItem(i);

            if (item != null)
                item.setCategoryFilter(ageId, timeId, subjectId);
        }
    }

    @Override
    public void onDismiss() {
        courseware_view.setVisibility(View.GONE);
        btn_title_right.setText(Util.getString(R.string.screening));
        btn_title_left.setVisibility(View.VISIBLE);
    }
}
