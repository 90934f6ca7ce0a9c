package com.obtazo.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtazo.library.util.DipUtil;

/**
 * 播放进度条：进度、缓冲进度和可拖动的圆点
 */
public class MySeekBar extends View {

	/**
	 * 进度变化的回调
	 */
	public interface OnProgressChangeListener {
		void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(MySeekBar seekBar);

		void onStopTrackingTouch(MySeekBar seekBar);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int max = 100;
	private int progress;
	/** 缓冲进度 0~100 */
	private int backProgress;
	private int trackHeight;
	private int thumbRadius;
	private OnProgressChangeListener onProgressChangeListener;

	public MySeekBar(Context context) {
		super(context);
		init();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		trackHeight = DipUtil.getIntDip(3);
		thumbRadius = DipUtil.getIntDip(7);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.onProgressChangeListener = listener;
	}

	public void setMax(int max) {
		this.max = Math.max(max, 0);
		if (progress > this.max) {
			progress = this.max;
		}
		invalidate();
	}

	public int getMaxProgress() {
		return max;
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 当前进度的百分比 0~100
	 */
	public int getProgressPercent() {
		return max == 0 ? 0 : (int) ((long) progress * 100 / max);
	}

	public void setProgressPercent(int percent) {
		setProgress((int) ((long) max * percent / 100), false);
	}

	/**
	 * 缓冲进度 0~100
	 */
	public void setBackProgress(int percent) {
		this.backProgress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	private void setProgress(int progress, boolean fromUser) {
		progress = Math.max(0, Math.min(max, progress));
		if (this.progress != progress) {
			this.progress = progress;
			invalidate();
			if (onProgressChangeListener != null) {
				onProgressChangeListener.onProgressChanged(this, progress, fromUser);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(thumbRadius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	private float getTrackLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float getTrackWidth() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - thumbRadius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getTrackLeft();
		float width = getTrackWidth();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float top = centerY - trackHeight / 2f;
		float bottom = top + trackHeight;
		paint.setColor(0x66ffffff);
		canvas.drawRect(left, top, left + width, bottom, paint);
		paint.setColor(0xaaffffff);
		canvas.drawRect(left, top, left + width * backProgress / 100f, bottom, paint);
		float x = left + (max == 0 ? 0 : width * progress / max);
		paint.setColor(0xff4bcaf0);
		canvas.drawRect(left, top, x, bottom, paint);
		paint.setColor(0xffffffff);
		canvas.drawCircle(x, centerY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (onProgressChangeListener != null) {
				onProgressChangeListener.onStartTrackingTouch(this);
			}
			trackTouch(event.getX());
			return true;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getX());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			trackTouch(event.getX());
			if (onProgressChangeListener != null) {
				onProgressChangeListener.onStopTrackingTouch(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void trackTouch(float x) {
		float width = getTrackWidth();
		if (width <= 0) {
			return;
		}
		float ratio = Math.max(0f, Math.min(1f, (x - getTrackLeft()) / width));
		setProgress(Math.round(ratio * max), true);
	}
}
