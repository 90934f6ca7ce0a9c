package com.calsavex.funmily.util;

import android.net.Uri;
import android.text.TextUtils;

import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 媒体地址拼接、下载路径、解压
 */
public class FileUtils {

    /**
     * 完整的媒体地址：相对路径拼上服务器的媒体地址
     */
    public static String getMediaUrl(String path) {
        return joinUrl(Constants.mediaurl, path);
    }

    /**
     * 缩略图(小图)地址：相对路径拼上小图服务器地址
     */
    public static String getLittleMediaUrl(String path) {
        return joinUrl(Constants.familyMiniCncImageURL, path);
    }

    private static String joinUrl(String base, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")
                || (path.startsWith("/") && new File(path).exists())) {
            return path;
        }
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    /**
     * 下载文件在本地的路径(课件下载目录)
     */
    public static String getDownloadPath(String url) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            name = Uri.parse(url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(url == null ? 0 : url.hashCode());
        } else if (url.startsWith("http")) {
            name = Integer.toHexString(url.hashCode()) + "_" + name;
        }
        return new File(MApplication.getInstance().getDownloadCourseware(), name).getPath();
    }

    /**
     * 解压完成的回调
     */
    public interface unZipFinishListener {
        void onZipSuccess();

        void onZipFailed();
    }

    /**
     * 把zip解压到目录
     *
     * @param zipFile  zip文件
     * @param dir      目标目录
     * @param listener 回调
     */
    public static void unzip(File zipFile, String dir, unZipFinishListener listener) {
        ZipInputStream zis = null;
        try {
            File destDir = new File(dir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String destPath = destDir.getCanonicalPath();
            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.getParentFile() != null && !out.getParentFile().exists()) {
                    out.getParentFile().mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onZipFailed();
            }
            return;
        } finally {
            close(zis);
        }
        if (listener != null) {
            listener.onZipSuccess();
        }
    }

    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
