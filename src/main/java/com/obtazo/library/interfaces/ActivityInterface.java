package com.obtazo.library.interfaces;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 由AbsActivity实现，供AbsActivityManager/AbsActivityCompat统一管理Activity
 */
public interface ActivityInterface {

    public Activity getActivity();

    public Window getWindow();

    public ViewGroup getDecorView();

    public void finish();

    public void setHasFinishAnimation(boolean hasFinishAnimation);

    public boolean hasFinishAnimation();
}
