package com.calsavex.children.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度填满，高度按16:9计算的ImageView
 */
public class MatchParentWith16to9RationImageView extends ImageView {

    public MatchParentWith16to9RationImageView(Context context) {
        super(context);
    }

    public MatchParentWith16to9RationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchParentWith16to9RationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * 9 / 16;
        setMeasuredDimension(width, height);
    }
}
