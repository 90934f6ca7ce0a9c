package com.calsavex.children.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.obtazo.library.abs.AbsApplication;

/**
 * 娃娃体字体(assets/fonts/ww.ttf)，没有字体文件时用系统默认字体
 */
public class TypefaceUtil {

    public static Typeface ww = loadWW();

    private static Typeface loadWW() {
        try {
            return Typeface.createFromAsset(AbsApplication.getInstance().getAssets(), "fonts/ww.ttf");
        } catch (Throwable e) {
            return Typeface.DEFAULT;
        }
    }

    public static void setTypefaceWW(TextView textView) {
        if (textView != null && ww != null) {
            textView.setTypeface(ww);
        }
    }
}
