package com.calsavex.children.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 下载的图片/视频插入系统相册
 */
public class AlbumNotifyHelper {

    /**
     * 图片插入系统相册
     *
     * @param filePath   文件路径
     * @param createTime 创建时间(毫秒)
     */
    public static void insertImageToMediaStore(Context context, String filePath, long createTime) {
        insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(filePath, createTime, getImageMime(filePath)));
    }

    /**
     * 视频插入系统相册
     *
     * @param filePath   文件路径
     * @param createTime 创建时间(毫秒)
     * @param width      宽
     * @param height     高
     * @param duration   时长(毫秒)
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long createTime, int width, int height, long duration) {
        ContentValues values = values(filePath, createTime, "video/mp4");
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** 图片、视频共有的相册信息 */
    private static ContentValues values(String filePath, long createTime, String mime) {
        File file = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, createTime);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    private static void insert(Context context, Uri uri, ContentValues values) {
        try {
            context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getImageMime(String filePath) {
        String lower = filePath.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }
}
