package com.calsavex.funmily.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

/**
 * 录制、播放用到的工具方法(与 children.Util 相同的直接转给它)
 */
public class Util {

    public static String getString(int resId) {
        return com.calsavex.children.Util.getString(resId);
    }

    public static String formatToStr(Context context, int resId, String value) {
        return com.calsavex.children.Util.formatToStr(context, resId, value);
    }

    public static String timeTransToWeekDay(long time) {
        return com.calsavex.children.Util.timeTransToWeekDay(time);
    }

    /**
     * 设备是否有摄像头
     */
    public static boolean checkCameraHardware(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * 秒数显示为 mm:ss，超过一小时为 h:mm:ss
     */
    public static String formatSeconds2(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * 是否全是数字
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按比例把 size 缩放到能放进 box 的最大尺寸
     *
     * @param box  容器宽高
     * @param size 内容宽高
     */
    public static Point calculateProperSize(PointF box, PointF size) {
        if (size.x <= 0 || size.y <= 0) {
            return new Point((int) box.x, (int) box.y);
        }
        float scale = Math.min(box.x / size.x, box.y / size.y);
        return new Point((int) (size.x * scale), (int) (size.y * scale));
    }

    /**
     * 通知系统媒体库扫描文件
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
