/*
 * A ListView that turns drags past its top or bottom into a rubber-band offset and springs back on
 * release. onTouchEvent feeds a GestureDetector, and onInterceptTouchEvent also feeds it when it
 * does not intercept; onScroll adds a third of each drag step to scrollY and passes the total to
 * onOverScrolled, which lets the setHeaderHeight/setFooterHeight hooks show it. On ACTION_UP an
 * OverScroller, stepped by computeScroll, brings scrollY back to zero. The class also keeps a
 * padded blank header, an optional blank footer and an empty view inserted as a header. It shifts
 * item-click positions by the header count and tells an AbsAdapter to pause or resume image
 * loading as the scroll state changes.
 */
package com.obtazo.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.OverScroller;

import com.obtazo.library.R;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.interfaces.AdapterViewInterface;
import com.obtazo.library.interfaces.BlankInterface;
import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.interfaces.ResizeChangeInterface;
import com.obtazo.library.interfaces.ScrollableView;
import com.obtazo.library.listener.OnSizeChangedListener;
import com.obtazo.library.widget.nestedscroll.NestedScrollHelper;
import com.obtazo.library.widget.progress.MyProgressBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自定义ListView，通过手势识别实现滚动到顶部或底部时的拉伸效果
 */
public class OverScrollListView extends ListView implements ScrollableView,
		AdapterViewInterface, BlankInterface, AbsListView.OnScrollListener,
		android.view.GestureDetector.OnGestureListener,
		ResizeChangeInterface, ListSaveInstanceStateInterface {


	/**
	 * Cap on the view's height in pixels; onSizeChanged applies it only when it is positive.
	 */
	private int max_height;// 最大高度

	private OnSizeChangedListener onSizeChangedListener;
	private AbsAdapter<?> adapter;
	private int blankHeaderHeight;
	/**
	 * Each listener receives every event in onTouchEvent before gesture handling; because this is
	 * a set, adding the same listener twice has no effect.
	 */
	private Set<OnTouchListener> onTouchListeners;
	/**
	 * Reset on each ACTION_DOWN and set on the first stretching move, so the pending tap and
	 * long-press cancellation runs once per gesture.
	 */
	protected boolean moved;

	public OverScrollListView(Context context) {
		super(context);
		init(null);
	}

	/**
	 * The height is stored before init because init uses it to pad the blank header.
	 */
	public OverScrollListView(Context context, int blankHeaderHeight) {
		super(context);
		this.blankHeaderHeight = blankHeaderHeight;
		init(null);
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * 初始化
	 */
	private void init(AttributeSet attrs) {
		setFadingEdgeLength(0);
		// 2. ～如果ListView中的元素绘制背景色，则需要设置下cashHint为透明
		setCacheColorHint(0x00000000);
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		NestedScrollHelper.register(this);
		if (Build.VERSION.SDK_INT > 19){
			setDrawSelectorOnTop(true);	
		}
		else{
			setSelector(R.color.transparent);
		}
		// The list registers itself as its only real scroll listener; the overridden
		// setOnScrollListener just stores an outside listener, which onScroll and
		// onScrollStateChanged forward to.
		super.setOnScrollListener(this);// 利用内部滑块回调
		// 3. 手势识别器
		gestureDetector = new GestureDetector(getContext(), this);
		// 4. 初始化滚动
		mScroller = new OverScroller(getContext());

		// 6. 读取空白头部高度
		if (attrs != null) {
			// A size from XML replaces the default of 0; the int constructor passes null attrs, so
			// its value is not overwritten here.
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.OverScrollListView);
			blankHeaderHeight =  a.getDimensionPixelSize(R.styleable.OverScrollListView_blankHeadHeight, 0);
			a.recycle();
		}

		// 拉头消除分割线
		blankHeader = new FrameLayout(getContext());
		// Example: header height 48 and divider 2 give padding top 48 and bottom -2, so the
		// divider below is drawn inside the header's bounds; setDividerHeight and
		// setBlankHeaderHeight reapply this padding.
		blankHeader.setPadding(0, blankHeaderHeight, 0, -getDividerHeight());
		addHeaderView(blankHeader);

		// If a field lookup fails, the exception is printed and the later reflective uses fail
		// inside their own try/catch, so dragging still works but pending taps are not cancelled.
		try {
			mPendingCheckForTap = AbsListView.class
					.getDeclaredField("mPendingCheckForTap");
			mPendingCheckForTap.setAccessible(true);
			mPendingCheckForLongPress = AbsListView.class
					.getDeclaredField("mPendingCheckForLongPress");
			mPendingCheckForLongPress.setAccessible(true);
			mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
			mTouchMode.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The progress animation is stopped before the view leaves the window.
		hideProgress();
		super.onDetachedFromWindow();
	}

	@Override
	public void showProgress() {
		// The bar is created on first use and then reused.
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
		// Drawn at the current scroll offset; invalidating on every frame keeps the animation
		// running while isStart is true.
		if (progressBar != null && progressBar.isStart()) {
			progressBar.draw(canvas, 0, getScrollY());
			invalidate();
		}
	}

	/**
	 * 拉伸到顶部或底部
	 */
	@Override
	protected void onOverScrolled(int scrollX, int _scrollY, boolean clampedX,
			boolean clampedY) {
		// Zero resets both hooks. A negative offset (pulled past the top) goes to setHeaderHeight
		// as a positive size, and a positive one goes to setFooterHeight. If a hook returns true,
		// super gets 0 so the rows stay put; otherwise the rows are offset. Example: -30 calls
		// setHeaderHeight(30), and the base hooks return false, so super receives -30.
		if (_scrollY == 0) {
			setHeaderHeight(0);
			setFooterHeight(0);
		} else if (_scrollY < 0 && setHeaderHeight(-_scrollY) || _scrollY > 0
				&& setFooterHeight(_scrollY)) {
			super.onOverScrolled(scrollX, 0, clampedX, clampedY);
			return;
		}
		super.onOverScrolled(scrollX, _scrollY, clampedX, clampedY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The empty view fills the list minus the blank areas; example: h 800, blank header 100,
		// footer 0 gives 700. An empty view with WRAP_CONTENT keeps its height.
		if(emptyView!=null)
		{
			if(emptyView.getLayoutParams()==null)
			{
				emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h-blankHeaderHeight-blankFooterHeight));
			}
			else{
				ViewGroup.LayoutParams param = emptyView.getLayoutParams();
				if(param.height != LayoutParams.WRAP_CONTENT)
				{
					param.height = h-blankHeaderHeight-blankFooterHeight;
					emptyView.requestLayout();
				}
			}
		}
		
		// Example: max 500 and h 600 sets the height to 500 and relayouts; the next call sees h
		// 500, which is not over the cap, so the listener is then told the capped size.
		if (max_height > 0 && h > max_height) {
			getLayoutParams().height = max_height;
			requestLayout();
		} else {
			if (onSizeChangedListener != null) {
				onSizeChangedListener.sizeChanged(this, w, h, oldw, oldh);
			}
		}
	}

	/**
	 * 滚动动画未结束时拦截触摸事件<br>
	 * 否则未拦截的事件转发给手势处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touch state is tracked here as well because a child may consume the stream before
		// onTouchEvent sees ACTION_DOWN.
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

		// While the spring-back animation runs, every event is taken from the children.
		if (!mScroller.isFinished()) {
			return true;
		}

		// Events not intercepted are still passed to onTouchEvent, so the gesture detector sees
		// the whole stream even when a child handles it.
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (!intercept)// 未拦截时
		{
			// 转发给手势监听对象处理
			onTouchEvent(ev);
		}
		return intercept;
	}

	/**
	 * 将触摸事件分发给触摸监听者和手势识别器<p>
	 * 
	 * 拉伸中时消费事件，否则交给ListView处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != onTouchListeners) {
			for(OnTouchListener listener : onTouchListeners){
				listener.onTouch(this, event);
			}
		}

		// 手势处理
		boolean gestured = gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 表示触摸屏幕的时候发生一次
			inTouch = true;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:// 触摸屏幕移动时，此函数被频繁触发，包括滚动中
			if (gestured) {
				onMotionMove();
				// On the first stretching move, the pending tap and long-press runnables of
				// AbsListView are removed and the pressed row is released, so a drag does not end
				// as a click.
				if (!moved) {
					moved = true;
					// 取消待执行的点击和长按检测
					Handler handler = getHandler();
					if (handler != null) {
						try {
							handler.removeCallbacks((Runnable) mPendingCheckForTap
									.get(this));
							handler.removeCallbacks((Runnable) mPendingCheckForLongPress
									.get(this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					int count = getChildCount();
					for (int i = 0; i < count; i++) {
						View tmp = getChildAt(i);
						if (tmp.isPressed()) {
							tmp.setPressed(false);
							break;
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:// 触摸被取消
		case MotionEvent.ACTION_UP:// 触摸屏幕后松手
			inTouch = false;
			// Releasing with a non-zero stretch starts the spring-back, and the parent may
			// intercept again.
			if (scrollY != 0)
				onMotionUp((int) scrollY);
			if (getParent() != null) {
				ViewParent parent = getParent();
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		// While stretched the event is consumed here, so ListView does not scroll the rows at the
		// same time.
		return scrollY == 0 ? super.onTouchEvent(event) : true;
	}

	private void setTouchMode(int touchMode) {
		try {
			mTouchMode.set(this, touchMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook called on each stretching move; it does nothing here.
	 */
	protected void onMotionMove() {
	}

	/**
	 * Example: scrollY -60 starts startScroll(0, -60, 0, 60, 400), which ends at 0 after 400 ms;
	 * computeScroll applies each step.
	 */
	protected void onMotionUp(int scrollY) {
		if (scrollY != 0) {
			mScroller.startScroll(0, scrollY, 0, -scrollY,
					400);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Each frame copies the scroller position into scrollY and reapplies it through
		// onOverScrolled; this stops once computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			scrollY = mScroller.getCurrY();
			onOverScrolled(0, (int) scrollY, false, false);
			postInvalidate();
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		// Positions reach the listener minus the header count; example: with only the blank
		// header, the first item arrives as 1 and is passed on as 0.
		super.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listener.onItemClick(parent, view,
						position - getHeaderViewsCount(), id);
			}

		});
	}

	@Override
	public void setOnItemLongClickListener(
			final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return listener.onItemLongClick(parent, view,
						position - getHeaderViewsCount(), id);
			}

		});
	}

	@Override
	public void addHeaderView(View v) {
		// Headers added without extra arguments are not selectable.
		addHeaderView(v, null, false);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {		
		// A shown empty view is removed and added again after the new header, so it stays below
		// all other headers.
		if(v!=emptyView)
		{
			boolean fromShown = false;
			if(emptyView!=null && isEmptyViewShown)
			{
				removeHeaderView(emptyView);
				fromShown = true;
			}
			super.addHeaderView(v, data, isSelectable);	
			if(fromShown)
			{	
				super.addHeaderView(emptyView, data, isSelectable);
			}
		}
		else
		{	
			super.addHeaderView(v, data, isSelectable);	
		}
	}

	@Override
	public void addFooterView(View v) {
		// Footers added without extra arguments are not selectable.
		addFooterView(v, null, false);
	}

	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		super.addFooterView(v, data, isSelectable);
	}

	
	public interface OnSingleTapUpListener
	{
		boolean onSingleTapUp(MotionEvent e);
	}
	public interface OnSingleTapUpInNoItemListener
	{
		boolean onSingleTapUpInNoItem(MotionEvent e);
	}
	private OnSingleTapUpListener onSingleTapUpListener;
	private OnClickListener onClickListener;
	private OnScrollListener onScrollListener;
	private OnSingleTapUpInNoItemListener onSingleTapUpInNoItemListener;
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(onClickListener!=null)
			onClickListener.onClick(this);
		boolean ret = false;
		if(onSingleTapUpListener!=null)
			ret = onSingleTapUpListener.onSingleTapUp(e);
		if(!ret&&onSingleTapUpInNoItemListener!=null
				&& pointToPosition((int)e.getX(),(int)e.getY())<0)
			onSingleTapUpInNoItemListener.onSingleTapUpInNoItem(e);
		return ret;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceY is the previous y minus the current y, so dragging down at the top gives a
		// negative value. Example: a 30 px downward drag adds -10 to scrollY. When content fits
		// both ends, the stretch moves freely; otherwise it is clamped at 0 on the way back.
		// Returning false leaves normal scrolling to ListView.
		boolean atTop = isAtTop();
		boolean atBottom = isAtBottom();
		if (atTop && atBottom) {
			scrollY += (distanceY / SPEED);
		} else if ((atTop && distanceY < 0) || scrollY < 0) {
			// 到顶部且向下拉 || 已拉伸
			scrollY += (distanceY / SPEED);
			if (scrollY > 0) {
				scrollY = 0;
			}
		} else if ((atBottom && distanceY > 0) || scrollY > 0) {
			// 到底部且向上拉 || 已拉伸
			scrollY += (distanceY / SPEED);
			if (scrollY < 0) {
				scrollY = 0;
			}
		} else {
			return false;
		}
		// The finger now controls the stretch, so any running spring-back is stopped.
		mScroller.abortAnimation();
		onOverScrolled(0, (int) scrollY, false, false);
		// Once the stretch passes 3 px, the parent is told not to intercept, so a scrolling parent
		// cannot take over the gesture.
		if (Math.abs(scrollY) > SPEED && getParent() != null) {
			ViewParent parent = getParent();
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are left to ListView.
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops the spring-back at its current offset.
		mScroller.abortAnimation();
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Subclasses return true when they show the stretch themselves; the base returns false, so
	 * onOverScrolled offsets the rows instead.
	 */
	protected boolean setHeaderHeight(int headerHeight) {
		return false;
	}

	protected boolean setFooterHeight(int footerHeight) {
		return false;
	}

	/**
	 * An empty list is neither at the top nor at the bottom, so onScroll never stretches it.
	 */
	protected boolean isAtTop() {
		return getChildCount() > 0 && getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() - getPaddingTop() >= 0;
	}

	/**
	 * getCount includes headers and footers, so the blank footer must be visible for this to be
	 * true.
	 */
	protected boolean isAtBottom() {
		return getChildCount() > 0
				&& getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom()
						+ getPaddingBottom() <= getHeight();
	}

	@Override
	public View getView() {
		return this;
	}
	
	@Override
	public AbsAdapter<?> getAbsAdapter() {
		return adapter;
	}

	/**
	 * Stops the spring-back and ends AbsListView's internal fling by reflection; a failure is
	 * silently ignored.
	 */
	public void stopFling(){
		mScroller.abortAnimation();
		try {
			Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
			f.setAccessible(true);
			Method method = f.getType().getDeclaredMethod("endFling");
			method.setAccessible(true);
			method.invoke(f.get(this));
		} catch (Exception e) {
		}
	}
	
	/**
	 * When false, the adapter's image-loading lock and unlock are skipped; the outside listener is
	 * still called.
	 */
	protected boolean needParentOnScrollListener = true;
	private int scrollState;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Visible positions are converted to adapter positions; example: first 3, last 10, one
		// header gives 2..9 to unlock. Any scrolling state locks loading.
		if (adapter != null && needParentOnScrollListener) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				int tmpCount = getHeaderViewsCount();
				adapter.unlockloadingImageThread(getFirstVisiblePosition()
						- tmpCount, getLastVisiblePosition() - tmpCount);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case OnScrollListener.SCROLL_STATE_FLING:
				adapter.lockLoadingImageThreadWhenScrolling();
				break;
			}
		}
		
		if(onScrollListener!=null)
		{
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(onScrollListener!=null)
		{
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	/**
	 * An AbsAdapter is judged by isEmpty. For other adapters, getAdapter() includes headers and
	 * footers in its count; example: 2 headers, no footers and a count of 2 means empty, so the
	 * empty view is shown.
	 */
	private final DataSetObserver observer = new DataSetObserver(){
		@Override
		public void onChanged() {
			if(adapter!=null){
				if(!adapter.isEmpty()){
					int tmpCount = getHeaderViewsCount();
					adapter.unlockloadingImageThread(getFirstVisiblePosition()
							- tmpCount, getLastVisiblePosition() - tmpCount);
					hideEmptyView();
					return;
				}
			}
			else if(getAdapter()!=null && getAdapter().getCount()>getHeaderViewsCount()+getFooterViewsCount())
			{
				hideEmptyView();
				return;
			}
			
			showEmptyView();
		}
	};
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is removed from the previous adapter; only an AbsAdapter is kept in the
		// adapter field, and others are reached through getAdapter().
		if (this.adapter != null) {
			try {
				this.adapter.unregisterDataSetObserver(observer);
			} catch (Exception e) {
			}
			this.adapter = null;
		} else if (getAdapter() != null) {
			try {
				getAdapter().unregisterDataSetObserver(observer);
			} catch (Exception e) {
			}
		}

		super.setAdapter(null);
		if (adapter instanceof AbsAdapter<?>) {
			this.adapter = (AbsAdapter<?>) adapter;
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			// The observer is registered on the adapter passed in, so its changes toggle the empty
			// view.
			adapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The click listener is stored and called from onSingleTapUp instead of through View's
		// click handling.
		this.onClickListener = l;
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.onScrollListener = l;
	}

	public void setOnSingleTapUpListener(OnSingleTapUpListener l) {
		this.onSingleTapUpListener = l;
	}

	public void setOnSingleTapUpInNoItemListener(OnSingleTapUpInNoItemListener l) {
		this.onSingleTapUpInNoItemListener = l;
	}
	
	public void setNeedParentOnScrollListener(boolean need)
	{
		this.needParentOnScrollListener = need;
	}

	@Override
	public int getBlankHeaderHeight() {
		return blankHeaderHeight;
	}

	@Override
	public void setBlankHeaderHeight(int height) {
		this.blankHeaderHeight = height;
		// The padding is reapplied so the new height shows at once.
		blankHeader.setPadding(0, blankHeaderHeight, 0, -getDividerHeight());
	}

	/**
	 * Reads ListView's private header list by reflection; returns null if that fails.
	 */
	protected List<FixedViewInfo> getHeaderViewInfos()
	{
		try {
			Field field = ListView.class.getDeclaredField("mHeaderViewInfos");
			field.setAccessible(true);
			return (List<FixedViewInfo>) field.get(this);
		}catch (Throwable e){
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void setDividerHeight(int height) {
		// Only a real change repads the blank views, keeping their negative bottom padding equal
		// to the divider.
		if (getDividerHeight() != height) {
			super.setDividerHeight(height);
			if (blankHeader != null)
				blankHeader.setPadding(0, blankHeaderHeight, 0,
						-getDividerHeight());
			if (blankFooter != null)
				blankFooter.setPadding(0, blankFooterHeight, 0,
						-getDividerHeight());
		}
	}

	@Override
	public int getBlankFooterHeight() {
		return blankFooterHeight;
	}

	@Override
	public void setBlankFooterHeight(int height) {
		// The blank footer is created and added on the first call; later calls only repad it.
		blankFooterHeight = height;
		if (blankFooter == null) {
			blankFooter = new FrameLayout(getContext());
			addFooterView(blankFooter);
		}
		blankFooter.setPadding(0, blankFooterHeight, 0, -getDividerHeight());
	}

	/**
	 * The new cap is applied in onSizeChanged.
	 */
	public void setMaxHeight(int max_height) {
		this.max_height = max_height;
		invalidate();
	}

	protected boolean inTouch;
	/**
	 * Current stretch: negative past the top, positive past the bottom, 0 when none. It is a float
	 * so that drag steps divided by SPEED keep their fractions.
	 */
	protected float scrollY;
	protected OverScroller mScroller;
	/**
	 * True while emptyView is inserted as a header.
	 */
	protected boolean isEmptyViewShown;
	private View blankFooter;
	private View blankHeader;
	private int blankFooterHeight;
	protected MyProgressBar progressBar;
	private GestureDetector gestureDetector;

	private Field mPendingCheckForTap;
	private Field mPendingCheckForLongPress;
	private Field mTouchMode;
	/**
	 * Divides drag distance in onScroll and is also the stretch size at which the parent is
	 * blocked from intercepting.
	 */
	private static final short SPEED = 3;

	public int getScrollState(){
		return scrollState;
	}

	private View emptyView;
	/**
	 * The empty view is inserted as a header, not toggled by visibility. If the list has no height
	 * yet, its height is set at the first pre-draw after the height becomes non-zero.
	 */
	private void showEmptyView()
	{
		//不支持多个空白布局
		if(emptyView!=null && !isEmptyViewShown)
		{
			isEmptyViewShown = true;
			if(emptyView.getLayoutParams()==null)
			{
				if(getHeight()==0)
				{
					getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

						@Override
						public boolean onPreDraw() {
							// Returning true lets the frame draw and keeps waiting for a real
							// height.
							if(getHeight()==0)
								return true;
							getViewTreeObserver().removeOnPreDrawListener(this);
							// 已作为头部加入：只改高度，保留列表给头部的类型，免得移除后被当作条目复用
							if (emptyView.getLayoutParams() != null) { emptyView.getLayoutParams().height = getHeight()-blankHeaderHeight-blankFooterHeight; emptyView.requestLayout(); } else
							emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,getHeight()-blankHeaderHeight-blankFooterHeight));
							// Returning false cancels this frame so that the list lays out again
							// with the new height.
							return false;
						}
						
					});
				}
				else{
					emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,getHeight()-blankHeaderHeight-blankFooterHeight));
				}
			}
			addHeaderView(emptyView);
		}
	}
	/**
	 * The flag is cleared only if the header was actually removed.
	 */
	private void hideEmptyView(){
		if(emptyView!=null && isEmptyViewShown)
		{
			if(removeHeaderView(emptyView))
				isEmptyViewShown = false;
		}
	}
	
	@Override
	public void setEmptyView(View emptyView)
	{
		// An empty view that already has another parent uses ListView's own empty-view handling.
		// Otherwise it is kept here, the old one is hidden, and the new one is shown at once if
		// the list is empty by the same rule as the observer.
		if(emptyView!=null && emptyView.getParent()!=null)
		{
			if(emptyView.getParent()!=this)
			{
				super.setEmptyView(emptyView);
				return;
			}
		}
		if(this.emptyView!=emptyView)
		{
			hideEmptyView();
			this.emptyView = emptyView;
			if(adapter != null ? adapter.isEmpty() : (getAdapter() == null || getAdapter().getCount() <= getHeaderViewsCount()+getFooterViewsCount()))
			{
				showEmptyView();
			}
		}
	}
	
	@Override
	public View getEmptyView(){
		// Prefers the header-style empty view, falling back to ListView's own.
		if(emptyView!=null)
			return emptyView;
		return super.getEmptyView();
	}

	@Override
	public void addOnTouchListener(OnTouchListener l){
		// The set is created on the first listener.
		if(onTouchListeners == null){
			onTouchListeners = new HashSet<>();
		}
		onTouchListeners.add(l);
	}


	/**
	 * Holds the last state this view saved; onRestoreInstanceState prefers it over the state
	 * passed in.
	 */
	private Parcelable state;
	@Override
	public Parcelable onSaveInstanceState() {
		state = super.onSaveInstanceState();
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if(this.state!=null){
			super.onRestoreInstanceState(this.state);
		}
		else{
			super.onRestoreInstanceState(state);
		}
	}
}
