/*
 * Shows the user's training list as a tab strip tied to an OverScrollViewPager whose pages come
 * from MyExercisingAdapter. onCreate inflates the layout, and init then reads PARAM_INDEX, builds
 * the tab label, and attaches the adapter, in that order. Two listeners keep the tab and the pager
 * in step, and the tab label is recolored on select and unselect. A back press is passed to each
 * fragment the adapter returns before the activity itself handles it.
 */
package com.calsavex.children.activity.my;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.my.MyExercisingAdapter;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.widget.OverScrollViewPager;

public class MyExercisingListActivity extends ChildrenBaseActivity {

    /**
     * Intent extra key for the starting tab. When the extra is missing, the value is 0, which
     * selects the tab and page 0; any other value leaves the tab unselected and asks for page 1.
     */
    public static String PARAM_INDEX = "PARAM_INDEX";
    private TabLayout tabLayout;
    private OverScrollViewPager viewPager;
    private MyExercisingAdapter adapter;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exercising);
        init();
    }

    private void init() {
        setTitle(Util.getString(R.string.my_train));
        index = getIntent().getIntExtra(PARAM_INDEX, 0);
        tabLayout = (TabLayout) findViewById(android.R.id.tabs);
        viewPager = (OverScrollViewPager) findViewById(R.id.viewPager);

        initTabLayout();

        adapter = new MyExercisingAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);

        initListener();
    }

    private void initTabLayout() {
        TextView tv_studying = new TextView(this);
        tv_studying.setGravity(Gravity.CENTER);
        tv_studying.setTextSize(15);
        tv_studying.getPaint().setFakeBoldText(true);
        tv_studying.setText(Util.getString(R.string.train_ing));

        // The label color is set to match the selection state here, because the tab listener only
        // recolors labels on later selection changes.
        if (index == 0) {
            tv_studying.setTextColor(0xfffc8163);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studying), true);
            viewPager.setCurrentItem(0);
        } else {
            tv_studying.setTextColor(0xff818181);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studying));
            viewPager.setCurrentItem(1);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Swiping pages selects the matching tab, and the tab listener below moves the pager when
        // a tab is tapped, so each side follows the other.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The cast holds because the only tab added gets a TextView as its custom view.
            // Selected labels take 0xfffc8163 and unselected ones take 0xff818181.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) (tab.getCustomView())).setTextColor(0xfffc8163);
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) (tab.getCustomView())).setTextColor(0xff818181);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        PersonDetailActivity.setIndicator(tabLayout, 37, 37);
    }

    private void initListener() {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The base class handles the fling only while the pager is on page 0; on any other page,
        // and before viewPager is set, the fling is reported as not consumed.
        if (null != viewPager && viewPager.getCurrentItem() == 0) {
            return super.onFling(e1, e2, velocityX, velocityY);
        } else {
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // Each fragment from getItem gets its own onBackPressed before the activity's own back
        // handling runs, and null entries are skipped.
        if (null != adapter) {
            for (int i = 0; i < adapter.getCount(); i++) {
                AbsFragment f = adapter.getItem(i);
                if (f != null) {
                    f.onBackPressed();
                }
            }
        }
        super.onBackPressed();
    }
}
