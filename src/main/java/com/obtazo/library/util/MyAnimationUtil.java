package com.obtazo.library.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 常用View动画(只做动画，显示状态由调用者设置)
 */
public final class MyAnimationUtil {

    private static final int DURATION = 300;

    /** 淡入 */
    public static void show(View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /** 淡出 */
    public static void hide(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /** 从右侧移入 */
    public static void in_right_to_left(View view) {
        translate(view, 1f, 0f);
    }

    /** 向右侧移出 */
    public static void out_left_to_right(View view) {
        translate(view, 0f, 1f);
    }

    private static void translate(View view, float fromX, float toX) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
