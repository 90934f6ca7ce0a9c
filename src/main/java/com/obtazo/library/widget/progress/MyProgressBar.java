package com.obtazo.library.widget.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.obtazo.library.util.DipUtil;

/**
 * 画在宿主View顶部中间的旋转加载圈(不是View)，宿主在draw中调用{@link #draw(Canvas, int, int)}
 */
public class MyProgressBar {

    private final View host;
    private final Paint paint;
    private final RectF oval = new RectF();
    private final int size;
    private final int marginTop;
    private boolean start;
    private long startTime;

    public MyProgressBar(View host) {
        this.host = host;
        size = DipUtil.getIntDip(24);
        marginTop = DipUtil.getIntDip(12);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DipUtil.getIntDip(2.5f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff999999);
    }

    public void startAnimation() {
        if (!start) {
            start = true;
            startTime = SystemClock.uptimeMillis();
        }
        host.invalidate();
    }

    public void stopAnimation() {
        if (start) {
            start = false;
            host.invalidate();
        }
    }

    public boolean isStart() {
        return start;
    }

    /**
     * @param x 宿主内容的水平偏移
     * @param y 宿主内容的垂直偏移(一般为scrollY)
     */
    public void draw(Canvas canvas, int x, int y) {
        if (!start) {
            return;
        }
        float left = x + (host.getWidth() - size) / 2f;
        float top = y + marginTop;
        oval.set(left, top, left + size, top + size);
        float angle = (SystemClock.uptimeMillis() - startTime) % 1000 * 360f / 1000;
        canvas.drawArc(oval, angle, 270, false, paint);
    }
}
