/*
 * Wraps an inflated RecyclerView in a frame that takes every touch event for itself. A drag past
 * the list's top or bottom edge then moves the whole frame by a third of the finger distance
 * instead of stopping. Events reach onTouchEvent, which feeds registered touch listeners and a
 * GestureDetector. onScroll keeps the offset in scrollY and applies it with scrollTo, and on
 * release onMotionUp starts an OverScroller that computeScroll steps back to zero. A scroll
 * listener on the list pauses the adapter's image loading while the list moves and resumes it with
 * a visible range once idle.
 */
package com.obtazo.library.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obtazo.library.R;
import com.obtazo.library.interfaces.AdapterInterface;
import com.obtazo.library.interfaces.AdapterViewInterface;
import com.obtazo.library.interfaces.ResizeChangeInterface;
import com.obtazo.library.interfaces.ScrollableView;
import com.obtazo.library.listener.OnSizeChangedListener;
import com.obtazo.library.widget.progress.MyProgressBar;

import java.util.HashSet;
import java.util.Set;

public class OverScrollRecyclerView extends FrameLayout implements ScrollableView, AdapterViewInterface, GestureDetector.OnGestureListener, ResizeChangeInterface {
    /**
     * Divisor for drag distance while overscrolled, so a 30 px finger move shifts the frame by 10
     * px; it is also the offset in px above which the parent is told not to intercept.
     */
    private static final short SPEED = 3;

    protected RecyclerView recyclerView;
    protected boolean isAtTop;
    protected boolean isAtBottom;

    /**
     * distanceY is the last drag step accepted by onScroll, positive when the finger moves up;
     * scrollY is the frame's overscroll offset, negative when pulled down past the top and zero at
     * rest.
     */
    protected float distanceY, scrollY;
    protected OverScroller mScroller;
    /**
     * When false, scroll-state changes neither lock nor unlock the adapter's image loading.
     */
    protected boolean needParentOnScrollListener = true;
    protected MyProgressBar progressBar;

    private int scrollState;
    private Set<View.OnTouchListener> onTouchListeners;
    private View.OnClickListener onClickListener;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Recorded before the early return so the state stays current even without an adapter.
            scrollState = newState;
            final AdapterInterface<?> adapter = getAbsAdapter();
            if (adapter == null || !needParentOnScrollListener) {
                return;
            }
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    int frequencyRow = 0;
                    int frequencyColumn = 0;
                    int spanCount = 0;
                    int first = 0;
                    int last = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // GridLayoutManager is a LinearLayoutManager subclass, so it has to be
                        // tested first to pick up its span count.
                        if (layoutManager instanceof GridLayoutManager) {
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                            spanCount = gridLayoutManager.getSpanCount();
                            first = gridLayoutManager.findFirstVisibleItemPosition();
                            last = gridLayoutManager.findLastVisibleItemPosition();
                            frequencyRow = first;
                            // The last position is scaled by the span count: with 3 spans and
                            // positions 6 to 11 visible, the adapter gets 6 and 33.
                            frequencyColumn = last * spanCount;
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            frequencyRow = first = linearLayoutManager.findFirstVisibleItemPosition();
                            frequencyColumn = last = linearLayoutManager.findLastVisibleItemPosition();
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                            // The staggered result is not kept, so for this manager and any other
                            // type both values passed below stay 0.
                            staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                        }
                        adapter.unlockloadingImageThread(frequencyRow, frequencyColumn);
                    }
                    break;
                }
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    adapter.lockLoadingImageThreadWhenScrolling();
                    break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    adapter.lockLoadingImageThreadWhenScrolling();
                    break;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };

    public OverScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent and then added, so the frame holds the list; a vertical linear
        // layout is the default until the caller sets another.
        recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.recycler_view, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addView(recyclerView);
        recyclerView.addOnScrollListener(onScrollListener);
        gestureDetector = new GestureDetector(getContext(), this);
        mScroller = new OverScroller(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Listeners see every event first, because onInterceptTouchEvent keeps the list from
        // receiving touches directly.
        if (onTouchListeners != null) {
            for (View.OnTouchListener listener : onTouchListeners) {
                listener.onTouch(this, event);
            }
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Releasing while offset starts the return animation, and the parent may intercept
                // again after onScroll blocked it.
                if (scrollY != 0) {
                    onMotionUp((int) scrollY);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                onMotionMove();
                break;
            }
        }
        // The list only gets the event when the frame is not offset, or when the drag points
        // further out past the edge it is at: at the top with the finger moving down, or at the
        // bottom with it moving up.
        if (scrollY == 0 || isAtTop && distanceY < 0 || isAtBottom && distanceY > 0) {
            recyclerView.dispatchTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
    }

    @Override
    public void addOnTouchListener(View.OnTouchListener listener) {
        if (onTouchListeners == null) {
            onTouchListeners = new HashSet<>();
        }
        onTouchListeners.add(listener);
    }

    /**
     * Animates over 400 ms from the current offset back to 0; invalidate leads to computeScroll
     * driving the animation.
     */
    protected void onMotionUp(int scrollY) {
        if (scrollY != 0) {
            mScroller.startScroll(0, scrollY, 0, -scrollY, 400);
            invalidate();
        }
    }

    /**
     * Hook called on every move event, after the gesture detector has updated scrollY.
     */
    protected void onMotionMove() {

    }

    @Override
    public void computeScroll() {
        // Runs each frame while the scroller is active, copying its position into scrollY so touch
        // handling sees the animated offset; postInvalidate schedules the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollY = mScroller.getCurrY();
            scrollTo(0, (int) scrollY);
            postInvalidate();
        }
    }

    @Override
    public AdapterInterface<?> getAbsAdapter() {
        RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
        return adapter instanceof AdapterInterface ? (AdapterInterface<?>) adapter : null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops a running return animation so the frame stays where the finger caught
        // it.
        mScroller.abortAnimation();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are reported here because the frame consumes all touch events itself.
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
        return false;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        onClickListener = l;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        this.isAtTop = isAtTop();
        this.isAtBottom = isAtBottom();
        // When the content fits, both edges hold and the offset moves freely either way.
        if (isAtTop && isAtBottom) {
            scrollY += distanceY / SPEED;
        } else if (isAtTop && distanceY < 0 || scrollY < 0) {
            scrollY += distanceY / SPEED;
            if (scrollY > 0) {
                scrollY = 0;
            }
        } else if (isAtBottom && distanceY > 0 || scrollY > 0) {
            scrollY += distanceY / SPEED;
            if (scrollY < 0) {
                scrollY = 0;
            }
        } else {
            // Inside the list and away from an edge, the gesture is left to the list.
            return false;
        }
        this.distanceY = distanceY;
        mScroller.abortAnimation();
        scrollTo(0, (int) scrollY);
        // Once the offset passes 3 px the parent cannot take over the gesture until release.
        if (Math.abs(scrollY) > SPEED && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is routed to onTouchEvent, which decides what the inner list receives.
        return true;
    }

    @Override
    public void setTranslationY(float y) {
        // With scrollY at -40, a requested translation of 0 becomes 40.
        super.setTranslationY(y - scrollY);
    }

    protected boolean isAtTop() {
        return !recyclerView.canScrollVertically(-1);
    }

    protected boolean isAtBottom() {
        return !recyclerView.canScrollVertically(1);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private GestureDetector gestureDetector;

    @Override
    public void showProgress() {
        if (progressBar == null) {
            progressBar = new MyProgressBar(this);
        }
        progressBar.startAnimation();
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.stopAnimation();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The progress bar is drawn at the current scroll position so it stays in view while
        // offset, and invalidate keeps redrawing while it runs.
        if (progressBar != null && progressBar.isStart()) {
            progressBar.draw(canvas, 0, getScrollY());
            invalidate();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
