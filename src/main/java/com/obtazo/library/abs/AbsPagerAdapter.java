package com.obtazo.library.abs;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

/**
 * ViewPager适配器基类，instantiateItem返回页面View本身
 */
public abstract class AbsPagerAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** 实际页数（循环滚动时getCount()大于实际页数），用于指示点 */
    public int getRealCount() {
        return getCount();
    }
}
