/*
 * Makes a ScrollView bounce elastically past its top and bottom edges by driving its own offset
 * instead of the built-in overscroll. Touches go through a GestureDetector: onScroll adds drag
 * distance to the scrollY field, damped by SPEED past an edge, and applies it through
 * onOverScrolled. onFling starts the private OverScroller, and computeScroll copies its position
 * into scrollY each frame. When the finger lifts, or an animation ends while untouched, scrollBack
 * animates back inside the content range. The view also forwards events to added touch listeners,
 * reports scroll changes and draws an optional progress bar.
 */
package com.obtazo.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.interfaces.ScrollableView;
import com.obtazo.library.listener.OnScrollListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.nestedscroll.NestedScrollHelper;
import com.obtazo.library.widget.progress.MyProgressBar;

import java.util.HashSet;
import java.util.Set;

public final class OverScrollScrollView extends ScrollView implements GestureDetector.OnGestureListener, ListSaveInstanceStateInterface, ScrollableView {
    /**
     * Y of the last ACTION_DOWN, used to measure how far a drag has moved before the parent is
     * told not to intercept.
     */
    private float down_y;
    private Set<OnTouchListener> onTouchListeners;
    private OverScroller mScroller;
    /**
     * Damping divisor for drags past an edge: a 30 px drag there moves the content only 10 px.
     */
    private static final short SPEED = 3;
    /**
     * Offset actually applied to the content; it may go below 0 or above the scroll range while
     * overscrolled, which getScrollY alone does not track here.
     */
    private float scrollY;
    /**
     * True from ACTION_DOWN to UP or CANCEL; computeScroll starts no bounce while it is set.
     */
    private boolean isTouching;
    private GestureDetector gestureDetector;
    private OnScrollListener onScrollListener;
    protected MyProgressBar progressBar;
    /**
     * Makes sure the parent is asked not to intercept only once per gesture; cleared on UP or
     * CANCEL.
     */
    private boolean requestDisallowInterceptTouchEvent;

    public OverScrollScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OverScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverScrollScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setFadingEdgeLength(0);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Replaces the scroller that ScrollView uses; computeScroll below polls only this one.
        NestedScrollHelper.register(this);
        gestureDetector = new GestureDetector(getContext(), this);
        /**
         * 覆盖scrollview自带的OverScroller，处理回弹
         */
        mScroller = new OverScroller(getContext());
    }

    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Drags are applied in onScroll, so touch deltas are dropped here without calling super.
        if (isTouchEvent) {
            // 触摸引起的滚动由手势处理
            return true;
        }
        // Non-touch overscroll is capped at a third of the view height, 300 px for a 900 px view.
        maxOverScrollY = getHeight() / 3;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isEnabled()) {
            // 禁用时拦截所有事件
            return true;
        }
        final boolean intercept = super.onInterceptTouchEvent(e);
        if (intercept) {
            // scrollview 要拦截事件
            return intercept;
        }
        // When the children keep the event, it is still fed to onTouchEvent so the gesture
        // detector and bounce state see the whole gesture; the return value is unchanged.
        onTouchEvent(e);
        // 非scrollview 拦截事件
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // 禁用时消费所有事件
            return true;
        }
        if (onTouchListeners != null) {
            // Every listener sees each event before gesture detection; their return values are
            // ignored.
            for (OnTouchListener onTouchListener : onTouchListeners) {
                onTouchListener.onTouch(this, ev);
            }
        }
        // 将MotionEvent交给手势探测器处理。
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The parent is locked out only after the press has lasted over 100 ms or moved
                // over 10 px from down_y.
                if (!requestDisallowInterceptTouchEvent && (ev.getEventTime() - ev.getDownTime() > 100 || Math.abs(ev.getY() - down_y) > 10)) {
                    // 按下时间或移动距离超过阈值后才禁止父控件拦截
                    requestDisallowInterceptTouchEvent = true;
                    if (getParent() != null) {
                        // 通知父控件不要拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_DOWN:
                down_y = ev.getY();
                isTouching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                requestDisallowInterceptTouchEvent = false;
                // 放手开始回弹
                isTouching = false;
                // If a bounce starts, the event is consumed without reaching ScrollView, so the
                // built-in fling does not also run.
                boolean b = scrollBack();
                if (b) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 回弹
     */
    protected boolean scrollBack() {
        if (getChildCount() <= 0) {
            return false;
        }
        // Above the top: from -120 it animates by +120 back to 0 over 400 ms.
        if (scrollY < 0) {
            // 向上回弹
            mScroller.startScroll(0, (int) scrollY, 0, -(int) scrollY, 400);
            invalidate();
            return true;
        } else if (scrollY > 0) {
            int maxScrollY;
            int height = getHeight();
            maxScrollY = getChildAt(0).getHeight();
            // When the content fits in the view, any positive offset returns to 0.
            if (maxScrollY <= height) {
                /**
                 * 内容高度小于等于一屏，回弹到顶部
                 */
                mScroller.startScroll(0, (int) scrollY, 0, -(int) scrollY, 400);
                invalidate();
                return true;
            } else if (scrollY + height > maxScrollY) {
                /**
                 * 向下回弹
                 */
                mScroller.startScroll(0, (int) scrollY, 0, maxScrollY - height - (int) scrollY, 400);
                invalidate();
                return true;
            }
        }
        // Also false when the offset is already inside the range, so callers can tell whether an
        // animation started.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // range is the largest in-bounds offset, 0 when there is no child or it fits.
        int range = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - getHeight()) : 0;
        // An in-bounds offset is resynced from the real scroll position; an overscrolled one is
        // kept so a relayout does not cancel the bounce.
        if (scrollY >= 0 && scrollY <= range) {
            scrollY = getScrollY();
        }
        onOverScrolled(0, (int) scrollY, false, false);
    }

    public void computeScroll() {
        // Runs for each frame while the OverScroller animates; postInvalidate schedules the next
        // frame.
        if (mScroller.computeScrollOffset()) {
            scrollY = mScroller.getCurrY();
            onOverScrolled(0, (int) scrollY, false, false);
            postInvalidate();
        } else {
            // Once a fling stops past an edge, for example at -dis, this starts the bounce back;
            // in bounds scrollBack does nothing.
            if (!isTouching) {
                // 滚动结束且未触摸时回弹
                scrollBack();
            }
        }
    }

    private boolean isAtTop() {
        return !canScrollVertically(-1);
    }

    private boolean isAtBottom() {
        return !canScrollVertically(1);
    }

    /**
     * 手指拖动时更新滚动位置，超出边界时按SPEED减速
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean atTop = isAtTop();
        boolean atBottom = isAtBottom();
        // The largest in-bounds offset; it is negative when the content is shorter than the view.
        int maxScrollY = getChildAt(0).getHeight() - getHeight();
        // Content that fits moves only by damped drags in both directions.
        if (atTop && atBottom) {
            scrollY = scrollY + distanceY / SPEED;
        } else {
            // distanceY is negative when the finger moves down. At the top, a -30 drag moves
            // scrollY to -10, and clamping at 0 keeps a return drag from crossing into normal
            // scrolling in one step.
            if (atTop && distanceY < 0 || scrollY < 0) {
                // 顶部回弹
                scrollY = scrollY + distanceY / SPEED;
                if (scrollY > 0) {
                    scrollY = 0;
                }
            } else if (atBottom && distanceY > 0 || scrollY > maxScrollY) {
                // 底部回弹
                scrollY = scrollY + distanceY / SPEED;
                if (scrollY < maxScrollY) {
                    scrollY = maxScrollY;
                }
            } else {
                // Inside the bounds the content follows the finger one to one.
                scrollY = scrollY + distanceY;
            }
        }
        onOverScrolled(0, (int) scrollY, false, false);
        // 消费掉事件
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (getChildCount() > 0) {
            /**
             * 处理惯性
             */
            int dis = DipUtil.getIntDip(50);
            /**
             * 滚动的距离起始位置scrollY
             */
            mScroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, -dis, getChildAt(0).getHeight() - getHeight() + dis);
            invalidate();
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        /**
         * 停止惯性滚动
         */
        mScroller.abortAnimation();
        // Resyncs the offset to the real position so a new drag starts where the aborted animation
        // stopped.
        scrollY = getScrollY();
        return false;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * 显示loading框
     */
    public void showProgress() {
        // The bar is created on first use and kept for later calls.
        if (progressBar == null) {
            progressBar = new MyProgressBar(this);
        }
        progressBar.startAnimation();
    }

    /**
     * 关闭loading框
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.stopAnimation();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (progressBar != null && progressBar.isStart()) {
            // Drawn at the current scroll offset so it stays at the top of the visible area;
            // invalidate keeps redrawing while it runs.
            progressBar.draw(canvas, 0, getScrollY());
            invalidate();
        }
    }

    @Override
    public void addOnTouchListener(OnTouchListener onTouchListener) {
        if (onTouchListeners == null) {
            // Created lazily; the HashSet keeps adding the same listener twice from calling it
            // twice.
            onTouchListeners = new HashSet<>();
        }
        onTouchListeners.add(onTouchListener);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are not consumed, so children still handle them.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
