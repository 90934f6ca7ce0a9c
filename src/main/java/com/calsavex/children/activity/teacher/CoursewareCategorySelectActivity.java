/*
 * Runs a two-step courseware picker: a pager shows a category page and then a courseware list
 * page, and each choice arrives as a broadcast caught by the receiver registered here. A category
 * broadcast stores the chosen category and moves the pager forward one page. Selecting the list
 * page refreshes it with that category's uid and parentId. A courseware broadcast, once a category
 * is also held, returns both models with RESULT_OK and finishes. The receiver is registered at the
 * end of onCreate and unregistered in finish, and Back steps to the previous page before leaving
 * the screen.
 */
package com.calsavex.children.activity.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.Fragment.CoursewareCategory2Fragment;
import com.calsavex.children.Fragment.CoursewareListFragment;
import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.model.CoursewareCategory2Model;
import com.calsavex.children.model.CoursewareDetailModel;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.widget.OverScrollViewPager;

@Deprecated
public class CoursewareCategorySelectActivity extends ChildrenBaseActivity {
    /**
     * Array order is page order for the adapter: index 0 is the category page and index 1 is the
     * list page. The category broadcast moves forward by one, so it relies on this order.
     */
    @SuppressWarnings("unchecked")
    public static final Class<? extends AbsFragment>[] COURSEWARE_CATEGORYS = new Class[]{
        CoursewareCategory2Fragment.class,
       CoursewareListFragment.class
    };

    /**
     * The same keys are read from the incoming broadcasts and written to the result intent, so
     * callers read the result with these names.
     */
    public static final String COURSEWARE_CATEGORY2 = "courseware_category2";
    public static final String COURSEWARE_ITEM = "courseware_item";

    /**
     * Both action names are built from the fully qualified class name, and the receiver filter
     * matches on exactly these strings.
     */
    public static final String ACTION_CATEGORY2_SELECTED = CoursewareCategorySelectActivity.class.getName() + "_ACTION_CATEGORY2_SELECTED";
    public static final String ACTION_COURSEWARE_SELECTED = CoursewareCategorySelectActivity.class.getName() + "_ACTION_COURSEWARE_SELECTED";

    private CoursewareCategoryPagerAdapter coursewareCategoryPagerAdapter;

    private OverScrollViewPager vpCoursewareCategory;

    /**
     * Set only by the category broadcast and kept across page changes. It must be non-null before
     * a courseware choice can produce a result.
     */
    private CoursewareCategory2Model category2Model;

    private CoursewareDetailModel categoryDetailModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseware_category_select);

        vpCoursewareCategory = findViewById(R.id.vp_courseware_category);
        coursewareCategoryPagerAdapter = new CoursewareCategoryPagerAdapter(getFragmentManager(), COURSEWARE_CATEGORYS);
        vpCoursewareCategory.setAdapter(coursewareCategoryPagerAdapter);
        // The page listener is attached afterwards, so the first page's title has to be set here.
        setTitle(coursewareCategoryPagerAdapter.getPageTitle(vpCoursewareCategory.getCurrentItem()));

        vpCoursewareCategory.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTitle(coursewareCategoryPagerAdapter.getPageTitle(position));

                AbsFragment absFragment = coursewareCategoryPagerAdapter.getItem(position);

                // Page selection is the only point where the list page is refreshed with the
                // stored category.
                refreshCategoryDate(absFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Registered last because the receiver uses vpCoursewareCategory, which is only assigned
        // above.
        registerCategoryReceiver();
    }

    private void registerCategoryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CATEGORY2_SELECTED);
        intentFilter.addAction(ACTION_COURSEWARE_SELECTED);

        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it. Older versions get the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ACTION_CATEGORY2_SELECTED, intent.getAction())) {
                // The model is stored before the page moves, so onPageSelected can read it. For
                // example, from page 0 the pager moves to 1, which fires onPageSelected(1) and
                // refreshes the list.
                category2Model = (CoursewareCategory2Model) intent.getSerializableExtra(COURSEWARE_CATEGORY2);
                vpCoursewareCategory.setCurrentItem(vpCoursewareCategory.getCurrentItem() + 1);

            } else if (TextUtils.equals(ACTION_COURSEWARE_SELECTED, intent.getAction())) {
                categoryDetailModel = (CoursewareDetailModel) intent.getSerializableExtra(COURSEWARE_ITEM);

                // A courseware choice without a stored category only saves the model and leaves
                // the screen open.
                if (category2Model != null && categoryDetailModel != null) {
                    Intent data = new Intent();
                    data.putExtra(COURSEWARE_CATEGORY2, category2Model);
                    data.putExtra(COURSEWARE_ITEM, categoryDetailModel);
                    CoursewareCategorySelectActivity.this.setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    };

    /**
     * Only the list fragment is refreshed, and only when a category has been chosen. Other pages
     * are left alone.
     */
    private void refreshCategoryDate(AbsFragment absFragment) {
        if (absFragment instanceof CoursewareListFragment) {
            if (category2Model != null) {
                CoursewareListFragment coursewareListFragment = (CoursewareListFragment) absFragment;
                coursewareListFragment.refreshData(category2Model.uid, category2Model.parentId);
            }
        }
    }

    @Override
    public void finish() {
        // finish can run more than once, for example through Back and through a result.
        // unregisterReceiver then throws IllegalArgumentException for an already removed receiver,
        // so the exception is swallowed.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        super.finish();
    }

    @Override
    public void onBackPressed(View v) {
        // Example: on page 1 the position is 0, so the pager returns to the category page. On page
        // 0 the position is -1, so the normal back handling closes the screen.
        int position = vpCoursewareCategory.getCurrentItem() - 1;

        if (position >= 0) {
            vpCoursewareCategory.setCurrentItem(vpCoursewareCategory.getCurrentItem() - 1);
        } else {
            super.onBackPressed(v);
        }
    }
}
