/*
 * Shows a bitmap through its own Matrix so the user can drag it with one finger, pinch-zoom with
 * two and, if enabled, rotate it. The first draw that has a bitmap adopts the view's image matrix
 * and records the starting scale and size. Each touch move edits a scratch copy (tempMatrix) and
 * copies it into matrix only when the scale limits and edge checks pass, then redraws. On release,
 * animateBack works out a per-step scale and shift, and the view posts itself as a Runnable every
 * PERIOD ms so run applies one step at a time. Setting a new image clears both matrices so the
 * next draw rebuilds them.
 */
package com.obtazo.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.util.CanvasUtil;

/**
 * 可缩放、移动、旋转的ImageView
 *
 */
public final class TouchImageView extends AppCompatImageView implements Runnable {

    /**
     * Screen metrics, not the view size, bound the drag checks in matrixCheckLeftAndRight and
     * matrixCheckTopAndBottom.
     */
    private final DisplayMetrics dm = AbsApplication.getInstance().getResources().getDisplayMetrics();

    /**
     * True while a bounce-back is running; any touch clears it, and the next posted step then
     * stops.
     */
    private boolean animation;
    /**
     * origin_sacle is the matrix's x-scale entry at first draw, origin_width and origin_height are
     * the bitmap size at that scale, and old_rotate is the finger-line angle at the last
     * two-finger move.
     */
    private float origin_sacle, origin_width, origin_height, old_rotate;
    /**
     * The drag checks keep at least this much of the image on screen.
     */
    private float min_width, min_height; // 可拖动控件的最小宽度和高度的一半
    private final PointF mid = new PointF();
    private float x_down, y_down;
    /**
     * needBack turns on the animation after release; needRotate lets two-finger moves rotate as
     * well as scale.
     */
    private boolean needBack = true, needRotate;
    /**
     * Pointer count at the last anchor; if a move reports a different count, the move re-anchors
     * instead of jumping.
     */
    private int pointerCount;
    /**
     * matrix is the committed transform that onDraw uses, and tempMatrix holds trial changes; both
     * stay null until the first draw with a bitmap.
     */
    private Matrix matrix, tempMatrix;
    private Bitmap bitmap;
    /**
     * Starts at 1 so a scale ratio never divides by zero before a second finger sets the real
     * spacing.
     */
    private float oldSpacing = 1;
    private boolean touchable = true;

    /**
     * Per-step animation values: the scale factor multiplied in each step, the shift added each
     * step, and the moving pivot for the scale.
     */
    private float animation_scale, animation_x, animation_y, center_x, center_y;
    /**
     * Equals 1/TIMES: over 20 steps, pow(s, 0.05) applied 20 times gives s, and 20 shifts of 5%
     * cover the whole distance.
     */
    private static final float PERCENT = 0.05f;
    private int time;
    /**
     * 20 steps, 10 ms apart, 200 ms in all.
     */
    private static final int TIMES = 20, PERIOD = 10, DURATION = TIMES * PERIOD;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNeedBack(boolean flag) {
        needBack = flag;
    }

    public void setNeedRotate(boolean flag) {
        needRotate = flag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            if (matrix == null) {
                // Starts from the matrix the ImageView's scale type produced, so the first frame
                // matches normal ImageView drawing.
                matrix = getImageMatrix();
                tempMatrix = new Matrix();
                resetOrigins();
            }
            // A recycled bitmap falls through to the superclass drawing.
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, matrix, null);
                return;
            }
        }
        super.onDraw(canvas);
    }

    private void resetOrigins() {
        float[] values = new float[9];
        matrix.getValues(values);
        origin_sacle = values[0];
        // Example: a 1000 px wide bitmap at scale 0.5 gives origin_width 500 and min_width 250.
        origin_width = origin_sacle * bitmap.getWidth();
        origin_height = origin_sacle * bitmap.getHeight();
        min_width = origin_width / 2f;
        min_height = origin_height / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // When touch is disabled, ImageView's own handling applies.
            return super.onTouchEvent(event);
        }
        animation = false;
        // Before the first draw there is no matrix, so the event is taken but ignored.
        if (bitmap == null || matrix == null) {
            return true;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each trial starts from the last accepted transform.
                tempMatrix.set(matrix);
                float dx = 0, dy = 0;
                boolean result = false;
                if (event.getPointerCount() > 1) {// 双指触控
                    midPoint(mid, event);
                    // With two fingers, the midpoint's motion gives the pan, so a two-finger drag
                    // also moves the image.
                    dx = mid.x - x_down;
                    dy = mid.y - y_down;
                    x_down = mid.x;
                    y_down = mid.y;
                    // A finger was added or lifted since the last anchor; reset spacing, midpoint
                    // and angle, and skip this move.
                    if (pointerCount != event.getPointerCount()) {
                        initPointerDown(event);
                        return true;
                    }
                    if (needRotate) {
                        float rotation = rotation(event);
                        // Only the change since the last move is applied; e.g. the finger line
                        // turning from 30° to 40° rotates 10° about the midpoint, and this is
                        // committed before the scale check.
                        float degrees = rotation - old_rotate;
                        old_rotate = rotation;
                        tempMatrix.postRotate(degrees, mid.x, mid.y);
                        matrix.set(tempMatrix);
                        result = true;
                    }
                    float newDist = spacing(event);
                    // Relative to the last move; e.g. spacing going from 200 to 220 px scales by
                    // 1.1.
                    float scale = newDist / oldSpacing;
                    oldSpacing = newDist;
                    tempMatrix.postScale(scale, scale, mid.x, mid.y);
                    float[] values = new float[9];
                    tempMatrix.getValues(values);
                    // Absolute scale (rotation-independent) must stay within 0.25 to 8; if not,
                    // the trial falls back to matrix, which still holds any rotation.
                    if (scaleOf(values) < 0.25f || scaleOf(values) > 8f) {
                        tempMatrix.set(matrix);
                    } else {
                        matrix.set(tempMatrix);
                        result = true;
                    }
                } else {
                    dx = event.getX() - x_down;
                    dy = event.getY() - y_down;
                    x_down = event.getX();
                    y_down = event.getY();
                    // After going from two fingers to one, re-anchor to the remaining finger so
                    // the image doesn't jump from the old midpoint.
                    if (pointerCount > 1) {
                        initDown(event);
                        return true;
                    }
                }
                // X and Y are tried separately, so a move blocked at one edge can still slide
                // along the other axis.
                tempMatrix.postTranslate(dx, 0);
                float[] values = new float[9];
                tempMatrix.getValues(values);
                if (matrixCheckLeftAndRight(values, dx)) {
                    matrix.set(tempMatrix);
                    result = true;
                } else {
                    // Discard the rejected X shift before trying Y.
                    tempMatrix.set(matrix);
                }
                tempMatrix.postTranslate(0, dy);
                values = new float[9];
                tempMatrix.getValues(values);
                if (matrixCheckTopAndBottom(values, dy)) {
                    matrix.set(tempMatrix);
                    result = true;
                }
                // Nothing was accepted, so there is nothing to redraw.
                if (!result) {
                    return true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the two-finger anchor; further fingers are ignored
                // here.
                if (event.getPointerCount() != 2) {
                    return true;
                }
                initPointerDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling starts the bounce-back unless needBack is off.
                if (!needBack) {
                    return true;
                }
                animateBack();
                break;
        }
        return true;
    }

    /**
     * 记录按在原点的值
     */
    private void initDown(MotionEvent event) {
        // The stored pointer count is what the move handler compares against to detect a change in
        // finger count.
        x_down = event.getX();
        y_down = event.getY();
        pointerCount = event.getPointerCount();
    }

    /**
     * 记录多点按屏时的值
     */
    private void initPointerDown(MotionEvent event) {
        // Baselines for the next move: its scale is the new spacing divided by this one, and its
        // rotation is the angle change from this one.
        oldSpacing = spacing(event);
        midPoint(mid, event);
        x_down = mid.x;
        y_down = mid.y;
        pointerCount = event.getPointerCount();
        old_rotate = rotation(event);
    }

    /**
     * 弹跳回原来的大小
     */
    private void animateBack() {
        // A bounce already running is not restarted.
        if (animation) { // 动画状态，直接返回
            return;
        }
        animation = true;
        time = 0;
        float[] v = new float[9];
        Matrix m = matrix;
        m.getValues(v);
        // Greater than 1 means the image is smaller than its original size; e.g. origin 0.5 and
        // current 0.25 give 2.
        animation_scale = origin_sacle / scaleOf(v);
        float current_width = scaleOf(v) * bitmap.getWidth();
        float current_height = scaleOf(v) * bitmap.getHeight();
        float current_left = v[2];
        float current_right = current_left + current_width;
        float current_top = v[5];
        float current_bottom = current_top + current_height;
        int width = getWidth();
        int height = getHeight();
        if (animation_scale > 1) {//横向和纵向都小于原始大小
            // Example: 2^0.05 ≈ 1.035 per step about the image center, while the center moves 5%
            // of the way to the view center each step, so after 20 steps the image is back at
            // original size and centered.
            animation_scale = (float) Math.pow(animation_scale, PERCENT);
            center_x = current_left + current_width / 2;
            center_y = current_top + current_height / 2;
            animation_x = ((width >> 1) - center_x) * PERCENT;
            animation_y = ((height >> 1) - center_y) * PERCENT;
            postDelayed(this, PERIOD);
        } else if (animation_scale < 1) {
            // View size divided by image size; below 1 on both axes means the image overflows the
            // view both ways.
            float relative_x = width / current_width;
            float relative_y = height / current_height;
            if (relative_x < 1 && relative_y < 1) { // 横向和纵向都超出控件大小
                center_x = current_left + current_width / 2;
                center_y = current_top + current_height / 2;
                // Width overflows more, so scale by relative_y so the height fits exactly; e.g. a
                // 1000x800 view and a 2000x1000 image give 0.5 and 0.8, ending at 1600x800.
                if (relative_x <= relative_y) {
                    animation_x = 0;
                    animation_y = ((height >> 1) - center_y) * PERCENT;
                    float temp_width = current_width * relative_y;
                    if (current_left > 0 && current_right > width) {
                        if (current_width >= width) {
                            animation_x = ((temp_width / 2) - center_x) * PERCENT;
                        } else {
                            animation_x = ((width - temp_width / 2) - center_x) * PERCENT;
                        }
                    } else if (current_left < 0 && current_right < width) {
                        if (current_width >= width) {
                            animation_x = ((width - temp_width / 2) - center_x) * PERCENT;
                        } else {
                            animation_x = ((temp_width / 2) - center_x) * PERCENT;
                        }
                    } else if (current_left < 0 && current_right > width) {
                        // Both sides overhang; after shrinking about the center, if the edge with
                        // the smaller overhang would come inside the view, shift by that amount so
                        // it lands on the view's edge.
                        if (-current_left <= current_right - width) {
                            float edge = center_x - temp_width / 2;
                            if (edge > 0) {
                                animation_x = -edge * PERCENT;
                            }
                        } else {
                            float edge = center_x + temp_width / 2;
                            if (edge < width) {
                                animation_x = (width - edge) * PERCENT;
                            }
                        }
                    }
                    // Twenty steps of relative_y^0.05 multiply out to relative_y.
                    animation_scale = (float) Math.pow(relative_y, PERCENT);
                } else {
                    animation_x = ((width >> 1) - center_x) * PERCENT;
                    animation_y = 0;
                    float temp_height = current_height * relative_x;
                    if (current_top > 0 && current_bottom > height) {
                        if (current_height >= height) {
                            animation_y = ((temp_height / 2) - center_y) * PERCENT;
                        } else {
                            animation_y = ((height - temp_height / 2) - center_y) * PERCENT;
                        }
                    } else if (current_top < 0 && current_bottom < height) {
                        if (current_height >= height) {
                            animation_y = ((height - temp_height / 2) - center_y) * PERCENT;
                        } else {
                            animation_y = ((temp_height / 2) - center_y) * PERCENT;
                        }
                    } else if (current_top < 0 && current_bottom > height) {
                        if (-current_top <= current_bottom - height) {
                            float edge = center_y - temp_height / 2;
                            if (edge > 0) {
                                animation_y = -edge * PERCENT;
                            }
                        } else {
                            float edge = center_y + temp_height / 2;
                            if (edge < height) {
                                animation_y = (height - edge) * PERCENT;
                            }
                        }
                    }
                    animation_scale = (float) Math.pow(relative_x, PERCENT);
                }
                postDelayed(this, PERIOD);
            } else {
                animation_scale = 1;
                setAnimationX(current_width, current_left, current_right, width);
                setAnimationY(current_height, current_top, current_bottom, height);
                if (animation_x != 0 || animation_y != 0) {
                    postDelayed(this, PERIOD);
                }
            }
        } else {
            // Exactly the original scale: only edge correction.
            animation_scale = 1;
            setAnimationX(current_width, current_left, current_right, width);
            setAnimationY(current_height, current_top, current_bottom, height);
            if (animation_x != 0 || animation_y != 0) {
                postDelayed(this, PERIOD);
            }
        }
    }

    private void setAnimationX(float current_width, float current_left,
                               float current_right, int width) {
        // Left edge inside the view and right side overflowing: a wider image moves so its left
        // edge meets 0, a narrower one so its right edge meets the view's right. E.g. view 1000,
        // left 100, image width 1200: -5 px per step, -100 in all.
        if (current_left > 0 && current_right > width) {
            animation_x = (current_width > width) ? (-current_left * PERCENT) : ((width - current_right) * PERCENT);
        } else if (current_left < 0 && current_right < width) {
            // Mirror case; when both edges are inside or both outside, no shift.
            animation_x = (current_width > width) ? ((width - current_right) * PERCENT) : (-current_left * PERCENT);
        } else {
            animation_x = 0;
        }
    }

    private void setAnimationY(float current_height, float current_top,
                               float current_bottom, int height) {
        // Same rule as setAnimationX, applied to the top and bottom.
        if (current_top > 0 && current_bottom > height) {
            animation_y = (current_height > height) ? (-current_top * PERCENT) : ((height - current_bottom) * PERCENT);
        } else if (current_top < 0 && current_bottom < height) {
            animation_y = current_height > height ? ((height - current_bottom) * PERCENT) : (-current_top * PERCENT);
        } else {
            animation_y = 0;
        }
    }

    private void applyTransformation() {
        // Stops if a touch cleared the flag or the duration has passed.
        if (!animation || time > DURATION) {
            animation = false;
            return;
        }
        // Time reaches 200 on step 20; the next call reaches 210 and ends the animation.
        time += PERIOD;
        if (time > DURATION) {// 已执行完指定动画，重置 flag
            animation = false;
        } else {
            // Scale about the pivot, then move the pivot with the shift, so the next scale is
            // about the image's moved center.
            if (animation_scale != 1) { // 如果需要缩放
                matrix.postScale(animation_scale, animation_scale, center_x, center_y);
                center_x += animation_x;
                center_y += animation_y;
            }
            matrix.postTranslate(animation_x, animation_y);
            postDelayed(this, PERIOD);
        }
        // Redraws on the final call as well, so the last state is shown.
        invalidate();
    }

    @Override
    public void run() {
        // The matrix is null if the image was replaced during the animation; stop in that case.
        if (matrix != null) {
            applyTransformation();
        } else {
            animation = false;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // A bitmap copy is kept for this class's own drawing in onDraw.
            bitmap = CanvasUtil.drawabletoBitmap(drawable);
        } else {
            bitmap = null;
        }
        // Clearing the matrices makes the next onDraw take the new image matrix and origins.
        matrix = tempMatrix = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int id) {
        super.setImageResource(id);
        // A non-null drawable only refreshes the bitmap copy and returns.
        if (getDrawable() != null) {
            bitmap = CanvasUtil.drawabletoBitmap(getDrawable());
            return;
        }
        bitmap = null;
        matrix = tempMatrix = null;
    }

    private float scaleOf(float[] values) {
        // The x-scale and y-skew entries give the scale whatever the rotation; e.g. scale 2
        // rotated 90° stores (0, 2), giving 2.
        return (float) Math.hypot(values[0], values[3]);
    }

    /**
     * 限制图片左右移动边距
     */
    private boolean matrixCheckLeftAndRight(float[] values, float dx) {
        float left = values[2];
        float right = left + scaleOf(values) * bitmap.getWidth();
        // Moving right is refused once the left edge is within min_width of the screen's right
        // edge and the image overflows that edge.
        if (dx > 0 && left > dm.widthPixels - min_width && right > dm.widthPixels) {
            return false;
        }
        // Moving left is refused only when the right edge is below min_width and the left edge is
        // negative.
        return dx >= 0 || right >= min_width || left >= 0;
    }

    /**
     * 限制图片上下移动边距
     */
    private boolean matrixCheckTopAndBottom(float[] values, float dy) {
        float top = values[5];
        float bottom = top + scaleOf(values) * bitmap.getHeight();
        // Same rule as the horizontal check, using the screen height and min_height.
        if (dy > 0 && top > dm.heightPixels - min_height && bottom > dm.heightPixels) {
            return false;
        }
        return dy >= 0 || bottom >= min_height || top >= 0;
    }

    /**
     * 获取两点间的距离
     */
    private float spacing(MotionEvent event) {
        // Uses only pointers 0 and 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 取中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 获取旋转角度
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        // atan2 of the finger line, in degrees from -180 to 180.
        return (float) Math.toDegrees(radians);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public Bitmap getMatrixBitmap() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        // Copies the cache before it is destroyed, so the returned bitmap stays valid.
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        destroyDrawingCache();
        setDrawingCacheEnabled(false);
        return bitmap;
    }
}
