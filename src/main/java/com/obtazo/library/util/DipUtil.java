package com.obtazo.library.util;

import android.util.DisplayMetrics;

import com.obtazo.library.abs.AbsApplication;

/**
 * 尺寸换算与屏幕宽高
 */
public final class DipUtil {

    private static DisplayMetrics getMetrics() {
        return AbsApplication.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * dp转换为px(四舍五入)
     */
    public static int getIntDip(float dip) {
        return (int) (dip * getMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
