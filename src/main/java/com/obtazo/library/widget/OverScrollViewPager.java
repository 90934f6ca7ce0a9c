package com.obtazo.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 两端可拉伸(系统边缘效果)的ViewPager
 */
public class OverScrollViewPager extends ViewPager {

	public OverScrollViewPager(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public OverScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
}
