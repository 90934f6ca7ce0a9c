/*
 * Adds pull-to-refresh and load-more to an over-scrolling list view. A header inflated in init is
 * measured and shifted up by its own height, so it is hidden until the view is dragged down past
 * the top. While dragging, onMotionMove flips the header arrow between the pull and release states
 * based on how far scrollY is past minus the header height. On release, onMotionUp either keeps
 * the header in view with extra top padding while the refresh listener runs, or scrolls back to
 * zero; refreshComplete later removes that padding. Separately, a scroll listener on the inner
 * recyclerView fires onLoadMore at the bottom, held off by isLoading until loadMoreComplete.
 */
package com.obtazo.library.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.library.R;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.manager.ViewDefaultSettingManager;
import com.obtazo.library.util.ViewUtil;

public class RefreshRecyclerView extends OverScrollRecyclerView implements LoadMoreRefreshable {
    /**
     * When the state of header is pull to refresh.
     */
    protected static final int PULL_TO_REFRESH = 2;
    /**
     * When the state of header is release to refresh.
     */
    protected static final int RELEASE_TO_REFRESH = 3;

    /**
     * When the state of header is refreshing.
     */
    protected static final int REFRESHING = 4;

    /**
     * The state of header.
     */
    protected int mHeaderState = PULL_TO_REFRESH;

    /**
     * The flip animation of header when switch state.
     */
    protected RotateAnimation mFlipAnimation;

    /**
     * The reverse flip animation of header when switch state.
     */
    protected RotateAnimation mReverseFlipAnimation;

    /**
     * The header view.
     */
    protected View mHeaderView;

    private ProgressBar mHeaderProgressBar;
    private ImageView mHeaderImageView;

    /**
     * The header view height.
     */
    private int mHeaderViewHeight;
    private OnRefreshListener mOnRefreshListener;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Load-more fires only while hasMore is true and isLoading is false; hasMore starts false, so
     * setHasMore(true) is needed before any load-more callback.
     */
    private boolean hasMore;
    private boolean isLoading;
    private boolean refreshable = true;

    /**
     * Calls the listener directly without entering the REFRESHING state, showing the spinner or
     * adding padding, so a later refreshComplete returns false unless a pull gesture started the
     * refresh.
     */
    public final void refresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onHeaderRefresh(this);
        }
    }

    @Override
    protected void onMotionUp(int scrollY) {
        // A zero offset means the view is already settled and needs no scroll.
        if (scrollY == 0) {
            return;
        }
        // headerRefreshing has side effects (state change and listener call), and short-circuiting
        // means it runs only for an enabled, downward pull.
        if (refreshable && scrollY < 0 && headerRefreshing()) {
            setPadding(getPaddingLeft(), getPaddingTop() + mHeaderViewHeight, getPaddingRight(), getPaddingBottom());
            // Adding the padding shifts content down by the header height, so the start is offset
            // to match: with height 100 and scrollY -150, the scroll starts at -50 and moves +50
            // to end at 0, leaving the header showing.
            mScroller.startScroll(0, scrollY + mHeaderViewHeight, 0, -(scrollY + mHeaderViewHeight), 400);
        } else {
            // Otherwise the view springs back from scrollY to 0 over 400 ms.
            mScroller.startScroll(0, scrollY, 0, -scrollY, 400);
        }
        invalidate();
    }

    public RefreshRecyclerView(Context context) {
        super(context);
        init();
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The arrow rotates about its centre, and fill-after keeps the final angle once the
        // animation ends.
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);
        // Load-more detection hooks into the inner list's scrolling.
        recyclerView.addOnScrollListener(onScrollListener);

        inflate(getContext(), R.layout.widget_refresh_header, this);
        mHeaderView = findViewById(R.id.pull_to_refresh_header_parent);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        // The header is measured before layout so its height is known for the pull threshold and
        // padding math.
        ViewUtil.measureViewHeight(mHeaderView);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        // Moving the header up by its own height hides it above the top edge until the view is
        // pulled down.
        mHeaderView.setTranslationY(-mHeaderViewHeight);
        // A non-zero global default icon replaces the icon from the header layout.
        if (ViewDefaultSettingManager.refresh_icon_res != 0) {
            mHeaderImageView.setImageResource(ViewDefaultSettingManager.refresh_icon_res);
        }
    }

    /**
     * Call when the recyclerview move.
     */
    @Override
    protected void onMotionMove() {
        if (refreshable) {
            headerPrepareToRefresh();
        }
    }

    /**
     * Prepare to refresh header, update the the state.
     */
    private void headerPrepareToRefresh() {
        if (mHeaderView == null) {
            return;
        }
        // With a header height of 100, scrollY -100 or lower means release-to-refresh, and -99
        // means pull-to-refresh. Each flip animation runs only on a state change, not on every
        // move.
        if (getScrollY() <= -mHeaderViewHeight) {
            if (mHeaderState == PULL_TO_REFRESH) {
                mHeaderImageView.startAnimation(mFlipAnimation);
                mHeaderState = RELEASE_TO_REFRESH;
            }
        } else {
            if (mHeaderState == RELEASE_TO_REFRESH) {
                mHeaderImageView.startAnimation(mReverseFlipAnimation);
                mHeaderState = PULL_TO_REFRESH;
            }
        }
    }

    /**
     * Refresh the header if needed.
     */
    private boolean headerRefreshing() {
        // Without a refresh listener, the release state never turns into a refresh, and onMotionUp
        // just scrolls back.
        if (mHeaderView != null && mHeaderState == RELEASE_TO_REFRESH && mOnRefreshListener != null) {
            mHeaderState = REFRESHING;
            mHeaderImageView.clearAnimation();
            mHeaderImageView.setVisibility(INVISIBLE);
            mHeaderProgressBar.setVisibility(VISIBLE);
            // The UI switches to the spinner before the listener is told, so the listener sees the
            // view already in the REFRESHING state.
            mOnRefreshListener.onHeaderRefresh(this);
            return true;
        }
        return false;
    }

    /**
     * Hide the header and scroll the view back up with it.
     */
    private boolean onHeaderRefreshComplete() {

        // A second call, or a call after a programmatic refresh(), returns false and leaves the
        // padding alone.
        if (mHeaderState != REFRESHING) {
            return false;
        }
        // Removes exactly the padding onMotionUp added.
        setPadding(getPaddingLeft(), getPaddingTop() - mHeaderViewHeight, getPaddingRight(), getPaddingBottom());
        mHeaderImageView.setVisibility(VISIBLE);
        mHeaderProgressBar.setVisibility(INVISIBLE);
        mHeaderState = PULL_TO_REFRESH;
        // Removing the padding shifts content up by the header height, so starting at -height
        // keeps the view still, then scrolls the header out over 400 ms.
        mScroller.startScroll(0, -mHeaderViewHeight, 0, mHeaderViewHeight, 400);
        invalidate();
        return true;
    }

    @Override
    public boolean refreshComplete() {
        return onHeaderRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener l) {
        this.mOnRefreshListener = l;
    }

    @Override
    public void setRefreshIcon(int drawable) {
        mHeaderImageView.setImageResource(drawable);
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

    @Override
    public void setRefreshable(boolean refreshable) {
        // Changes visibility only when the flag actually changes; GONE removes the header from
        // layout.
        if (this.refreshable != refreshable) {
            this.refreshable = refreshable;
            if (refreshable) {
                mHeaderView.setVisibility(View.VISIBLE);
            } else {
                mHeaderView.setVisibility(View.GONE);
            }
        }
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (hasMore && !isLoading && onLoadMoreListener != null) {
                if (isAtBottom()) {
                    // isLoading is set before the callback, so further scroll events during the
                    // load do not fire again until loadMoreComplete clears it.
                    isLoading = true;
                    onLoadMoreListener.onLoadMore(RefreshRecyclerView.this);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };
}
