package com.calsavex.children.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * 只靠图片表示的按钮的占位图：一个纯色形状(写法同 shape)，中间白字写上按钮的作用(android:text)。
 * res/drawable-v24 里写作 &lt;drawable class="com.calsavex.children.widget.WordDrawable" android:text="@string/back"&gt;，
 * 低版本用 res/drawable 里同名的不带字的 shape
 */
public class WordDrawable extends GradientDrawable {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CharSequence word;

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        word = r.getText(attrs.getAttributeResourceValue(ANDROID, "text", 0));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        super.inflate(r, parser, attrs, theme);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // 字号随图的大小，一行写下
        paint.setTextSize(Math.min(bounds.height() * 0.4f, bounds.width() * 0.9f / word.length()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(word, 0, word.length(), bounds.exactCenterX(),
                bounds.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
    }

    /** 不进资源缓存：缓存复制出来的只是 GradientDrawable，没有字 */
    @Override
    public ConstantState getConstantState() {
        return null;
    }
}
