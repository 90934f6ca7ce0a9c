/*
 * Loads bitmaps from local files and keeps an in-memory LruCache sized to one eighth of the
 * maximum heap. URLs are first mapped to a local filename. getImage tries the cache, then decodes
 * from storage, downsampling toward the requested size. A failed decode is retried up to ten times
 * with a larger sample size, and the file is deleted once all attempts fail. For files over 1 MiB
 * that need downsampling, a scaled JPEG copy named path_width_height is written beside the
 * original and decoded on later calls. Cache keys also take the form path_width_height, and
 * requests with zero width and height are never cached.
 */
package com.obtazo.library.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheImageManager {

    /**
     * Keys come from getUrl(path, width, height), and entries are weighed by their byte size.
     */
    public static final LruCache<String, Bitmap> imageCache;

    static {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // One eighth of the maximum heap, e.g. a 256 MiB heap gives a 32 MiB budget.
        int cacheSize = maxMemory >> 3;
        imageCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Pixel bytes, e.g. a 100x100 ARGB_8888 bitmap has 400 bytes per row and weighs
                // 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static Bitmap getImage(String path, int width, int height) {
        return getImage(path, width, height, null);
    }

    public static Bitmap getImage(String path, int width, int height, File saveFile) {
        if (path.startsWith("http://") || path.startsWith("ftp://")) {
            path = FileUtil.urlToFilename(path, saveFile);
        }
        Bitmap image = getImageFromCache(path, width, height, saveFile);
        if (image != null) {
            return image;
        } else {
            return getImageFromExternalStorage(path, width, height, saveFile);
        }
    }

    public static Bitmap getImageFromCache(String path, int width, int height, File saveFile) {
        // A 0x0 request means screen size and is never stored, so it always misses here.
        if (width != 0 || height != 0) {
            String url;
            if (path.startsWith("http://") || path.startsWith("ftp://")) {
                url = FileUtil.urlToFilename(path, saveFile);
            } else {
                url = path;
            }
            String key = getUrl(url, width, height);
            Bitmap image = imageCache.get(key);
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    public static Bitmap getImageFromExternalStorage(String path, int width, int height, File saveFile) {
        if (path.startsWith("http://") || path.startsWith("ftp://")) {
            path = FileUtil.urlToFilename(path, saveFile);
        }
        File sdcardFile = new File(path);
        if (sdcardFile.exists()) {
            int tryTime = 0;
            // Attempt n adds n to the computed sample size; any decode error, including
            // OutOfMemoryError, returns null and triggers the next attempt. After ten failures the
            // file is deleted.
            while (tryTime < 10) {
                Bitmap image = getImageFromSdCard(sdcardFile, path, width, height, tryTime);
                if (image != null) {
                    return image;
                }
                tryTime++;
            }
            FileUtil.deleteFile(sdcardFile);
        }
        return null;
    }

    private static Bitmap getImageFromSdCard(File sdcardFile, String path, int width, int height, int increaseInSampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(path);
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);

            int inSampleSize;
            // Integer ratios, e.g. a 4000x3000 image requested at 800x800 gives min(5, 3) = 3; a
            // 0x0 request uses the screen size, and a single non-zero dimension uses only that
            // axis.
            if (width == 0 && height == 0) {
                inSampleSize = Math.min(opts.outWidth / DipUtil.getScreenWidth(), opts.outHeight / DipUtil.getScreenHeight());
            } else if (width != 0 && height != 0) {
                inSampleSize = Math.min(opts.outWidth / width, opts.outHeight / height);
            } else if (width != 0) {
                inSampleSize = opts.outWidth / width;
            } else {
                inSampleSize = opts.outHeight / height;
            }

            /** 如果有必要设置采样大小，则读取一张采样图，保存到缓存中，下次打开直接通过这张采样图打开 */
            File extraScaleFile = null;
            // A scaled copy is kept only when downsampling applies, a size was requested and the
            // original exceeds 1048576 bytes.
            if (inSampleSize > 1 && (width != 0 || height != 0) && sdcardFile.length() > 1024 * 1024) {
                extraScaleFile = new File(getUrl(path, width, height));
                if (extraScaleFile.exists()) {
                    FileInputStream extraScaleFis = new FileInputStream(extraScaleFile);
                    try {
                        Bitmap image = BitmapFactory.decodeFileDescriptor(extraScaleFis.getFD());
                        if (image != null) {
                            // extraScaleFile's path equals getUrl(path, width, height), so this
                            // uses the same cache key as the main decode branch.
                            updateDrawableCache(extraScaleFile.getPath(), image);
                            return image;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            extraScaleFis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            Bitmap bitmap = null;

            if (inSampleSize + increaseInSampleSize > 1) {
                opts.inJustDecodeBounds = false;
                // For example, a computed value of 3 on attempt 2 decodes with sample size 5.
                opts.inSampleSize = inSampleSize + increaseInSampleSize;
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
            } else {
                if (width == 0 && height == 0) {
                    clearMemory();
                }
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD());
            }

            if (bitmap != null) {
                if (width != 0 || height != 0) {
                    // 将取到的bitmap加入imageCache缓存中，第二次重用不需要再get
                    updateDrawableCache(path, width, height, bitmap);
                }
                if (extraScaleFile != null) {
                    // Writes the scaled bitmap as JPEG at quality 100, so later calls read the
                    // small copy instead of the large original.
                    fos = new FileOutputStream(extraScaleFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                return bitmap;
            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static void deleteCache(String url) {
        // Entries are stored under path_width_height keys, so the caller must pass that form for a
        // removal to match.
        imageCache.remove(url);
    }

    private static void updateDrawableCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            // 已存在且新的更小就不覆盖
            Bitmap disk = imageCache.get(url);
            // Keeps the wider bitmap: if 800 pixels wide is cached and a 400-wide one arrives, the
            // 800-wide one stays.
            if (disk != null && bitmap.getWidth() < disk.getWidth()) {
                return;
            }
            imageCache.put(url, bitmap);
        }
    }

    public static void updateDrawableCache(String url, int width, int height, Bitmap bitmap) {
        updateDrawableCache(getUrl(url, width, height), bitmap);
    }

    /**
     * 在路径后拼接宽高，作为缓存键和采样图的文件名
     */
    private static String getUrl(String url, int width, int height) {
        StringBuilder sbr = new StringBuilder(64);
        // For example, "/a/b.jpg" with 200 and 100 gives "/a/b.jpg_200_100".
        sbr.append(url).append("_").append(width).append("_").append(height);
        return sbr.toString();
    }

    public static void clearMemory() {
    }
}
