package com.obtazo.library.abs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：根布局由getRootView(Context)或getViewId()提供，创建后依次调用init()、initListeners()，
 * 根布局只创建一次，重新显示时复用
 */
public class AbsFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = getRootView(inflater.getContext());
            if (rootView == null && getViewId() != 0) {
                rootView = inflater.inflate(getViewId(), container, false);
            }
            if (rootView != null) {
                init();
                initListeners();
            }
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /** 布局id */
    protected int getViewId() {
        return 0;
    }

    /** 代码创建的根布局，返回null时使用getViewId() */
    protected View getRootView(Context context) {
        return null;
    }

    protected void init() {
    }

    protected void initListeners() {
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    /** 在ViewPager中被选中时调用 */
    public void onSelect() {
    }

    /** 在ViewPager中取消选中时调用 */
    public void onUnselect() {
    }

    /**
     * 返回键
     *
     * @return true表示已处理
     */
    public boolean onBackPressed() {
        return false;
    }
}
