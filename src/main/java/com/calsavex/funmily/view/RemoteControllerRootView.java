/*
 * Plays a circular reveal or collapse over this layout's content. open() and close() only store
 * parameters, set one of two mode flags, and invalidate; the draw override does the work frame by
 * frame. On the first frame of a mode, the view renders itself into its drawing cache. Each later
 * frame paints a circle and draws the cached bitmap masked to it, resizing the circle with a
 * quartic ease by elapsed time. When the duration has passed, the mode flag, cache, bitmap and
 * startTime are cleared. Close relies on the center, radius, max_radius and duration left by the
 * last open(). Its end is reported through OnCloseDoneListener.
 */
package com.calsavex.funmily.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class RemoteControllerRootView extends RelativeLayout {

    private int radius;
    private int duration;
    private int center_x, center_y;
    private int max_radius;
    private int farthest_x;
    private int farthest_y;
    private boolean isOpen;
    private boolean isClose;
    private Bitmap bitmap;
    /**
     * paint2 draws the circle with the default opaque paint. paint1 draws the snapshot with
     * SRC_IN, so only pixels that land inside the circle survive.
     */
    private final Paint paint1 = new Paint(), paint2 = new Paint();
    /**
     * Zero means the animation clock has not started; the first timed frame stores the current
     * time and uses an elapsed time of 0.
     */
    private long startTime;
    private OnCloseDoneListener onCloseDoneListener;
    /**
     * buildDrawingCache calls draw() re-entrantly. This flag makes that nested call take the
     * non-caching branch, keep diff at 0 and fall through to super.draw, so the cache holds the
     * normal content.
     */
    private boolean isBuildingCache;

    public RemoteControllerRootView(Context context) {
        super(context);
        init();
    }

    public RemoteControllerRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteControllerRootView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RemoteControllerRootView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * 打开
     *
     * @param center_x
     *            起点 X
     * @param center_y
     *            起点 Y
     * @param radius
     *            初始半径
     * @param duration
     *            时长（毫秒）
     */
    public void open(int center_x, int center_y, int radius, int duration) {
        this.center_x = center_x;
        this.center_y = center_y;
        this.radius = radius;
        this.duration = duration;
        isOpen = true;
        isClose = false;
        invalidate();
    }

    /**
     * 关闭
     */
    public void close() {
        isClose = true;
        isOpen = false;
        invalidate();
    }

    /**
     * isOpen and isClose are never both true, because open() and close() each clear the other
     * flag.
     */
    @Override
    public void draw(Canvas canvas) {
        if (isOpen) {
            drawOpen(canvas);
        } else if (isClose) {
            drawClose(canvas);
        } else {
            super.draw(canvas);
        }
    }

    private void drawOpen(Canvas canvas) {

        // This pass only captures the snapshot and sizes the circle; it paints nothing itself.
        if (bitmap == null && !isBuildingCache) {
            isBuildingCache = true;
            buildDrawingCache();
            bitmap = getDrawingCache();
            isBuildingCache = false;
            if (bitmap != null) {
                int width = getWidth();
                int height = getHeight();
                // Picks the horizontal distance to the farther edge. Example: width 1080 and
                // center_x 200 give farthest_x 880.
                if (center_x <= width >> 1) {
                    farthest_x = width - center_x;
                } else {
                    farthest_x = center_x;
                }
                if (center_y <= height >> 1) {
                    farthest_y = height - center_y;
                } else {
                    farthest_y = center_y;
                }
                // Distance to the farthest corner, so a circle of this radius covers the whole
                // view.
                max_radius = (int) Math.sqrt(farthest_x * farthest_x
                        + farthest_y * farthest_y);
                farthest_x -= radius;
                farthest_y -= radius;
            }
        } else {
            float diff = 0;
            if (!isBuildingCache) {
                if (startTime != 0) {
                    diff = System.currentTimeMillis() - startTime;
                } else {
                    startTime = System.currentTimeMillis();
                }
            }
            // With duration 0 the animation ends on the first timed frame. Ending clears the mode
            // and cache and draws the plain content.
            if (diff >= duration) {
                isOpen = false;
                destroyDrawingCache();
                bitmap = null;
                startTime = 0;
                super.draw(canvas);
            } else {
                if (bitmap == null) {
                    super.draw(canvas);
                } else {
                    // Example: radius 10, max_radius 110, diff 200 and duration 400 give a
                    // fraction of 0.5, which becomes 0.0625 after the fourth power, so r is 16.
                    // Growth is slow early and fast near the end.
                    int r = (int) (radius + (max_radius - radius)
                            * Math.pow(diff / duration, 4));
                    canvas.drawCircle(center_x, center_y, r, paint2);
                    canvas.drawBitmap(bitmap, 0, 0, paint1);
                }
                // Keeps requesting frames until the elapsed time reaches the duration.
                invalidate();
            }
        }

    }

    private void drawClose(Canvas canvas) {
        // Close captures the snapshot while still drawing the full content, so the collapse starts
        // from what is visible.
        if (bitmap == null && !isBuildingCache) {
            isBuildingCache = true;
            buildDrawingCache();
            bitmap = getDrawingCache();
            isBuildingCache = false;
            super.draw(canvas);
        } else {
            float diff = 0;
            if (!isBuildingCache) {
                if (startTime != 0) {
                    diff = System.currentTimeMillis() - startTime;
                } else {
                    startTime = System.currentTimeMillis();
                }
            }
            // On the final frame nothing is drawn, and the listener is told the collapse finished.
            if (diff >= duration) {
                isClose = false;
                destroyDrawingCache();
                bitmap = null;
                startTime = 0;
                if (onCloseDoneListener != null)
                    onCloseDoneListener.onCloseDone();
            } else {
                if (bitmap == null) {
                    super.draw(canvas);
                } else {
                    // Mirrors the open curve, starting at max_radius and shrinking toward the
                    // initial radius.
                    int r = (int) (max_radius - (max_radius - radius)
                            * Math.pow(diff / duration, 4));
                    canvas.drawCircle(center_x, center_y, r, paint2);
                    canvas.drawBitmap(bitmap, 0, 0, paint1);
                }
                invalidate();
            }
        }
    }

    public void setOnCloseDoneListener(OnCloseDoneListener listener) {
        onCloseDoneListener = listener;
    }

    public interface OnCloseDoneListener {
        public void onCloseDone();
    }

}
