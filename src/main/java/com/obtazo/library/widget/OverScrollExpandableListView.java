/*
 * Turns an expandable list into one with rubber-band overscroll, a pinned group title, an inline
 * empty view and blank spacing above and below the rows. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into a GestureDetector. Its onScroll callback moves the
 * float scrollY by a third of the finger distance once the list sits at an edge. On release an
 * OverScroller starts, and computeScroll drains it back to zero, sending each step through
 * onOverScrolled. The list's own scroll callback finds the top group, renders its header into a
 * bitmap, and draw paints that bitmap at translateY. A DataSetObserver swaps the empty view in or
 * out as a header.
 */
package com.obtazo.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.OverScroller;

import com.obtazo.library.R;
import com.obtazo.library.abs.AbsExpandableListAdapter;
import com.obtazo.library.interfaces.BlankInterface;
import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.interfaces.ScrollableView;
import com.obtazo.library.util.ViewUtil;
import com.obtazo.library.widget.nestedscroll.NestedScrollHelper;
import com.obtazo.library.widget.progress.MyProgressBar;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OverScrollExpandableListView extends ExpandableListView
        implements ScrollableView, GestureDetector.OnGestureListener, BlankInterface, ListSaveInstanceStateInterface,
        AbsListView.OnScrollListener {
    /**
     * Divisor applied to finger distance during overscroll; a 30 px drag past an edge changes
     * scrollY by 10.
     */
    private static final short SPEED = 3;

    /**
     * Created lazily by showProgress and painted over the list in draw.
     */
    protected MyProgressBar progressBar;
    /**
     * True while emptyView is attached as a header; cleared only when removeHeaderView reports
     * success.
     */
    protected boolean isEmptyViewShown;
    private View emptyView;
    private GestureDetector gestureDetector;
    protected OverScroller mScroller;
    /**
     * Set only when the adapter is an AbsExpandableListAdapter; with any other adapter it stays
     * null, and the group title and image-loading paths return early or are skipped.
     */
    private AbsExpandableListAdapter<?, ?> adapter;
    private View blankHeader;
    private View blankFooter;

    /**
     * Pixels of empty space above the first row, applied as blankHeader's top padding and
     * subtracted wherever the title or empty view is positioned.
     */
    protected int blankHeaderHeight;
    protected int blankFooterHeight;

    protected boolean inTouch;

    /**
     * Overscroll offset: negative when pulled down past the top, positive when pushed up past the
     * bottom. While nonzero, onTouchEvent consumes events without passing them to the list.
     */
    protected float scrollY;

    protected Set<OnTouchListener> onTouchListeners;

    private boolean isBlankHeaderAdded;

    /**
     * Makes the tap and long-press cancellation in onTouchEvent run once per gesture; reset on
     * ACTION_DOWN.
     */
    private boolean moved;

    protected OnGroupChangedListener onGroupChangedListener;
    private View groupTitle;
    /**
     * Immutable snapshot of groupTitle; while null, nothing is drawn and the push-up logic returns
     * early.
     */
    private Bitmap groupTitleBitmap;
    protected boolean isGroupTitleShown;
    protected OnScrollListener onScrollListener;
    /**
     * Vertical offset of the pinned title below the blank area; zero at rest, negative while the
     * next group header pushes it up.
     */
    protected int translateY;
    /**
     * Group last rendered into the title bitmap; -1 forces a re-render and is restored on every
     * data change.
     */
    protected int lastPosition = -1;

    /**
     * When false, every scroll callback hides the title and skips the group logic.
     */
    protected boolean needHoldGroupTitle = true;

    public OverScrollExpandableListView(Context context) {
        super(context);
        init(null);
    }

    public OverScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OverScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Registers this view as the superclass scroll listener and reads blankHeadHeight from XML. It
     * then adds the blank header before any adapter is set. The header's bottom padding is minus
     * the divider height, so with a 100 px height and a 2 px divider the frame measures 98 and the
     * divider brings it back to 100.
     */
    private void init(AttributeSet attrs) {
        setFadingEdgeLength(0);
        setCacheColorHint(0);
        setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        setGroupIndicator(null);
        setChildIndicator(null);
        NestedScrollHelper.register(this);
        if (Build.VERSION.SDK_INT < 19) {
            setSelector(R.color.transparent);
        } else {
            setDrawSelectorOnTop(true);
        }
        // Needed because setOnScrollListener is overridden to store an outside listener instead of
        // installing it.
        super.setOnScrollListener(this);

        gestureDetector = new GestureDetector(getContext(), this);
        mScroller = new OverScroller(getContext());

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.OverScrollListView);
            blankHeaderHeight = ta.getDimensionPixelSize(R.styleable.OverScrollListView_blankHeadHeight, 0);
            ta.recycle();
        }
        blankHeader = new FrameLayout(getContext());
        blankHeader.setFocusable(false);
        blankHeader.setPadding(0, blankHeaderHeight, 0, -getDividerHeight());
        // Goes through the overridden addHeaderView, so the blank header is not selectable.
        addHeaderView(blankHeader);
        isBlankHeaderAdded = true;
    }

    /**
     * Detaches the observer from the previous adapter and ignores any exception from
     * unregistering. It clears the superclass adapter, installs the new one, then registers the
     * observer so later data changes toggle the empty view. With null, nothing is registered.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (this.adapter != null) {
            try {
                this.adapter.unregisterDataSetObserver(observer);
            } catch (Exception e) {

            }
            this.adapter = null;
        } else {
            if (getExpandableListAdapter() != null) {
                try {
                    getExpandableListAdapter().unregisterDataSetObserver(observer);
                } catch (Exception e) {

                }
            }
        }
        // The cast selects the ExpandableListAdapter overload for the null argument.
        super.setAdapter((ExpandableListAdapter) null);
        if (adapter instanceof AbsExpandableListAdapter) {
            this.adapter = (AbsExpandableListAdapter) adapter;
        }

        super.setAdapter(adapter);

        if (adapter != null)
            adapter.registerDataSetObserver(observer);
    }

    public AbsExpandableListAdapter<?, ?> getAbsAdapter() {
        return adapter;
    }

    /**
     * On each change, lastPosition is reset so the title is re-rendered on the next scroll. A
     * non-empty adapter unlocks image loading for the visible rows and hides the empty view. An
     * adapter that isn't an AbsExpandableListAdapter is judged by the flat adapter's count
     * instead. Otherwise the empty view is shown and the title hidden.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            lastPosition = -1;
            if (adapter != null && !adapter.isEmpty()) {
                int headNum = getHeaderViewsCount();
                // Flat positions are shifted to adapter indices: with one header and flat rows 1
                // to 6 visible, the adapter receives 0 to 5.
                adapter.unlockloadingImageThread(getFirstVisiblePosition() - headNum,
                        getLastVisiblePosition() - headNum);

                hideEmptyView();
            } else if (adapter == null && getAdapter() != null && getAdapter().getCount() > 0) {
                hideEmptyView();
            } else {
                showEmptyView();

                if (groupTitleBitmap != null && isGroupTitleShown) {
                    setGroupTitleShow(false);
                }
            }
        }
    };

    public void setOnGroupChangedListener(OnGroupChangedListener onGroupChangedListener) {
        this.onGroupChangedListener = onGroupChangedListener;
    }

    /**
     * Only stores the listener; both scroll callbacks of this class forward to it after their own
     * work.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    /**
     * Moves firstVisibleItem past rows hidden by overscroll or the blank area before forwarding
     * it. It then picks one of three title states: hidden, hidden because two group headers lead,
     * or shown with a push-up offset.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (adapter == null || totalItemCount == 0) {
            return;
        }
        /** 解决overscroll情况下，getFirstVisiblePosition未及时刷新 */
        float parentTop = scrollY + blankHeaderHeight;
        View child;
        int visiblePos = 0;
        // Skips children whose bottom is at or above parentTop; with scrollY 0 and a 100 px blank
        // header, a first child ending at 100 is skipped and visiblePos becomes 1.
        while (visiblePos < visibleItemCount) {
            child = getChildAt(visiblePos);
            if (parentTop >= child.getBottom()) {
                visiblePos++;
            } else {
                break;
            }
        }
        firstVisibleItem += visiblePos;
        visibleItemCount -= visiblePos;

        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // During top overscroll the list positions and the drawn views can disagree, so the title
        // is hidden instead of tracked.
        if (!needHoldGroupTitle || scrollY < 0) {
            // overscroll状态，可能出现position和view变化不一致
            if (groupTitleBitmap != null && isGroupTitleShown) {
                setGroupTitleShow(false);
            }

            return;
        }

        // Uses the corrected position; the group is -1 when that row is a header or footer view
        // rather than part of a group.
        long packedPosition = getExpandableListPosition(firstVisibleItem);
        int groupPosition = getPackedPositionGroup(packedPosition);

        // Hides the title when group 0's own header rests exactly at its home position below the
        // blank area, or when the top row belongs to no group.
        if ((groupPosition == 0 && firstVisibleItem - getHeaderViewsCount() == 0 && getChildAt(firstVisibleItem) != null && getChildAt(firstVisibleItem).getTop() + scrollY == blankHeaderHeight)
                || (groupPosition < 0
                && ((visibleItemCount > 0 && visiblePos == 0)
                || visibleItemCount > 1 && visiblePos > 0))) {
            /* 当 这个Item是Group的第一个Item或者，这个Group只有一个Item时，就把GroupTitle隐藏起来 */
            if (groupTitleBitmap != null && isGroupTitleShown) {
                setGroupTitleShow(false);
            }
        } else if (visibleItemCount > 1 && getPositionChild(firstVisibleItem) == -1
                && getPositionChild(firstVisibleItem + 1) == -1) {
            // Both top rows are group headers (child index -1), so the real header is already in
            // view and the title would duplicate it.
            if (groupTitleBitmap != null && isGroupTitleShown && ((visibleItemCount > 0 && visiblePos == 0)
                    || visibleItemCount > 1 && visiblePos > 0)) {
                setGroupTitleShow(false);
            }
        } else if (visibleItemCount > 0) {
            // Normal case: show the title and re-render it only when the top group changed.
            if (groupTitleBitmap != null && !isGroupTitleShown) {
                setGroupTitleShow(true);
            }
            if ((groupPosition != -1) && (lastPosition != groupPosition)) {
                lastPosition = groupPosition;
                changeGroupTitle(groupPosition);
            }
            if (groupTitleBitmap == null) {
                return;
            }
            View nextGroupView = null;
            // Converts the next group's flat position to a child index relative to the uncorrected
            // first row. With a raw first row of 4, visiblePos 1 (so firstVisibleItem 5) and the
            // next group at 8, the index is 8 - 5 + 1 = 4.
            if (groupPosition < adapter.getGroupCount() - 1) {
                int nextFlatGroupPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition + 1));
                nextGroupView = getChildAt(nextFlatGroupPosition - firstVisibleItem + visiblePos);
            }
            if (nextGroupView != null) {
                // Distance of the next header below the blank area. With a 60 px title and
                // nextGroupTop 40, distance is -20 and the title is drawn 20 px higher, as if
                // pushed.
                int nextGroupTop = nextGroupView.getTop() - getScrollY() - blankHeaderHeight;
                if (nextGroupTop < groupTitleBitmap.getHeight()) {
                    if (nextGroupTop > 0) {
                        int distance = nextGroupTop - groupTitleBitmap.getHeight();
                        // 上一组group的子节点到达>0的临界点
                        if (getScrollY() > 0 && translateY == 0 && distance != blankHeaderHeight) {
                            changeGroupTitle(groupPosition);
                        }
                        scrollGroupTitle(distance);
                    } else {
                        // Once the next header reaches the top, the title is redrawn for the
                        // current group and returned to rest.
                        if (translateY != 0) {
                            changeGroupTitle(groupPosition);
                            scrollGroupTitle(0);
                        }
                    }
                    return;
                }
            }
            // Next header absent or far enough down, so the title rests at offset 0.
            scrollGroupTitle(0);
        }

    }

    /**
     * Only flips the flag; draw reads it on the next frame.
     */
    private void setGroupTitleShow(boolean b) {
        isGroupTitleShown = b;
    }

    /**
     * Child index within its group, or -1 for a group header row or a row outside any group.
     */
    private int getPositionChild(int position) {
        long packedPosition = getExpandableListPosition(position);
        return getPackedPositionChild(packedPosition);
    }

    /**
     * Ignores out-of-range groups. The listener is told of every switch except to group 0 before a
     * bitmap exists. The group view is rebuilt with the old title as convertView, laid out at full
     * width, and its drawing cache copied into an immutable ARGB_8888 bitmap. The view's cache
     * setting is then restored.
     */
    private void changeGroupTitle(int groupPosition) {
        if (groupPosition < adapter.getGroupCount()) {
            if (onGroupChangedListener != null && (groupTitleBitmap != null || groupPosition != 0)) {
                onGroupChangedListener.onGroupdChange(this, groupPosition);
            }
            groupTitle = adapter.getGroupView(groupPosition, true, groupTitle, this);
            if (groupTitle != null) {
                ViewUtil.measureViewHeight(groupTitle);
                groupTitle.layout(0, 0, getWidth(), groupTitle.getMeasuredHeight());

                boolean isCacheEnabled = groupTitle.isDrawingCacheEnabled();
                groupTitle.setDrawingCacheEnabled(true);
                groupTitle.buildDrawingCache();
                groupTitleBitmap = groupTitle.getDrawingCache()
                        .copy(Bitmap.Config.ARGB_8888, false);
                groupTitle.setDrawingCacheEnabled(isCacheEnabled);
            }
        }
    }


    /**
     * Pauses adapter image loading during touch scrolls and flings, and resumes it for the visible
     * flat range when scrolling goes idle, before forwarding the state.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter != null) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    adapter.lockLoadingImageThreadWhenScrolling();
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    adapter.unlockloadingImageThread(getFirstVisiblePosition(), getLastVisiblePosition());
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    adapter.lockLoadingImageThreadWhenScrolling();
                    break;
            }
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Stores the offset only; draw applies it.
     */
    private void scrollGroupTitle(int distance) {
        translateY = distance;
    }

    /**
     * The progress bar is created on first use; draw keeps invalidating while it runs, which
     * drives its animation frame by frame.
     */
    public void showProgress() {
        if (progressBar == null) {
            progressBar = new MyProgressBar(this);
        }
        progressBar.startAnimation();
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.stopAnimation();
        }
    }

    /**
     * Paints the title after the list so it covers the rows. Adding getScrollY() and
     * blankHeaderHeight keeps it pinned just below the blank area even while the view itself is
     * scrolled.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (groupTitleBitmap != null && isGroupTitleShown) {
            canvas.drawBitmap(groupTitleBitmap, 0, translateY + getScrollY() + blankHeaderHeight
                    , null);
        }
        if (progressBar != null && progressBar.isStart()) {
            progressBar.draw(canvas, 0, getScrollY());
            invalidate();
        }

    }

    /**
     * Sizes the empty view to fill what the blank areas leave: h 1000, header 100, footer 50 gives
     * 850. A WRAP_CONTENT height is left as set.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (emptyView == null) {
            return;
        }
        if (emptyView.getLayoutParams() == null) {
            emptyView.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                    h - blankHeaderHeight - blankFooterHeight));
        } else {
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            if (lp.height != LayoutParams.WRAP_CONTENT) {
                lp.height = h - blankHeaderHeight - blankFooterHeight;
                emptyView.requestLayout();
            }
        }
    }

    /**
     * While the return animation runs, every event is intercepted so children get no taps.
     * Otherwise, when the superclass declines, the event is still fed to onTouchEvent so the
     * gesture detector sees the whole stream.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inTouch = true;
                moved = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inTouch = false;
                break;
        }
        boolean result = true;
        if (mScroller.isFinished()) {
            result = super.onInterceptTouchEvent(ev);
            if (!result) {
                onTouchEvent(ev);
            }
        }
        return result;
    }


    /**
     * Outside listeners see each event first, and their results are ignored. On up or cancel, a
     * nonzero scrollY starts the return animation and the parent may intercept again. The
     * superclass receives events only while scrollY is 0, so the list does not scroll its rows
     * during overscroll.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (onTouchListeners != null) {
            Iterator<OnTouchListener> it = onTouchListeners.iterator();
            while (it.hasNext()) {
                it.next().onTouch(this, event);
            }
        }
        boolean isGesture = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // True only when the gesture onScroll consumed this move as overscroll.
                if (isGesture) {
                    onMotionMove();
                    /** 判断长按，去掉长按事件，否则长按事件线程打断手指滑动事件，造成抖动现象 */
                    if (!moved) {
                        moved = true;
                        // Reflection drops the pending tap and long-press runnables and writes 5
                        // into mTouchMode; a failure is printed and the gesture continues.
                        try {
                            Field f = AbsListView.class.getDeclaredField("mPendingCheckForTap");
                            f.setAccessible(true);
                            removeCallbacks((Runnable) f.get(this));

                            Field f1 = AbsListView.class.getDeclaredField("mPendingCheckForLongPress");
                            f1.setAccessible(true);
                            removeCallbacks((Runnable) f1.get(this));

                            Field f2 = AbsListView.class.getDeclaredField("mTouchMode");
                            f2.setAccessible(true);
                            f2.set(this, 5);

                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // Clears the first pressed child so no row stays highlighted after the
                        // drag.
                        final int childCount = getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = getChildAt(i);
                            if (child.isPressed()) {
                                child.setPressed(false);
                                break;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                inTouch = false;
                if (scrollY != 0) {
                    onMotionUp((int) scrollY);
                    invalidate();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                inTouch = true;
                moved = false;
                break;
        }
        if (scrollY == 0) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Animates from the current offset back to 0 over 400 ms, e.g. -90 to 0; subclasses may
     * override the landing.
     */
    protected void onMotionUp(int scrollY) {
        mScroller.startScroll(0, scrollY, 0, -scrollY, 400);
    }

    /**
     * Hook run on each move consumed as overscroll; empty here.
     */
    protected void onMotionMove() {
    }

    /**
     * Each frame of the return animation copies the scroller's Y into scrollY, reapplies it
     * through onOverScrolled and schedules the next frame. The last frame leaves scrollY at the
     * end value 0.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollY = mScroller.getCurrY();
            onOverScrolled(0, (int) scrollY, false, false);
            postInvalidate();
        }
    }

    /**
     * Defaults to no data and not selectable.
     */
    @Override
    public void addHeaderView(View v) {
        addHeaderView(v, null, false);
    }

    /**
     * Keeps the empty view as the last header: it is removed, the new header is added, and the
     * empty view is re-added. Adding the empty view itself bypasses this.
     */
    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        if (v == emptyView) {
            super.addHeaderView(v, data, isSelectable);
            return;
        }
        boolean hasEmpty = false;
        if (emptyView != null && isEmptyViewShown) {
            removeHeaderView(emptyView);
            hasEmpty = true;
        }

        super.addHeaderView(v, data, isSelectable);

        if (hasEmpty) {
            super.addHeaderView(emptyView, data, isSelectable);
        }
    }

    /**
     * Defaults to no data and not selectable.
     */
    @Override
    public void addFooterView(View v) {
        addFooterView(v, null, false);
    }

    /**
     * A new touch stops the return animation, leaving scrollY where it was so the drag resumes
     * from there.
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        mScroller.abortAnimation();
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    /**
     * distanceY is positive when the finger moves up. Content at both edges moves freely. Pulling
     * down at the top, or an existing negative offset, is clamped so it cannot cross into
     * positive, and the bottom mirrors this. Otherwise false lets the list scroll normally.
     * Example: at the top, distanceY -30 gives scrollY -10.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                            final float distanceX, final float distanceY) {

        final boolean top = isAtTop();
        final boolean bot = isAtBottom();

        if (top && bot) {
            scrollY += distanceY / SPEED;
        } else if ((top && distanceY < 0) || scrollY < 0) {
            scrollY += distanceY / SPEED;
            if (scrollY > 0) {
                scrollY = 0;
            }
        } else if ((bot && distanceY > 0) || scrollY > 0) {
            scrollY += distanceY / SPEED;
            if (scrollY < 0) {
                scrollY = 0;
            }
        } else {
            return false;
        }
        mScroller.abortAnimation();
        onOverScrolled(0, (int) scrollY, false, false);
        // Beyond 3 px the parent is stopped from stealing the gesture.
        if (Math.abs(scrollY) > 3 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {

    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                           final float velocityX, final float velocityY) {
        return false;
    }

    /**
     * True when the first row is showing and its top is at or below the top padding.
     */
    protected final boolean isAtTop() {
        return getChildCount() > 0 && getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() - getPaddingTop() >= 0;
    }

    /**
     * getCount includes headers and footers, so the last footer must be fully visible.
     */
    protected final boolean isAtBottom() {
        return getChildCount() > 0
                && getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom()
                + getPaddingBottom() <= getHeight();
    }

    /**
     * Offsets by blankHeaderHeight so the group header lands below the blank area instead of under
     * it.
     */
    @Override
    public final void setSelectedGroup(int groupPosition) {
        setSelectionFromTop(getFlatListPosition(getPackedPositionForGroup(groupPosition)), blankHeaderHeight);
    }

    /**
     * Adds the title's height to the offset so the child appears below the pinned title. Returns
     * false when the child has no flat position, such as in a collapsed group that was not
     * expanded.
     */
    @Override
    public boolean setSelectedChild(int groupPosition, int childPosition, boolean shouldExpandGroup) {
        int offset = blankHeaderHeight;
        if (groupTitle != null) {
            offset += groupTitle.getHeight();
        }
        if (shouldExpandGroup) {
            expandGroup(groupPosition);
        }
        int flatPosition = getFlatListPosition(getPackedPositionForChild(groupPosition, childPosition));
        if (flatPosition == -1) {
            return false;
        }
        setSelectionFromTop(flatPosition, offset);
        return true;
    }

    @Override
    public final int getBlankHeaderHeight() {
        return blankHeaderHeight;
    }

    /**
     * Updates the padding; if the blank header isn't attached, it re-adds the existing headers
     * after it so it comes first. Finally it reruns onScroll so the title follows the new height.
     */
    @Override
    public final void setBlankHeaderHeight(int blankHeight) {
        this.blankHeaderHeight = blankHeight;
        blankHeader.setPadding(0, blankHeight, 0, -getDividerHeight());

        if (blankHeight > 0 && !isBlankHeaderAdded) {
            List<FixedViewInfo> fixedViewInfos = null;
            if (getHeaderViewsCount() > 0) {
                fixedViewInfos = getHeaderViewInfos();
            }
            if (fixedViewInfos != null) {
                for (FixedViewInfo fixedViewInfo : fixedViewInfos) {
                    removeHeaderView(fixedViewInfo.view);
                }
            }
            addHeaderView(blankHeader);
            if (fixedViewInfos != null) {
                for (FixedViewInfo fixedViewInfo : fixedViewInfos) {
                    addHeaderView(fixedViewInfo.view);
                }
            }
        }

        onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
    }

    /**
     * Reads the header list by reflection; any failure prints and returns null, and the caller
     * then skips reordering.
     */
    protected List<FixedViewInfo> getHeaderViewInfos() {
        try {
            Field listField = getClass().getDeclaredField("mHeaderViewInfos");
            listField.setAccessible(true);
            return (List<FixedViewInfo>) listField.get(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final int getBlankFooterHeight() {
        return this.blankFooterHeight;
    }

    /**
     * Creates and attaches the blank footer on the first call; only top padding is set, so it adds
     * exactly blankFooterHeight.
     */
    @Override
    public final void setBlankFooterHeight(int blankFooterHeight) {
        this.blankFooterHeight = blankFooterHeight;
        if (blankFooter == null) {
            blankFooter = new FrameLayout(getContext());
            addFooterView(blankFooter);
        }
        blankFooter.setPadding(0, blankFooterHeight, 0, 0);
    }

    /**
     * If a subclass's setHeaderHeight or setFooterHeight returns true, it absorbs the overscroll
     * itself and the view reports a scroll of 0. Otherwise scrollY moves the whole view. At 0,
     * both hooks are reset.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        if (scrollY == 0) {
            setHeaderHeight(0);
            setFooterHeight(0);
        } else if ((scrollY < 0 && setHeaderHeight(-scrollY))
                || (scrollY > 0 && setFooterHeight(scrollY))) {
            super.onOverScrolled(scrollX, 0, clampedX, clampedY);
            return;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Default declines, so overscroll shifts the whole view.
     */
    protected boolean setFooterHeight(int distance) {
        return false;
    }

    protected boolean setHeaderHeight(int distance) {
        return false;
    }

    /**
     * Inserts the empty view as the last header, sized to fill the space between the blank areas.
     * If the list has no height yet, sizing waits for a pre-draw with a nonzero height, and that
     * draw is cancelled so the next pass uses the new size. Existing layout params are kept.
     */
    private void showEmptyView() {
        if (emptyView != null && !isEmptyViewShown) {
            isEmptyViewShown = true;
            if (emptyView.getLayoutParams() == null) {
                if (getHeight() == 0) {
                    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            if (getHeight() == 0) {
                                return true;
                            }

                            getViewTreeObserver().removeOnPreDrawListener(this);

                            emptyView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                                    getHeight() - blankHeaderHeight - blankFooterHeight));

                            return false;
                        }
                    });
                } else {
                    emptyView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                            getHeight() - blankHeaderHeight - blankFooterHeight));
                }

            }
            addHeaderView(emptyView);
        }
    }

    /**
     * The flag is cleared only when removal succeeds, so a failed removal leaves it marked as
     * shown.
     */
    private void hideEmptyView() {
        if (emptyView != null && isEmptyViewShown) {
            if (removeHeaderView(emptyView)) {
                isEmptyViewShown = false;
            }
        }
    }

    /**
     * A view already held by another parent goes to the framework's empty-view handling and is not
     * stored here. Otherwise the old view is hidden and the new one shown at once when there is no
     * stored adapter or it is empty.
     */
    @Override
    public void setEmptyView(View v) {
        if (v != null && v.getParent() != null && v.getParent() != this) {
            super.setEmptyView(v);
            return;
        }
        if (this.emptyView != v) {
            hideEmptyView();
            this.emptyView = v;

            AbsExpandableListAdapter<?, ?> adapter = this.adapter;
            if (adapter == null || adapter.isEmpty()) {
                showEmptyView();
            }
        }
    }

    @Override
    public View getEmptyView() {
        return emptyView;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Uses a set, so adding the same listener twice has no effect; listeners run before gesture
     * handling in onTouchEvent.
     */
    @Override
    public void addOnTouchListener(OnTouchListener listener) {
        if (onTouchListeners == null) {
            onTouchListeners = new HashSet<>();
        }
        onTouchListeners.add(listener);
    }

    /**
     * Called from changeGroupTitle whenever the pinned title switches group.
     */
    public interface OnGroupChangedListener {
        void onGroupdChange(OverScrollExpandableListView list, int groupPosition);
    }
}
