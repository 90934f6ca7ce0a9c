package com.calsavex.children.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 分析扫描到的二维码内容属于哪一类
 */
public class QRCodeContentUtil {

    /**
     * 二维码类型
     */
    public enum ContentType {
        /**
         * 盒子(采艺机)登录码：?d=设备id&r=随机码&e=版本
         */
        CC_SCHOOL(null),
        /**
         * 网页登录码：?webid=网页id&ran=随机码
         */
        CC_SCHOOL_WEB(null),
        /**
         * 积分商城(兑吧)
         */
        CC_SCHOOL_SHOP(null),
        /**
         * K歌应用下载/打开
         */
        YCH_KTV("com.aske.idku"),
        /**
         * Funmily应用下载/打开
         */
        CC_FUNMILY("com.calsavex.funmily"),
        /**
         * 投屏：?ip=盒子ip&p=端口&r=随机码
         */
        CC_TP(null),
        UNKNOWN(null);

        private String packageName;

        ContentType(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static ContentType analyzeContentType(String content) {
        if (TextUtils.isEmpty(content)) {
            return ContentType.UNKNOWN;
        }
        Uri uri = Uri.parse(content);
        if (uri.isHierarchical() && !TextUtils.isEmpty(uri.getQuery())) {
            if (!TextUtils.isEmpty(uri.getQueryParameter("webid"))) {
                return ContentType.CC_SCHOOL_WEB;
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter("ip")) && !TextUtils.isEmpty(uri.getQueryParameter("p"))) {
                return ContentType.CC_TP;
            }
            if (!TextUtils.isEmpty(uri.getQueryParameter("d"))) {
                return ContentType.CC_SCHOOL;
            }
        }
        String lower = content.toLowerCase();
        if (lower.contains("duiba")) {
            return ContentType.CC_SCHOOL_SHOP;
        }
        if (lower.contains(ContentType.YCH_KTV.getPackageName()) || lower.contains("ktv")) {
            return ContentType.YCH_KTV;
        }
        if (lower.contains("funmily")) {
            return ContentType.CC_FUNMILY;
        }
        return ContentType.UNKNOWN;
    }

    /**
     * 应用是否已安装
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 应用名称
     */
    public static String getAppNameByPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
