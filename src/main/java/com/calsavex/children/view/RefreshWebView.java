/*
 * A FrameLayout wraps a WebView and lets the user drag the whole layout past the top or bottom of
 * the page, at one third of the finger travel. Pulling down beyond the height of a hidden header
 * arms a refresh, and releasing starts it through the listener. refreshComplete then scrolls the
 * header away. Every touch is intercepted and fed to a GestureDetector, and onScroll stores
 * scrollY, distanceY and the edge flags that onTouchEvent reads to decide whether the WebView also
 * gets the event. An OverScroller animates the settle, driven by computeScroll.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.ProgressBar;

import com.calsavex.children.R;
import com.obtazo.library.interfaces.AdapterInterface;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.manager.ViewDefaultSettingManager;
import com.obtazo.library.util.ViewUtil;

public class RefreshWebView extends FrameLayout implements Refreshable, GestureDetector.OnGestureListener{

    /**
     * Drag deltas are divided by this, so a 30px finger move shifts the layout 10px.
     */
    protected static final short SPEED = 3;//减速大小

    private GestureDetector gestureDetector;

    private OnRefreshListener mOnRefreshListener;

    protected View mHeaderView;
    /**
     * Measured once in init; it is both the header offset and the pull distance that arms a
     * refresh.
     */
    private int mHeaderViewHeight;
    private ImageView mHeaderImageView;
    private ProgressBar mHeaderProgressBar;

    /**
     * Current vertical offset of this layout: negative while the header is pulled into view,
     * positive when dragged up past the bottom. It is kept as a float so damped fractional steps
     * accumulate.
     */
    protected float scrollY;
    /**
     * Last delta seen by onScroll; onTouchEvent uses its sign to choose whether the WebView also
     * receives the event.
     */
    protected float distanceY;
    protected boolean isAtTop;
    protected boolean isAtBottom;

    protected RotateAnimation mFlipAnimation;
    protected RotateAnimation mReverseFlipAnimation;

    private WebView mWebView;
    /**
     * 2 is resting with the arrow normal, 3 is pulled past the header with the arrow flipped, and
     * 4 is refreshing.
     */
    protected int mHeaderState = 2; //常规状态
    private OverScroller mScroller;

    private boolean refreshable = true;//是否可以刷新

    public RefreshWebView(final Context context) {
        super(context);
        init();
    }

    public RefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mWebView = (WebView)LayoutInflater.from(getContext()).inflate(R.layout.refresh_web_view,null);
        // Added before the header, so the header, inflated later into this FrameLayout, draws on
        // top.
        addView(mWebView);
        //箭头翻转动画
        mFlipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        //箭头重置翻转动画
        mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        //inflate刷新 Header
        View.inflate(getContext(), R.layout.widget_refresh_header, this);
        mHeaderView = findViewById(R.id.pull_to_refresh_header_parent);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);

        //测量refresh_header高度，为translationY 提供
        ViewUtil.measureViewHeight(mHeaderView);
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        // The header sits above the top edge by its own height, so it shows only when this layout
        // is scrolled to a negative Y.
        mHeaderView.setTranslationY(-mHeaderViewHeight);

        if (ViewDefaultSettingManager.refresh_icon_res != 0)
            mHeaderImageView.setImageResource(ViewDefaultSettingManager.refresh_icon_res);

        mScroller = new OverScroller(getContext());

        gestureDetector = new GestureDetector(getContext(),this);
    }

    public WebView getWebView(){
        return mWebView;
    }

    protected void onMotionMove() {
        if (refreshable)
            headerPrepareToRefresh();
    }

    protected void onMotionUp(int scrollY) {
        // Nothing to animate when already at rest.
        if (scrollY != 0) {
            // headerRefreshing runs only when the earlier checks pass, and it fires the listener.
            // For example, scrollY -150 with header 100 scrolls by 50 and parks at -100 with the
            // header visible. Otherwise it scrolls back to 0.
            if (refreshable && scrollY < 0 && headerRefreshing())
                mScroller.startScroll(0, scrollY, 0, -scrollY - mHeaderViewHeight, 400);
            else
                mScroller.startScroll(0, scrollY, 0, -scrollY, 400);
            invalidate();
        }
    }

    /**
     * 下拉距离超过Header高度时翻转箭头，回退到Header高度以内时恢复箭头。
     */
    private void headerPrepareToRefresh() {
        if (mHeaderView != null) {
            Log.i("mao", getScrollY() + "");
            // With a 100px header the arrow flips once scrollY reaches -100 or below.
            if (getScrollY() <= -mHeaderViewHeight) {
                if (mHeaderState == 2) {
                    mHeaderImageView.startAnimation(mFlipAnimation);
                    mHeaderState = 3;
                }
            } else if (mHeaderState == 3) {
                mHeaderImageView.startAnimation(mReverseFlipAnimation);
                mHeaderState = 2;
            }
        }
    }

    private boolean headerRefreshing() {
        // Without a listener no refresh starts, and release simply snaps back to 0.
        if (mHeaderView != null && mHeaderState == 3 && mOnRefreshListener != null) {
            mHeaderState = 4;
            mHeaderImageView.clearAnimation();
            mHeaderImageView.setVisibility(INVISIBLE);
            mHeaderProgressBar.setVisibility(VISIBLE);
            mOnRefreshListener.onHeaderRefresh(this);
            return true;
        }
        return false;
    }

    private boolean onHeaderRefreshComplete() {
        if (mHeaderState == 4) {
            mHeaderImageView.setVisibility(VISIBLE);
            mHeaderProgressBar.setVisibility(INVISIBLE);
            mHeaderState = 2;
            // Scrolls from -height to 0, which hides the header from where onMotionUp parked it.
            mScroller.startScroll(0, -mHeaderViewHeight, 0, mHeaderViewHeight, 400);
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public AdapterInterface<?> getAbsAdapter() {
        return null;
    }

    @Override
    public boolean refreshComplete() {
        return onHeaderRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public void setRefreshIcon(int imgRes) {
        if (mHeaderImageView != null)
            mHeaderImageView.setImageResource(imgRes);
    }

    @Override
    public void setRefreshable(boolean refreshable) {
        // Acts only on a change; hiding uses GONE so the header takes no space.
        if (this.refreshable != refreshable){
            this.refreshable = refreshable;
            if (refreshable)
                mHeaderView.setVisibility(VISIBLE);
            else
                mHeaderView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops a running settle so the finger catches the layout where it is.
        mScroller.abortAnimation();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Cached in fields because onTouchEvent reads them after this returns.
        isAtTop = isAtTop();
        isAtBottom = isAtBottom();
        // Content fits on screen, so drags accumulate in both directions without clamping.
        if (isAtTop && isAtBottom)//全部显示，上下临界点都刷新点
            scrollY += distanceY / SPEED;
        else if ((isAtTop && distanceY < 0) || scrollY < 0) {//头刷新，向下滑动多余距离
            scrollY += distanceY / SPEED;
            if (scrollY > 0)
                scrollY = 0;
        } else if ((isAtBottom && distanceY > 0) || scrollY > 0) {//尾刷新，向上滑动多余距离
            scrollY += distanceY / SPEED;
            if (scrollY < 0)
                scrollY = 0;
        } else
            return false;

        this.distanceY = distanceY;
        mScroller.abortAnimation();
        scrollTo(0, (int) scrollY);
        // Past 3px of displacement, the parent is told not to intercept, so it cannot take over
        // the drag.
        if (Math.abs(scrollY) > SPEED && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private boolean isAtBottom(){
        // canScrollVertically(1) is false when no content remains below.
        return !mWebView.canScrollVertically(1);
    }

    private boolean isAtTop(){
        return !mWebView.canScrollVertically(-1);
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
        // Every event comes here, so onTouchEvent alone decides what the WebView receives.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onMotionMove();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onMotionUp((int) scrollY);
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The WebView gets the event when the layout is at rest, or when the last move pushed
        // further past an edge.
        if (scrollY == 0 || (isAtTop && distanceY < 0) || (isAtBottom && distanceY > 0))
            mWebView.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances animations started with startScroll and keeps scrollY in step, so the next drag
        // continues from the animated position.
        if (mScroller.computeScrollOffset()) {
            scrollY = mScroller.getCurrY();
            scrollTo(0, (int) scrollY);
            postInvalidate();
        }
    }
}
