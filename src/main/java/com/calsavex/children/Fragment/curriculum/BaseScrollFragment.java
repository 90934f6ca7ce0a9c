/*
 * Base for scrollable tab fragments: recoverToTop does nothing and getScrollableView returns null
 * unless a subclass overrides them.
 */
package com.calsavex.children.Fragment.curriculum;

import android.view.View;

import com.calsavex.children.utils.ScrollableHelper;
import com.obtazo.library.abs.AbsFragment;

public abstract class BaseScrollFragment extends AbsFragment implements ScrollableHelper.ScrollableContainer {

    public void recoverToTop() {

    }

    @Override
    public View getScrollableView() {
        return null;
    }
}
