package com.obtazo.library.interfaces;

/**
 * 既可下拉刷新又可加载更多的控件
 */
public interface LoadMoreRefreshable extends Refreshable, LoadMoreable {

}
