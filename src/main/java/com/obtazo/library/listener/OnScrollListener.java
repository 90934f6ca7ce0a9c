package com.obtazo.library.listener;

import android.view.View;

/**
 * OverScrollScrollView/OverScrollHorizontalScrollView的滚动监听
 */
public interface OnScrollListener {

    public void onScroll(View v, int l, int t, int oldl, int oldt);
}
