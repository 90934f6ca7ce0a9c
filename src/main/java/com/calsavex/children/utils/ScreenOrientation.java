package com.calsavex.children.utils;

/**
 * 录制时的屏幕方向：left 横屏，top 竖屏
 */
public enum ScreenOrientation {
    left, top
}
