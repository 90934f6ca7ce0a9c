package com.obtazo.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class ReFreshListView extends LoadMoreReFreshOverScrollListView {

	public ReFreshListView(Context context) {
		super(context);
	}

	public ReFreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReFreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
