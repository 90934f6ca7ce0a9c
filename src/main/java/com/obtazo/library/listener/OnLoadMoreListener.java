package com.obtazo.library.listener;

import com.obtazo.library.interfaces.LoadMoreable;

public interface OnLoadMoreListener {

    public void onLoadMore(LoadMoreable loadMoreable);
}
