/*
 * A small custom view that blinks a red filled dot by redrawing itself every half second.
 * onMeasure fixes a size that defaults to 10dp. onDraw uses that size to centre the dot and
 * toggles mShowDot. Each draw schedules the next one, so the blinking runs for as long as the view
 * keeps being drawn.
 */
package com.calsavex.funmily.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obtazo.library.util.DipUtil;

public class FlashRedDotView extends View {

    private Paint mDotPaint;

    private Paint mRingPaint;

    /**
     * Measured size kept for onDraw; it is set only in onMeasure, so drawing relies on measurement
     * having run first.
     */
    private int targetWidth;
    private int targetHeight;


    /**
     * Whether the next onDraw paints the dot; flipped on every draw.
     */
    private boolean mShowDot = true;
    /**
     * Inset subtracted from the dot radius, and also the ring paint's stroke width.
     */
    private int mStrokeWidth = DipUtil.getIntDip(2);

    public FlashRedDotView(Context context) {
        this(context, null);
    }

    public FlashRedDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashRedDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mDotPaint = new Paint();
        mDotPaint.setColor(Color.RED);
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint();
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without constraints (UNSPECIFIED) the 10dp default is kept; AT_MOST caps it, e.g. a 6dp
        // limit gives 6dp, and EXACTLY takes the parent's size as given.
        targetWidth = DipUtil.getIntDip(10);
        targetHeight = DipUtil.getIntDip(10);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST) {
            targetWidth = Math.min(targetWidth, widthSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            targetWidth = widthSize;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            targetHeight = Math.min(targetHeight, heightSize);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            targetHeight = heightSize;
        }
        setMeasuredDimension(targetWidth, targetHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here also skips postInvalidateDelayed, which ends the redraw loop.
        if (getVisibility() == GONE) {
            return;
        }

        // Alternate between drawing the dot and clearing it every 500 ms
        if (mShowDot) {
            // The radius is half the width minus the stroke inset, e.g. 10px wide with a 2px
            // stroke gives a radius of 3px centred at (5,5); the height only moves the centre.
            canvas.drawCircle(targetWidth / 2, targetHeight / 2, targetWidth / 2 - mStrokeWidth, mDotPaint);
        } else {
            // Colour 0 is fully transparent, so this frame leaves the area blank.
            canvas.drawColor(0);
        }
        mShowDot = !mShowDot;
        // Posting from inside onDraw keeps the cycle going, with each frame queuing one more.
        postInvalidateDelayed(500);
    }
}
