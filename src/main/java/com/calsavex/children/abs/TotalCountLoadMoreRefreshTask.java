/*
 * Abstract load-more/refresh task that leaves both completion callbacks empty and returns null as
 * its API method name, so a concrete subclass must override whatever it needs and implement
 * onLoadTotalCount. Each constructor forwards a view callback or context, the request and an
 * optional listener to the parent unchanged.
 */
package com.calsavex.children.abs;

import android.content.Context;

import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

public abstract class TotalCountLoadMoreRefreshTask<T> extends LoadMoreRefreshTask {

	public TotalCountLoadMoreRefreshTask(LoadMoreRefreshable viewCallback,
			LoadMoreRequest request, OnTaskCompleteListener listener) {
		super(viewCallback, request, listener);
	}

	public TotalCountLoadMoreRefreshTask(LoadMoreRefreshable viewCallback,
			LoadMoreRequest request) {
		super(viewCallback, request);
	}

	public TotalCountLoadMoreRefreshTask(Context context,
			LoadMoreRequest request,
			OnTaskCompleteListener listener) {
		super(context, request, listener);
	}

	public TotalCountLoadMoreRefreshTask(Context context, LoadMoreRequest request) {
		super(context, request);
	}
	
	@Override
	public void onTaskLoadMoreComplete(Object result) {
	}
	
	@Override
	public void onTaskComplete(Object result) {
	}

	@Override
	protected String getApiMethodName() {
		return null;
	}
	
	/**
	 * Subclasses implement this to receive a total item count; nothing in this class calls it.
	 */
	protected abstract void onLoadTotalCount(int totalCount);

}
