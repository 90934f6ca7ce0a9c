/*
 * Pull-to-refresh layout that puts a header above one content ViewGroup and hides it with a
 * negative top padding equal to the header's measured height. Every touch is intercepted and fed
 * to a GestureDetector; onScroll turns downward drags at the content's top into a negative
 * scrollY, and onTouchEvent applies it with scrollTo. On each move the header arrow flips once the
 * pull passes the header height. On release the view either enters refreshing state, keeping the
 * header shown and calling the listener, or springs back through the Scroller. refreshComplete
 * later hides the header again, and an optional progress indicator is drawn over the view while
 * running.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calsavex.children.R;
import com.obtazo.library.interfaces.AdapterInterface;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.manager.ViewDefaultSettingManager;
import com.obtazo.library.util.ViewUtil;
import com.obtazo.library.widget.progress.MyProgressBar;

public class MyRefreshView extends RelativeLayout implements
		GestureDetector.OnGestureListener, Refreshable {

	private OnRefreshListener mOnRefreshListener;
	protected Scroller mScroller;
	private ImageView mHeaderImageView;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Finger travel is divided by this, so a 30px drag moves the content 10px.
	 */
	protected static final short SPEED = 3;

	/**
	 * Header states used below: 2 idle, 3 pulled past the header height and ready to refresh on
	 * release, 4 refreshing.
	 */
	protected int mHeaderState = 2;
	/**
	 * Zero until addHeaderView measures the header, and setTotalHeight uses that zero to run its
	 * setup only once.
	 */
	private int mHeaderViewHeight;
	protected boolean freshable = true;

	private GestureDetector gestureDetector;

	protected View mHeaderView;

	/**总的内容区域*/
	protected ViewGroup container;

	/**
	 * Offset built up during one gesture, negative while pulling down; reset to 0 on release.
	 */
	protected float scrollY;

	protected RotateAnimation mFlipAnimation;
	protected RotateAnimation mReverseFlipAnimation;

	public MyRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRefreshView(Context context) {
		super(context);
		init();
	}

	/**
	 * Both arrow rotations pivot on the icon's centre and last 250ms; fillAfter keeps the arrow in
	 * its end orientation between flips.
	 */
	private void init() {
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mHeaderView = new FrameLayout(getContext());
		mHeaderView.setId(R.id.headerView);
		mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View.inflate(getContext(), R.layout.widget_refresh_header,
				(ViewGroup) mHeaderView);
		mHeaderImageView = (ImageView) mHeaderView
				.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.pull_to_refresh_progress);

		// A zero resource id means no default icon is set, so the layout's own image stays.
		if (ViewDefaultSettingManager.refresh_icon_res != 0) {
			mHeaderImageView
					.setImageResource(ViewDefaultSettingManager.refresh_icon_res);
		}

		mScroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), this);
	}

	/**
	 * Measured before being added, so the height is known when setTotalHeight shifts the padding.
	 */
	private void addHeaderView() {
		ViewUtil.measureViewHeight(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		addView(mHeaderView, 0);
	}

	public void setHeaderViewBackgroundResource(int resid) {
		mHeaderView.setBackgroundResource(resid);
	}

	/**判断是否已到达顶部*/
	private boolean isAtTop() {
		// Needs a container that has children and is not scrolled internally; a null container is
		// never at the top.
		return container != null && container.getChildCount() > 0
				&& container.getScrollY() == 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first inflated child becomes the content only if setContentView has not already
		// supplied one.
		if (getChildCount() > 0 && container == null) {
			container = (ViewGroup) getChildAt(0);
			setTotalHeight();
		}
	}

	public void setContentView(View content) {
		this.container = (ViewGroup) content;
		addView(content);
		setTotalHeight();
	}

	protected void setTotalHeight() {
		// Runs once: with a 60px header and top padding 0, the padding becomes -60 and the header
		// sits just above the visible area.
		if (mHeaderViewHeight == 0) {
			addHeaderView();

			setPadding(getPaddingLeft(), getPaddingTop() - mHeaderViewHeight,
					getPaddingRight(), getPaddingBottom());

			final View view = container;
			if (view != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Content is laid out below the header, so it starts at the top edge once the
				// padding pulls the header out of view.
				layoutParams.addRule(RelativeLayout.BELOW, mHeaderView.getId());
				view.setLayoutParams(layoutParams);
				// One-shot pre-draw hook that sets the content height to this view's height; the
				// listener is removed first so it fires once, and returning false skips the
				// current frame.
				view.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								view.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								LayoutParams lparams = (LayoutParams) view
										.getLayoutParams();
								lparams.height = getHeight();
								view.requestLayout();
								return false;
							}
						});
			}
		}
	}

	public void setFreshable(boolean freshable) {
		this.freshable = freshable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector returns true only when onScroll accepted the movement, so the layout
		// follows scrollY; otherwise the event may go to the content.
		if (gestureDetector.onTouchEvent(ev)) {
			this.scrollTo(0, (int) scrollY);
		} else {
			// 未偏移且不在刷新中时，把事件交给容器滚动
			if(getScrollY() == 0 && mHeaderState!=4){
				if(container != null){
					container.dispatchTouchEvent(ev);
				}
			}else{
				// While offset or refreshing, the content gets no events and any pressed state on
				// it is cleared.
				if(container != null){
					container.setPressed(false);
				}
			}
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				onActionUp();
				break;

			case MotionEvent.ACTION_MOVE:
				onActionMove();
				break;

			default:
		}
		// Always consumes, so this view keeps receiving the rest of the gesture.
		return true;
	}

	/**手指抬起松开回弹*/
	protected void onActionUp() {
		if (scrollY != 0) {// 手指放手时scrollY一般都不等于0
			// Pulled past the threshold: headerRefreshing switches to state 4, and the padding
			// grows by the header height so the header stays in view. With a 60px header and
			// scrollY -90 the scroll runs from -30 to 0, ending with the header fully shown.
			if (freshable && scrollY < 0 && headerRefreshing()) {
				setPadding(getPaddingLeft(), getPaddingTop()+mHeaderViewHeight, getPaddingRight(), getPaddingBottom());
				mScroller.startScroll(0, (int) scrollY + mHeaderViewHeight, 0, (int) -scrollY - mHeaderViewHeight, 400);
			}
			else {
				// Not refreshing, so the offset springs back from scrollY to 0 over 400ms.
				mScroller.startScroll(0, (int) scrollY, 0, (int) -scrollY, 400);
			}
			invalidate();
			// The Scroller now drives the remaining motion through computeScroll, so the next
			// gesture starts from zero.
			scrollY = 0;
		}
	}

	/**手指移动*/
	protected void onActionMove() {
		if (freshable) {
			headerPrepareToRefresh();
		}
	}

	@Override
	public void computeScroll() {
		// Called each frame while the Scroller runs; postInvalidate requests the next step until
		// the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	private void headerPrepareToRefresh() {
		if (mHeaderView != null) {
			// The threshold is reached when the layout has scrolled down by at least the header
			// height; state 4 is left alone in both branches.
			if (getScrollY() <= -mHeaderViewHeight) {
				if (mHeaderState == 2) {
					mHeaderImageView.startAnimation(mFlipAnimation);
					mHeaderState = 3;
				}
			} else if (mHeaderState == 3) {
				mHeaderImageView.startAnimation(mReverseFlipAnimation);
				mHeaderState = 2;// prepare to Fresh
			}
		}
	}

	/**
	 * Needs state 3 and a listener; otherwise it returns false and onActionUp just springs back.
	 */
	private boolean headerRefreshing() {
		if (mHeaderView != null && mHeaderState == 3
				&& mOnRefreshListener != null) {
			mHeaderState = 4;// refreshing;

			mHeaderImageView.clearAnimation();
			mHeaderImageView.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);

			mOnRefreshListener.onHeaderRefresh(this);

			return true;
		}
		else {
			return false;
		}
	}

	/**刷新结束，收起headerview*/
	private boolean onHeaderRefreshComplete() {
		// Only a refreshing header is collapsed: the padding added in onActionUp is removed and
		// the view scrolls from -height to 0. Returns false if no refresh was running.
		if (mHeaderState == 4) {
			setPadding(getPaddingLeft(), getPaddingTop() -mHeaderViewHeight
					, getPaddingRight(), getPaddingBottom());
			mHeaderImageView.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderState = 2;
			mScroller.startScroll(0, -mHeaderViewHeight, 0, mHeaderViewHeight,
					400);
			invalidate();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean refreshComplete() {
		return onHeaderRefreshComplete();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Children never get touches directly; the content receives them only through
	 * dispatchTouchEvent in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceY is the previous position minus the current one, so a finger moving down 30px
		// gives -30 and scrollY drops by 10. Returning false hands the event to the content.
		boolean isTop = isAtTop();
		boolean isBottom = isAtBottom();
		if (isTop && isBottom) {
			scrollY += distanceY / SPEED;
		} else if (isTop && (distanceY < 0 || scrollY < 0)
				&& Math.abs(distanceX) < Math.abs(distanceY)) {// 往下滑跟手指
			// If a step would carry a negative offset past zero, it snaps to 0 so the content
			// never ends up above its resting place.
			if (scrollY < 0 && scrollY + distanceY / SPEED > 0) {
				scrollY = 0;
			} else {
				scrollY += distanceY / SPEED;
			}
		} else if (isBottom && (distanceY > 0 || scrollY > 0)) {
			if (scrollY > 0 && scrollY + distanceY / SPEED < 0) {
				scrollY = 0;
			} else {
				scrollY += distanceY / SPEED;
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean isAtBottom() {
		return false;
	}

	@Override
	public void setRefreshIcon(int resId) {
		mHeaderImageView.setImageResource(resId);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void setRefreshable(boolean refreshable) {
		freshable = refreshable;
	}

	@Override
	public AdapterInterface<?> getAbsAdapter() {
		return null;
	}

	protected MyProgressBar progressBar ;

	@Override
	public void showProgress() {
		// Created on the first call and reused after that.
		if(progressBar == null){
			progressBar = new MyProgressBar(this);
		}

		progressBar.startAnimation();
	}

	@Override
	public void hideProgress() {
		if(progressBar != null){
			progressBar.stopAnimation();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// While running, the indicator is drawn at the current scroll offset, and invalidate keeps
		// requesting frames until hideProgress stops it.
		if(progressBar != null && progressBar.isStart()){
			progressBar.draw(canvas, 0, getScrollY());
			invalidate();
		}
	}

}
