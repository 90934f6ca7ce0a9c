package com.calsavex.children.abs;

import android.content.Context;

import com.obtazo.library.interfaces.AdapterViewInterface;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

/**
 * 下拉刷新列表任务：下拉时重新请求，请求结束时结束刷新状态
 */
public abstract class ReFreshListTask<T> extends ListTask<T> implements OnRefreshListener {

	/** 绑定的可刷新控件，可为null */
	protected Refreshable refreshable;

	public ReFreshListTask(Context context, BaseRequest request) {
		super(context, request);
	}

	public ReFreshListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<T>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public ReFreshListTask(Refreshable refreshable, BaseRequest request) {
		super(refreshable, request);
	}

	public ReFreshListTask(Refreshable refreshable, BaseRequest request, OnTaskCompleteListener<ArrayList<T>> onTaskCompleteListener) {
		super(refreshable, request, onTaskCompleteListener);
	}

	@Override
	protected void initListViewListeners(AdapterViewInterface adapterView) {
		super.initListViewListeners(adapterView);
		if (adapterView instanceof Refreshable) {
			refreshable = (Refreshable) adapterView;
			refreshable.setOnRefreshListener(this);
		}
	}

	@Override
	public void onHeaderRefresh(Refreshable refreshable) {
		start();
	}

	@Override
	protected void onTaskFinish() {
		if (refreshable != null) {
			refreshable.refreshComplete();
		}
		super.onTaskFinish();
	}
}
