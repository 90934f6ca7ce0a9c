/*
 * An EditText that applies the shared TypefaceUtil.ww typeface from each of its two constructors,
 * covering both code and XML inflation.
 */
package com.calsavex.children.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calsavex.children.utils.TypefaceUtil;

public class WWEditTextView extends EditText {


    public WWEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WWEditTextView(Context context) {
        super(context);
        init();

    }

    private void init(){
        setTypeface(TypefaceUtil.ww);
    }
}
