package com.obtazo.library.widget.nestedscroll;

import android.view.View;

/**
 * 让可滚动控件参与嵌套滑动(如放在CoordinatorLayout中)
 */
public final class NestedScrollHelper {

    public static void register(View view) {
        view.setNestedScrollingEnabled(true);
    }
}
