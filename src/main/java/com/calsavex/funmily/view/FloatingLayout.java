/*
 * A LinearLayout meant to live in its own window and be dragged by the finger. Touches are tracked
 * in raw screen coordinates. Once a drag is recognised, the finger's change in position is added
 * to the static x and y, copied into mParams and passed to WindowManager.updateViewLayout. mParams
 * must be set by the owner before any drag, and x and y are shared by every instance.
 */
package com.calsavex.funmily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obtazo.library.util.DipUtil;

public class FloatingLayout extends LinearLayout {

    DisplayMetrics displayMetrics;
    private WindowManager windowManager;
    public WindowManager.LayoutParams mParams;
    private float current_x;
    private float current_y;
    private float last_x;
    private float last_y;
    /**
     * Deltas are added to these static values rather than to mParams, so mParams is overwritten
     * with them on the first move.
     */
    public static int x;
    public static int y;
    /**
     * True once a drag has moved the window; cleared on the lift that ends it.
     */
    private boolean isMoved;

    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int padding = DipUtil.getIntDip(5);
        setPadding(padding,padding,padding,padding);
    }

    /**
     * Feeds every event into onTouchEvent so that drags are tracked even while a child handles the
     * touch; once the window has moved, returning true takes the gesture from the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        boolean ret = super.onInterceptTouchEvent(motionEvent);
        if (ret == false) {
            onTouchEvent(motionEvent);
            ret = isMoved;
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        current_x = motionEvent.getRawX();
        current_y = motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag only after 100 ms since the press, or once a drag has
                // started, so quick taps stay clicks.
                if (isMoved || motionEvent.getEventTime() - motionEvent.getDownTime() > 100) {
                    updateFloatViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMoved) {
                    isMoved = false;
                    // Consuming the lift after a drag stops it from being treated as a click.
                    return true;
                }
                break;
        }
        // Saved on every event, including the press, so each delta is measured from the previous
        // event.
        last_x = current_x;
        last_y = current_y;
        return super.onTouchEvent(motionEvent);
    }

    /**
     * The cast truncates, e.g. x of 100 plus a 3.7px delta becomes 103; the window layout is
     * updated only when the position really changes.
     */
    private void updateFloatViewPosition() {
        // 更新浮动窗口位置参数
        float deltaX = current_x - last_x;
        float deltaY = current_y - last_y;
        x = (int) (x + deltaX);
        y = (int) (y + deltaY);
        if (mParams.x != x || mParams.y != y) {
            isMoved = true;
            mParams.x = x;
            mParams.y = y;
            windowManager.updateViewLayout(this, mParams);
        }
    }
}
