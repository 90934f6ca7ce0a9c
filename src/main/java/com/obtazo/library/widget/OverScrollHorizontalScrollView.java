/*
 * A horizontal scroll view whose drags come from a GestureDetector instead of the framework.
 * onScroll moves the scrollX offset one to one inside the content and at a third of the drag past
 * either end, and onFling starts an OverScroller fling that can reach 50 dip past each end. When
 * the finger lifts, or when the scroller finishes with no finger down, scrollBack animates any
 * offset beyond the content edges back inside. Scroll changes are forwarded to an optional
 * listener.
 */
package com.obtazo.library.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.listener.OnScrollListener;
import com.obtazo.library.util.DipUtil;

public final class OverScrollHorizontalScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, ListSaveInstanceStateInterface
{
	/** 每次滑动屏幕的速度*/
	private static final short SPEED = 3;
	
	/** 手势识别器*/
	private GestureDetector gestureDetector;
	/** 控制滚动的{@link OverScroller}*/
	private OverScroller mScroller;
	/** 水平方向上的已经滑动的距离*/
	private float scrollX;
	/** 用户是否正在触屏*/
	private boolean isTouching;
	private OnScrollListener onScrollListener;
	
	public OverScrollHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OverScrollHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverScrollHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	private void init() 
	{
		setFadingEdgeLength(0);
		setOverScrollMode(OVER_SCROLL_NEVER);
		gestureDetector = new GestureDetector(getContext(), this);
		mScroller = new OverScroller(getContext());
	}
	
	/**
	 * Returning true cancels the superclass's touch-driven scrolling and leaves drags to onScroll.
	 * Other calls may overscroll by a third of the width, e.g. 300 px for a 900 px view.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
	        int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) 
	{
		if(isTouchEvent)
		{
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, getWidth() / SPEED, maxOverScrollY, isTouchEvent);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(onScrollListener != null)
		{
			onScrollListener.onScroll(this, l, t, oldl, oldt);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		// Every event reaches onTouchEvent before the normal intercept decision, so the detector
		// and the release spring-back also follow gestures that go to children.
		onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(gestureDetector != null)
		{
			gestureDetector.onTouchEvent(event);
			switch (event.getAction())
			{
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isTouching = false;
				// If a spring-back starts, the up event is consumed and HorizontalScrollView never
				// sees it.
				if(scrollBack())
				{
					return true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				break;
			}
		}
		return super.onTouchEvent(event);
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	protected boolean scrollBack()
	{
		// An offset left of zero, or any offset when the content is no wider than the view,
		// returns to zero. An offset past the right end returns to childWidth - width: view 400,
		// child 1000 and scrollX 700 give dx = 600 - 700 = -100. Otherwise nothing animates and
		// false is returned.
		if(getChildCount() <= 0)
		{
			return false;
		}
		if(scrollX < 0)
		{
			mScroller.startScroll((int) scrollX, 0, -(int) scrollX, 0, 400);
			invalidate();
			return true;
		}
		int width = getWidth();
		View child = getChildAt(0);
		int childWidth = child.getWidth();
		if(childWidth <= width)
		{
			mScroller.startScroll((int) scrollX, 0, -(int) scrollX, 0, 400);
			invalidate();
			return true;
		}
		if(scrollX + width > childWidth)
		{
			mScroller.startScroll((int) scrollX, 0, childWidth - width - (int) scrollX, 0, 400);
			invalidate();
			return true;
		}
		return false;
	}
	
	@Override
	public void computeScroll() 
	{
		if(mScroller.computeScrollOffset())
		{
			scrollX = mScroller.getCurrX();
			onOverScrolled((int) scrollX, 0, false, false);
			postInvalidate();
		}
		else if(!isTouching)
		{
			scrollBack();
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		if(getChildCount() > 0)
		{
			int extra = DipUtil.getIntDip(50);
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, -extra, getChildAt(0).getWidth() - getWidth() + extra, 0, 0);
			invalidate();
		}
		return false;
	}

	private boolean isAtLeft() 
	{
		return !canScrollHorizontally(-1);
	}

	private boolean isAtRight() 
	{
		return !canScrollHorizontally(1);
	}
	
	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		boolean atLeft = isAtLeft();
		boolean atRight = isAtRight();
		if(getChildCount() <= 0)
		{
			return false;
		}
		View child = getChildAt(0);
		int maxScrollValue = child.getWidth() - getWidth();
		if(atLeft && atRight)//滚动不了
		{
			scrollX += distanceX / SPEED;
		}
		else if(atLeft && distanceX < 0 || scrollX < 0)//手指向右滑动，左侧拉出
		{
			scrollX += distanceX / SPEED;
			if(scrollX > 0)
			{
				scrollX = 0;
			}
		}
		else if(atRight && distanceX > 0 || scrollX > maxScrollValue)//手指向左滑动，右侧拉出
		{
			scrollX += distanceX / SPEED;
			// In the right-pull branch the offset cannot drop below maxScrollValue, so easing back
			// stops at the content end.
			if(scrollX < maxScrollValue)
			{
				scrollX = maxScrollValue;
			}
		}
		else
		{
			// Inside the content the drag moves the offset one to one.
			scrollX += distanceX;
		}
		
		onOverScrolled((int) scrollX, 0, false, false);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		// A new touch stops any fling or spring-back and resyncs scrollX with the real position
		// before the next drag adds to it.
		mScroller.abortAnimation();
		scrollX = getScrollX();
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
}
