/*
 * A TextView that sets the shared TypefaceUtil.ww typeface in every constructor, so instances
 * created in code, from XML or with a style attribute all use that font.
 */
package com.calsavex.children.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calsavex.children.utils.TypefaceUtil;

public class WWTextView extends TextView {

    public WWTextView(Context context) {
        super(context);
        init();
    }

    public WWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WWTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setTypeface(TypefaceUtil.ww);
    }
}
