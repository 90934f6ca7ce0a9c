/*
 * Shows homework as two tabs, unfinished and finished, each tab tied to a page of
 * HomeWFragmentAdapter in an OverScrollViewPager. init reads PARAM_INDEX and builds both tabs with
 * their colors and listeners before the adapter exists. It then attaches the adapter and sets the
 * starting page again. Page swipes and tab taps drive each other through a pair of listeners, and
 * fling gestures reach the base class only on the first page.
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
import com.calsavex.children.adapter.my.HomeWFragmentAdapter;
import com.obtazo.library.widget.OverScrollViewPager;

public class MyHomeWorkActivity extends ChildrenBaseActivity {
	/**
	 * Intent extra key for the starting tab: 0, or a missing extra, opens the unfinished tab, and
	 * any other value opens the finished one.
	 */
	public static String PARAM_INDEX = "PARAM_INDEX";
	private TabLayout tabLayout;
	private OverScrollViewPager viewPager;
	private HomeWFragmentAdapter adapter;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home_work);
		init();
	}

	private void init() {
		setTitle(Util.getString(R.string.my_homework));
		index = getIntent().getIntExtra(PARAM_INDEX, 0);
		tabLayout = (TabLayout) findViewById(android.R.id.tabs);
		viewPager = (OverScrollViewPager) findViewById(R.id.viewPager);

		initTabLayout();

		adapter = new HomeWFragmentAdapter(getFragmentManager());
		viewPager.setAdapter(adapter);
		// The page choice is applied again now that the adapter is attached, because the calls in
		// initTabLayout ran before any adapter was set. For example, PARAM_INDEX 3 maps to page 1.
		viewPager.setCurrentItem(index == 0 ? 0 : 1);

		initListener();
	}

	private void initTabLayout() {
		TextView tv_studying = new TextView(this);
		tv_studying.setGravity(Gravity.CENTER);
		tv_studying.setTextSize(15);
		tv_studying.getPaint().setFakeBoldText(true);
		tv_studying.setText(Util.getString(R.string.not_finish_homework));
		TextView tv_studyed = new TextView(this);
		tv_studyed.setGravity(Gravity.CENTER);
		tv_studyed.getPaint().setFakeBoldText(true);
		tv_studyed.setText(Util.getString(R.string.finished_studyed));
		tv_studyed.setTextSize(15);

		// Both labels get the typeface from Util before they are added as tabs.
		Util.setTypeFace(tv_studyed, tv_studying);

		// The tab added with true starts selected and gets the highlight color, so the opening
		// colors match what the listener would produce.
		if (index == 0) {
			tv_studying.setTextColor(0xfffc8163);
			tv_studyed.setTextColor(0xff818181);
			tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studying), true);
			tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studyed));
			viewPager.setCurrentItem(0);
		} else {
			tv_studying.setTextColor(0xff818181);
			tv_studyed.setTextColor(0xfffc8163);
			tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studying));
			tabLayout.addTab(tabLayout.newTab().setCustomView(tv_studyed), true);
			viewPager.setCurrentItem(1);
		}

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Swiping pages selects the matching tab, and tapping a tab scrolls the pager to that
		// tab's position, so the two stay in sync.
		viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			// Every tab's custom view is one of the two TextViews built above, which is why the
			// cast holds.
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

		PersonDetailActivity.setIndicator(tabLayout, 35, 35);
	}

	private void initListener() {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The base fling handling runs only on page 0; on page 1, or before viewPager is set, the
		// fling is reported as not consumed.
		if (null != viewPager && viewPager.getCurrentItem() == 0) {
			return super.onFling(e1, e2, velocityX, velocityY);
		} else {
			return false;
		}

	}
}
