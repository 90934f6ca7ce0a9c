package com.obtazo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obtazo.library.R;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.manager.ViewDefaultSettingManager;
import com.obtazo.library.util.ViewUtil;

/**
 * 可下拉刷新的OverScrollListView：顶部拉伸时拉出刷新头，超过刷新头高度松手后回调{@link OnRefreshListener}，
 * 刷新结束调用{@link #refreshComplete()}收起
 */
public class ReFreshOverScrollListView extends OverScrollListView implements Refreshable {

	/** 下拉中 */
	protected static final int PULL_TO_REFRESH = 2;
	/** 松手即刷新 */
	protected static final int RELEASE_TO_REFRESH = 3;
	/** 刷新中 */
	protected static final int REFRESHING = 4;

	protected int mHeaderState = PULL_TO_REFRESH;
	protected RotateAnimation mFlipAnimation;
	protected RotateAnimation mReverseFlipAnimation;

	/** 刷新头的容器，高度随下拉变化 */
	private FrameLayout mHeaderLay;
	protected View mHeaderView;
	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	private int mHeaderViewHeight;

	private OnRefreshListener mOnRefreshListener;
	private boolean refreshable = true;

	public ReFreshOverScrollListView(Context context) {
		super(context);
		initHeader();
	}

	public ReFreshOverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public ReFreshOverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	private void initHeader() {
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mHeaderLay = new FrameLayout(getContext());
		mHeaderLay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		inflate(getContext(), R.layout.widget_refresh_header, mHeaderLay);
		// 刷新头贴着容器底部，随容器变高逐渐露出
		mHeaderView = mHeaderLay.getChildAt(0);
		mHeaderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderProgressBar.setVisibility(INVISIBLE);
		ViewUtil.measureViewHeight(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		if (ViewDefaultSettingManager.refresh_icon_res != 0) {
			mHeaderImageView.setImageResource(ViewDefaultSettingManager.refresh_icon_res);
		}
		addHeaderView(mHeaderLay);
	}

	/**
	 * 顶部拉伸时改变刷新头高度代替滚动
	 */
	@Override
	protected boolean setHeaderHeight(int headerHeight) {
		if (mHeaderLay == null || !refreshable) {
			return false;
		}
		int height = headerHeight + (mHeaderState == REFRESHING ? mHeaderViewHeight : 0);
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderLay.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderLay.setLayoutParams(lp);
		}
		return true;
	}

	@Override
	protected void onMotionMove() {
		if (!refreshable || mHeaderState == REFRESHING) {
			return;
		}
		if (-scrollY >= mHeaderViewHeight) {
			if (mHeaderState == PULL_TO_REFRESH) {
				mHeaderImageView.startAnimation(mFlipAnimation);
				mHeaderState = RELEASE_TO_REFRESH;
			}
		} else if (mHeaderState == RELEASE_TO_REFRESH) {
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	@Override
	protected void onMotionUp(int scrollY) {
		if (scrollY == 0) {
			return;
		}
		if (refreshable && scrollY < 0 && mHeaderState == RELEASE_TO_REFRESH && mOnRefreshListener != null) {
			// 刷新头保持完全显示，只回弹多拉出的部分
			setRefreshingState();
			this.scrollY = scrollY + mHeaderViewHeight;
			mScroller.startScroll(0, scrollY + mHeaderViewHeight, 0, -(scrollY + mHeaderViewHeight), 400);
			invalidate();
			mOnRefreshListener.onHeaderRefresh(this);
		} else {
			if (mHeaderState == RELEASE_TO_REFRESH) {
				mHeaderImageView.startAnimation(mReverseFlipAnimation);
				mHeaderState = PULL_TO_REFRESH;
			}
			super.onMotionUp(scrollY);
		}
	}

	private void setRefreshingState() {
		mHeaderState = REFRESHING;
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(INVISIBLE);
		mHeaderProgressBar.setVisibility(VISIBLE);
	}

	/**
	 * 显示刷新头并回调刷新
	 */
	public void refresh() {
		if (mOnRefreshListener == null) {
			return;
		}
		if (refreshable && mHeaderState != REFRESHING) {
			setRefreshingState();
			setHeaderHeight((int) -scrollY);
			setSelection(0);
		}
		mOnRefreshListener.onHeaderRefresh(this);
	}

	@Override
	public boolean refreshComplete() {
		if (mHeaderState != REFRESHING) {
			return false;
		}
		mHeaderImageView.setVisibility(VISIBLE);
		mHeaderProgressBar.setVisibility(INVISIBLE);
		mHeaderState = PULL_TO_REFRESH;
		// 刷新头从完全显示收起
		scrollY = scrollY - mHeaderViewHeight;
		mScroller.startScroll(0, (int) scrollY, 0, (int) -scrollY, 400);
		invalidate();
		return true;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener l) {
		this.mOnRefreshListener = l;
	}

	@Override
	public void setRefreshIcon(int res) {
		mHeaderImageView.setImageResource(res);
	}

	@Override
	public void setRefreshable(boolean refreshable) {
		if (this.refreshable != refreshable) {
			if (!refreshable) {
				// 立即收起刷新头
				mScroller.abortAnimation();
				scrollY = 0;
				mHeaderImageView.clearAnimation();
				mHeaderImageView.setVisibility(VISIBLE);
				mHeaderProgressBar.setVisibility(INVISIBLE);
				mHeaderState = PULL_TO_REFRESH;
				setHeaderHeight(0);
			}
			this.refreshable = refreshable;
		}
	}
}
