package com.obtazo.library.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public final class StringUtil {

    /** 大陆手机号：1开头的11位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * null转换为空字符串
     */
    public static String ConvertNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * 毫秒转换为 分:秒 (超过一小时为 时:分:秒)
     */
    public static String MsToSecond(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
