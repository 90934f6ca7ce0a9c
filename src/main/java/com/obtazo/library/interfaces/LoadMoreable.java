package com.obtazo.library.interfaces;

import com.obtazo.library.listener.OnLoadMoreListener;

/**
 * 可加载更多的控件
 */
public interface LoadMoreable extends AdapterViewInterface {

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener);

    public void loadMoreComplete();

    public void setHasMore(boolean hasMore);
}
