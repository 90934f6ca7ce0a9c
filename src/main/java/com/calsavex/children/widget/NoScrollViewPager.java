/*
 * A ViewPager whose swipe paging can be switched off with setEnableScroll, which defaults to true.
 */
package com.calsavex.children.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {



    private boolean enableScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll){
        this.enableScroll = enableScroll;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enableScroll){
            return super.onTouchEvent(ev);
        }
        // When disabled, the event is not consumed, so a swipe never moves to another page.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enableScroll){
            return super.onInterceptTouchEvent(ev);
        }
        // When disabled, touches are never intercepted, so child views still receive them.
        return false;
    }
}
