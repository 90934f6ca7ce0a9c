/*
 * Adds paging to ReFreshListTask. A header refresh resets the request's start offset to 0, and a
 * load-more sets it to the adapter's current size. A first page decides hasMore by whether a full
 * page of count items arrived. Appended pages go into the adapter and keep hasMore while
 * non-empty. The task registers itself as the load-more listener when the list view's listeners
 * are set up.
 */
package com.calsavex.children.abs;

import android.content.Context;

import com.obtazo.library.abs.AbsModel;
import com.obtazo.library.interfaces.AdapterViewInterface;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

public abstract class LoadMoreRefreshTask<T extends AbsModel> extends
		ReFreshListTask<T> implements OnLoadMoreListener,
		OnTaskCompleteListener<ArrayList<T>> {

	private LoadMoreRefreshable listView;

	public LoadMoreRefreshTask(Context context, LoadMoreRequest request) {
		super(context, request);
	}

	public LoadMoreRefreshTask(Context context, LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<T>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public LoadMoreRefreshTask(LoadMoreRefreshable listView,
			LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<T>> onTaskCompleteListener) {
		super(listView, request, onTaskCompleteListener);
	}

	public LoadMoreRefreshTask(LoadMoreRefreshable listView,
			LoadMoreRequest request) {
		super(listView, request);
	}

	@Override
	protected void initListViewListeners(AdapterViewInterface adapterView) {
		super.initListViewListeners(adapterView);
		// The adapter view must be a LoadMoreRefreshable, otherwise this cast throws.
		listView = (LoadMoreRefreshable) adapterView;
		listView.setOnLoadMoreListener(this);
	}

	@Override
	public void onHeaderRefresh(Refreshable refreshable) {
		((LoadMoreRequest) request).start = 0;
		start();
	}

	@Override
	public void onLoadMore(LoadMoreable loadMoreable) {
		int size = 0;
		if (loadMoreable != null)
			size = loadMoreable.getAbsAdapter().getSize();
		((LoadMoreRequest) request).start = size;
		// An empty list loads as a fresh first page; otherwise start(true) appends. For example,
		// 40 items gives start=40 and start(true).
		if (size == 0)
			start();
		else
			start(true);
	}

	@Override
	protected void onTaskFinish() {
		// Ends the footer's loading state before the base finish logic runs.
		if (listView != null)
			listView.loadMoreComplete();
		super.onTaskFinish();
	}

	@Override
	public void onTaskComplete(ArrayList<T> list) {
		super.onTaskComplete(list);
		int size = list.size();
		// With count 20, a page of 20 items means more may exist, while a page of 15 ends paging.
		listView.setHasMore(size >= ((LoadMoreRequest) request).count);
	}

	@Override
	public void onTaskLoadMoreComplete(ArrayList<T> list) {
		listView.getAbsAdapter().addAll(list);
		onTaskFinish();
		// Any non-empty appended page keeps load-more enabled; an empty one stops it.
		listView.setHasMore(list.size() > 0);
	}
}
