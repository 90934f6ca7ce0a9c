package com.obtazo.library.interfaces;

import com.obtazo.library.listener.OnRefreshListener;

/**
 * 可下拉刷新的控件
 */
public interface Refreshable extends AdapterViewInterface {

    public boolean refreshComplete();

    public void setOnRefreshListener(OnRefreshListener onRefreshListener);

    public void setRefreshIcon(int resId);

    public void setRefreshable(boolean refreshable);
}
