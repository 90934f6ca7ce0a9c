package com.obtazo.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.util.DipUtil;

/**
 * 下拉刷新、滚动到底部加载更多的GridView。
 * GridView没有头部，下拉超过一定距离松手即刷新，刷新中在顶部显示加载圈。
 */
public class ReFreshGridView extends OverScrollGridView implements LoadMoreRefreshable {

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean refreshable = true;
	private boolean refreshing;
	private boolean hasMore;
	private boolean isLoading;
	/** 触发刷新的下拉距离 */
	private final int refreshDistance;

	public ReFreshGridView(Context context) {
		super(context);
		refreshDistance = DipUtil.getIntDip(60);
	}

	public ReFreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshDistance = DipUtil.getIntDip(60);
	}

	public ReFreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshDistance = DipUtil.getIntDip(60);
	}

	public GridView getGridView() {
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (progressBar != null && progressBar.isStart()) {
			progressBar.draw(canvas, 0, getScrollY());
			invalidate();
		}
	}

	@Override
	protected void onMotionUp(int startY) {
		if (refreshable && !refreshing && startY <= -refreshDistance && onRefreshListener != null) {
			refreshing = true;
			showProgress();
			onRefreshListener.onHeaderRefresh(this);
		}
		super.onMotionUp(startY);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (hasMore && !isLoading && onLoadMoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			isLoading = true;
			onLoadMoreListener.onLoadMore(this);
		}
	}

	@Override
	public boolean refreshComplete() {
		if (!refreshing) {
			return false;
		}
		refreshing = false;
		hideProgress();
		return true;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener l) {
		this.onRefreshListener = l;
	}

	/**
	 * 没有刷新头，不需要图标
	 */
	@Override
	public void setRefreshIcon(int res) {
	}

	@Override
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	@Override
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	@Override
	public void loadMoreComplete() {
		isLoading = false;
	}

	@Override
	public void setHasMore(boolean has) {
		this.hasMore = has;
	}
}
