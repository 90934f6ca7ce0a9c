package com.obtazo.library.manager;

/**
 * 库内控件的默认样式，由应用启动时设置
 */
public final class ViewDefaultSettingManager {

    /** 下拉刷新箭头图标，0为不替换 */
    public static int refresh_icon_res;
    /** 加载更多：没有更多时的文字 */
    public static String loadmore_text_nomore = "没有更多了";
    /** 加载更多文字颜色 */
    public static int loadmore_text_color = 0xff999999;
    /** 加载更多文字大小(sp) */
    public static int loadmore_text_size = 14;
}
