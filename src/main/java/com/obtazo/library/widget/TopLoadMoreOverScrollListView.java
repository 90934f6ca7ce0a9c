package com.obtazo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.util.DipUtil;

/**
 * 滚动到顶部时加载更多(更早的数据)的列表，如聊天记录
 */
public class TopLoadMoreOverScrollListView extends OverScrollListView implements LoadMoreable {

	private LinearLayout loadMoreLay;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean hasMore = true;
	private boolean isLoading;

	public TopLoadMoreOverScrollListView(Context context) {
		super(context);
		initHeader();
	}

	public TopLoadMoreOverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public TopLoadMoreOverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	private void initHeader() {
		// 列表不跳过GONE的头部，所以隐藏的是容器里的加载条
		LinearLayout headerLay = new LinearLayout(getContext());
		headerLay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		loadMoreLay = new LinearLayout(getContext());
		loadMoreLay.setGravity(Gravity.CENTER);
		int padding = DipUtil.getIntDip(8);
		loadMoreLay.setPadding(0, padding, 0, padding);
		int size = DipUtil.getIntDip(20);
		loadMoreLay.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(size, size));
		loadMoreLay.setVisibility(GONE);
		headerLay.addView(loadMoreLay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(headerLay);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (hasMore && !isLoading && onLoadMoreListener != null && firstVisibleItem == 0
				&& getAbsAdapter() != null && !getAbsAdapter().isEmpty()) {
			isLoading = true;
			if (loadMoreLay != null) {
				loadMoreLay.setVisibility(VISIBLE);
			}
			onLoadMoreListener.onLoadMore(this);
		}
	}

	public boolean isHasMore() {
		return hasMore;
	}

	@Override
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	@Override
	public void loadMoreComplete() {
		isLoading = false;
		loadMoreLay.setVisibility(GONE);
	}

	@Override
	public void setHasMore(boolean has) {
		this.hasMore = has;
	}
}
