package com.obtazo.library.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.obtazo.library.abs.AbsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public final class FileUtil {

    /**
     * 删除文件或整个文件夹
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 网络地址对应的本地缓存文件路径(缓存目录下，以地址的MD5命名，保留扩展名)
     */
    public static String urlToFilename(String url) {
        String dir = AbsApplication.getInstance().getCachePath();
        if (dir == null) {
            dir = AbsApplication.getInstance().getCacheDir().getPath();
        }
        return new File(dir, DigestUtil.getMd5(url) + getExtension(url)).getPath();
    }

    /**
     * 指定了保存文件时用它的路径，否则用默认缓存路径
     */
    public static String urlToFilename(String url, File saveFile) {
        if (saveFile != null) {
            return saveFile.getPath();
        }
        return urlToFilename(url);
    }

    private static String getExtension(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String name = getFilename(path);
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && name.length() - dot <= 6 && name.substring(dot + 1).matches("[A-Za-z0-9]+")) {
            return name.substring(dot);
        }
        return "";
    }

    /**
     * 路径中的文件名(最后一个/之后的部分)
     */
    public static String getFilename(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /**
     * 移动文件，覆盖已存在的目标；跨分区时复制后删除源文件
     */
    public static boolean renameTo(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        if (copyFile(src, dest)) {
            src.delete();
            return true;
        }
        return false;
    }

    private static boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片文件保存到系统相册
     */
    public static void saveImageToSystemAlbum(File file) {
        String result = null;
        try {
            ContentResolver cr = AbsApplication.getInstance().getContentResolver();
            result = MediaStore.Images.Media.insertImage(cr, file.getPath(), file.getName(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toastSaveResult(result != null);
    }

    /**
     * 图片保存到系统相册
     */
    public static void saveImageToSystemAlbum(Bitmap bitmap, String name) {
        String result = null;
        try {
            ContentResolver cr = AbsApplication.getInstance().getContentResolver();
            result = MediaStore.Images.Media.insertImage(cr, bitmap, name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toastSaveResult(result != null);
    }

    private static void toastSaveResult(boolean ok) {
        if (ok) {
            ToastUtil.showOkToast("已保存到相册");
        } else {
            ToastUtil.showErrorToast("保存失败");
        }
    }

    /**
     * 音视频文件的时长(毫秒)，读取失败返回0
     */
    public static long getMediaDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
