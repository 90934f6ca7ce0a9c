package com.obtazo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.manager.ViewDefaultSettingManager;
import com.obtazo.library.util.DipUtil;

/**
 * 下拉刷新并在滚动到底部时自动加载更多的ListView，底部显示加载中/没有更多
 */
public class LoadMoreReFreshOverScrollListView extends ReFreshOverScrollListView implements LoadMoreRefreshable {

	private LinearLayout footerLay;
	/** {@link #addViewAboveFooter(View)}加入的View放在这里 */
	private LinearLayout aboveFooterLay;
	private LinearLayout loadMoreLay;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;

	private OnLoadMoreListener onLoadMoreListener;
	private boolean hasMore;
	private boolean isLoading;

	public LoadMoreReFreshOverScrollListView(Context context) {
		super(context);
		initFooter();
	}

	public LoadMoreReFreshOverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
	}

	public LoadMoreReFreshOverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter();
	}

	private void initFooter() {
		Context context = getContext();
		footerLay = new LinearLayout(context);
		footerLay.setOrientation(LinearLayout.VERTICAL);
		footerLay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		aboveFooterLay = new LinearLayout(context);
		aboveFooterLay.setOrientation(LinearLayout.VERTICAL);
		footerLay.addView(aboveFooterLay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		loadMoreLay = new LinearLayout(context);
		loadMoreLay.setOrientation(LinearLayout.HORIZONTAL);
		loadMoreLay.setGravity(Gravity.CENTER);
		loadMoreLay.setMinimumHeight(DipUtil.getIntDip(45));
		int size = DipUtil.getIntDip(16);
		loadMoreProgress = new ProgressBar(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = DipUtil.getIntDip(8);
		loadMoreLay.addView(loadMoreProgress, lp);
		loadMoreText = new TextView(context);
		loadMoreText.setTextColor(ViewDefaultSettingManager.loadmore_text_color);
		loadMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewDefaultSettingManager.loadmore_text_size);
		loadMoreLay.addView(loadMoreText);
		footerLay.addView(loadMoreLay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		addFooterView(footerLay);
		updateFooter();
	}

	/**
	 * 在加载更多提示的上方加入View
	 */
	public void addViewAboveFooter(View view) {
		aboveFooterLay.addView(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		updateFooter();
	}

	private boolean isListEmpty() {
		return getAbsAdapter() != null ? getAbsAdapter().isEmpty() : getAdapter() == null || getAdapter().getCount() <= getHeaderViewsCount() + getFooterViewsCount();
	}

	/**
	 * 有更多时显示加载中，没有更多且列表有数据时显示没有更多，否则不显示
	 */
	private void updateFooter() {
		if (loadMoreLay == null) {
			return;
		}
		if (hasMore) {
			loadMoreLay.setVisibility(VISIBLE);
			loadMoreProgress.setVisibility(VISIBLE);
			loadMoreText.setText("正在加载…");
		} else if (!isListEmpty() && ViewDefaultSettingManager.loadmore_text_nomore != null) {
			loadMoreLay.setVisibility(VISIBLE);
			loadMoreProgress.setVisibility(GONE);
			loadMoreText.setText(ViewDefaultSettingManager.loadmore_text_nomore);
		} else {
			loadMoreLay.setVisibility(GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (hasMore && !isLoading && onLoadMoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && !isListEmpty()) {
			isLoading = true;
			onLoadMoreListener.onLoadMore(this);
		}
	}

	@Override
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	@Override
	public void loadMoreComplete() {
		isLoading = false;
		updateFooter();
	}

	@Override
	public void setHasMore(boolean has) {
		this.hasMore = has;
		updateFooter();
	}
}
