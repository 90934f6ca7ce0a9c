/*
 * A vertical grid with rubber-band overscroll. A GestureDetector reads each touch, and at the top
 * or bottom edge onScroll adds a third of each drag to scrollY and applies it through
 * onOverScrolled, so the content trails the finger. On up or cancel, onMotionUp starts an
 * OverScroller animation from that offset back to zero, and computeScroll replays it frame by
 * frame. While an offset is held or the animation runs, touches are kept from normal list
 * scrolling and from children. Scroll-state changes pause or resume image loading on an AbsAdapter
 * before reaching any outside scroll listener.
 */
package com.obtazo.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.obtazo.library.R;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.interfaces.ScrollableView;
import com.obtazo.library.widget.nestedscroll.NestedScrollHelper;
import com.obtazo.library.widget.progress.MyProgressBar;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class OverScrollGridView extends GridView implements ScrollableView, GestureDetector.OnGestureListener, AbsListView.OnScrollListener 
{
	/** 每次滑动屏幕的速度*/
	private static final short SPEED = 3;
	
	/** 悬浮进度条*/
	protected MyProgressBar progressBar;
	/** 手势识别器*/
	private GestureDetector gestureDetector;
	/** 控制滚动的{@link OverScroller}*/
	protected OverScroller mScroller;
	/** 垂直方向上的已经滑动的距离*/
	protected float scrollY;
	/** 用户是否正在触屏*/
	protected boolean inTouch;
	/** 手指是否移动过了*/
	protected boolean moved;
	/** 绑定的AbsAdapter*/
	private AbsAdapter<?> adapter;
	/** OnScrollListener，给外面调用，不能覆盖默认的OnScrollListener*/
	private OnScrollListener onScrollListener;
	/** 单击抬起监听器*/
	private OverScrollListView.OnSingleTapUpListener onSingleTapUpListener;
	/** 额外触摸事件监听器*/
	private Set<OnTouchListener> onTouchListeners;
	/** 如果点击的是没有Item的区域，触发{@link OverScrollListView.OnSingleTapUpInNoItemListener}*/
	private OverScrollListView.OnSingleTapUpInNoItemListener onSingleTapUpInNoItemListener;
	
	/** 当前Scroll的状态*/
	private int scrollState;
	
	/**
	 * Handles to private AbsListView fields, looked up once in init; they stay null if the lookup
	 * throws, and each use catches its own exception.
	 */
	private Field mPendingCheckForTap;
	private Field mPendingCheckForLongPress;
	private Field mTouchMode;
	
	/** 点击事件监听器*/
	private OnClickListener onClickListener;
	
	/** 是否根据滚动状态控制Adapter的图片加载*/
	protected boolean needParentOnScrollListener = true;
	
	/** 对Adapter数据变化进行观察*/
	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged() 
		{
			// When the data changes and items exist, image loading is reopened for the rows on
			// screen, so new rows get images without waiting for a scroll to end.
			if(adapter != null && !adapter.isEmpty())
			{
				adapter.unlockloadingImageThread(getFirstVisiblePosition(), getLastVisiblePosition());
			}
		};
	};
	
	public OverScrollGridView(Context context) {
		super(context);
		init();
	}

	public OverScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() 
	{
		setFadingEdgeLength(0);
		setCacheColorHint(0);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
		//注册嵌套滑动
		NestedScrollHelper.register(this);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			setSelector(R.color.transparent);
		}
		else
		{
			setDrawSelectorOnTop(true);
		}
		// Registered on super because this class's setOnScrollListener only stores the outside
		// listener, so the adapter locking in onScrollStateChanged runs ahead of it.
		super.setOnScrollListener(this);//不能被覆盖掉
		gestureDetector = new GestureDetector(getContext(), this);
		mScroller = new OverScroller(getContext());
		try
		{
			mPendingCheckForTap = AbsListView.class.getDeclaredField("mPendingCheckForTap");
			mPendingCheckForTap.setAccessible(true);
			mPendingCheckForLongPress = AbsListView.class.getDeclaredField("mPendingCheckForLongPress");
			mPendingCheckForLongPress.setAccessible(true);
			mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
			mTouchMode.setAccessible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			inTouch = true;
			moved = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			inTouch = false;
			break;
		}
		// While the spring-back runs, every event is intercepted, so children get no touches until
		// the content settles. Once idle, the standard decision is used, and an event left to
		// children is also fed to onTouchEvent so the gesture detector sees the whole gesture.
		if(mScroller.isFinished())
		{
			boolean ignore = super.onInterceptTouchEvent(ev);
			//不拦截时也让自己的onTouchEvent处理该事件
			if(!ignore)
			{
				onTouchEvent(ev);
			}
			return ignore;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Extra listeners see every event first, whatever the rest of this method decides; being a
		// HashSet, they run in no set order.
		if(onTouchListeners != null)
		{
			for (OnTouchListener onTouchListener : onTouchListeners) 
			{
				onTouchListener.onTouch(this, event);
			}
		}
		boolean effected = gestureDetector.onTouchEvent(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			inTouch = true;
			moved = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			inTouch = false;
			if(scrollY != 0)
			{
				onMotionUp((int) scrollY);
			}
			//手指抬起后立刻允许父控件拦截自己的事件
			if(getParent() != null)
			{
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(effected)
			{
				onMotionMove();
				// On the first move that onScroll consumed, the pending tap and long-press checks
				// are dropped and the pressed highlight is cleared, so dragging the offset does
				// not also click the item under the finger.
				if(!moved)//头次进入移动事件
				{
					moved = true;
					if(getHandler() != null)
					{
						try 
						{
							//移除AbsListView中待执行的点击和长按检查
							getHandler().removeCallbacks((Runnable) mPendingCheckForTap.get(this));
							getHandler().removeCallbacks((Runnable) mPendingCheckForLongPress.get(this));
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					//AbsListView的过度滚动触摸模式
					setTouchMode(5);
					//清除当前GridView下子View的按下效果
					for (int i = 0, count = getChildCount(); i < count; i++) 
					{
						View view = getChildAt(i);
						if(view.isPressed())
						{
							view.setPressed(false);
							break;
						}
					}
				}
			}
			break;
		}
		
		// While an offset is held, the event is swallowed so AbsListView does not scroll the rows
		// at the same time.
		if(scrollY != 0)
		{
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	protected void onMotionMove()
	{
		
	}
	
	/**
	 * For startY = -60 the scroller runs dy = 60 over 400 ms, ending at zero; computeScroll copies
	 * each step into scrollY.
	 */
	protected void onMotionUp(int startY)
	{
		if(startY != 0)
		{
			mScroller.startScroll(0, startY, 0, -startY, 400);
			invalidate();
		}
	}
	
	@Override
	public void computeScroll() 
	{
		// Copying the current Y into scrollY lets onScroll and onTouchEvent see the animated
		// offset mid-flight.
		if(mScroller.computeScrollOffset())
		{
			scrollY = mScroller.getCurrY();
			onOverScrolled(0, (int) scrollY, false, false);
			postInvalidate();
		}
	}
	
	/**
	 * 通过反射设置AbsListView的mTouchMode
	 * @param touchMode
	 */
	private void setTouchMode(int touchMode)
	{
		try 
		{
			mTouchMode.set(this, touchMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		// Every single tap fires the click listener, on an item or not, because setOnClickListener
		// stores it here instead of passing it to View.
		if(onClickListener != null)
		{
			onClickListener.onClick(this);
		}
		boolean result = false;
		if(onSingleTapUpListener != null)
		{
			result = onSingleTapUpListener.onSingleTapUp(e);
		}
		// The empty-area listener runs only when the tap listener did not report handling the tap,
		// and pointToPosition returns a negative value where no item lies.
		if(!result && onSingleTapUpInNoItemListener != null)
		{
			//点击位置没有对应的Item
			if(pointToPosition((int) e.getX(), (int) e.getY()) < 0)
			{
				onSingleTapUpInNoItemListener.onSingleTapUpInNoItem(e);
			}
		}
		return result;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		// A grid too short to scroll follows the drag both ways unclamped. A pull at the top or an
		// existing negative offset cannot cross zero: with scrollY = -2 and distanceY = 9, the
		// offset becomes -2 + 3 = 1, which is clamped to 0. The bottom case mirrors this. Any
		// other drag returns false, so the rows scroll normally.
		boolean atTop = isAtTop();
		boolean atBottom = isAtBottom();
		if(atTop && atBottom)//垂直方向控件不滚动的情况，例如只有一个item的时候
		{
			scrollY += distanceY / SPEED;
		}
		else if(atTop && distanceY < 0 || scrollY < 0)//手指向下滚动，下拉，离开顶部
		{
			scrollY += distanceY / SPEED;
			if(scrollY > 0)
			{
				scrollY = 0;
			}
		}
		else if(atBottom && distanceY > 0 || scrollY > 0)//手指向上滚动，慢慢抬高
		{
			scrollY += distanceY / SPEED;
			if(scrollY < 0)
			{
				scrollY = 0;
			}
		}
		else
		{
			return false;
		}
		// A drag cancels a running spring-back so the finger takes over from the current offset.
		mScroller.abortAnimation();
		onOverScrolled(0, (int) scrollY, false, false);
		// The parent is only stopped from intercepting once the offset passes SPEED pixels.
		if(Math.abs(scrollY) > SPEED)
		{
			if(getParent() != null)
			{
				//在拖动的时候立刻禁止父控件拦截自己的事件
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		mScroller.abortAnimation();
		return false;
	}
	
	protected boolean isAtTop()
	{
		// With no children, both edge tests are false, so onScroll returns false and no offset
		// builds up.
		return getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() - getPaddingTop() >= 0;
	}
	
	protected boolean isAtBottom()
	{
		return getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1 && 
				getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom() <= getHeight();
	}
	
	public int getScrollState() {
		return scrollState;
	}
	
	public void showProgress()
	{
		if(progressBar == null)
		{
			progressBar = new MyProgressBar(this);
		}
		progressBar.startAnimation();
	}
	
	public void hideProgress()
	{
		if(progressBar != null)
		{
			progressBar.stopAnimation();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) 
	{
		// The grid is detached first. Errors from unregistering, such as the observer never having
		// been registered, are ignored, and the old AbsAdapter reference is cleared.
		ListAdapter oldAdapter = getAdapter();
		super.setAdapter(null);
		if(oldAdapter != null)
		{
			try 
			{
				oldAdapter.unregisterDataSetObserver(observer);
			} 
			catch (Exception e) 
			{
				
			}
			this.adapter = null;
		}
		// Every new adapter gets the observer, but only an AbsAdapter is kept for the
		// image-loading calls.
		if(adapter != null)
		{
			adapter.registerDataSetObserver(observer);
		}
		if(adapter instanceof AbsAdapter)
		{
			this.adapter = (AbsAdapter<?>) adapter;
		}
		super.setAdapter(adapter);
	}
	
	public AbsAdapter<?> getAbsAdapter() 
	{
		return adapter;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// needParentOnScrollListener turns the loading control off, while the outside listener
		// still gets every state.
		this.scrollState = scrollState;
		if(adapter != null && needParentOnScrollListener)
		{
			switch (scrollState)
			{
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.lockLoadingImageThreadWhenScrolling();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					adapter.unlockloadingImageThread(getFirstVisiblePosition(), getLastVisiblePosition());
					break;
			}
		}
		if(onScrollListener != null)
		{
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		if(onScrollListener != null)
		{
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setNeedParentOnScrollListener(boolean needParentOnScrollListener) 
	{
		this.needParentOnScrollListener = needParentOnScrollListener;
	}

	@Override
	public View getView() 
	{
		return this;
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) 
	{
		this.onClickListener = onClickListener;
	}
	
	public void setOnSingleTapUpListener(OverScrollListView.OnSingleTapUpListener onSingleTapUpListener) 
	{
		this.onSingleTapUpListener = onSingleTapUpListener;
	}
	
	public void setOnSingleTapUpInNoItemListener(OverScrollListView.OnSingleTapUpInNoItemListener onSingleTapUpInNoItemListener) 
	{
		this.onSingleTapUpInNoItemListener = onSingleTapUpInNoItemListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) 
	{
		this.onScrollListener = onScrollListener;
	}
	
	@Override
	public void addOnTouchListener(OnTouchListener onTouchListener) 
	{
		if(onTouchListeners == null)
		{
			onTouchListeners = new HashSet<OnTouchListener>();
		}
		onTouchListeners.add(onTouchListener);
	}
}
