package com.obtazo.library.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.MainHandlerUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：网络图片先下载到缓存文件夹({@link FileUtil#urlToFilename(String)})，不是路径的文件名(如上传的头像)也在那里找，
 * 再经{@link CacheImageManager}解码并放入内存缓存，最后在主线程显示。
 */
public final class AsyncImageManager {

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /** 每个ImageView最后一次请求的地址，防止列表复用时显示错乱 */
    private static final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static void downloadAsync(ImageView imageView, String url) {
        downloadAsync(imageView, url, 0);
    }

    /**
     * @param defaultRes 加载中及加载失败时显示的图片，0为不显示
     */
    public static void downloadAsync(ImageView imageView, String url, int defaultRes) {
        downloadAsync(imageView, url, defaultRes, null);
    }

    /**
     * @param fitView 见{@link #downloadAsync(ImageView, String, int, AsyncImageListener, boolean)}
     */
    public static void downloadAsync(ImageView imageView, String url, boolean fitView) {
        downloadAsync(imageView, url, 0, null, fitView);
    }

    public static void downloadAsync(ImageView imageView, String url, int defaultRes, AsyncImageListener listener) {
        downloadAsync(imageView, url, defaultRes, listener, true);
    }

    /**
     * @param fitView 为true时按控件尺寸采样解码，false时按屏幕尺寸解码(大图浏览)
     */
    public static void downloadAsync(ImageView imageView, String url, int defaultRes, AsyncImageListener listener, boolean fitView) {
        int width = 0;
        int height = 0;
        if (fitView) {
            width = getViewSize(imageView, true);
            height = getViewSize(imageView, false);
        }
        load(imageView, url, defaultRes, listener, width, height);
    }

    /**
     * 加载本地图片
     *
     * @param width  解码宽度，0与height同为0时按屏幕尺寸
     * @param height 解码高度
     */
    public static void loadFromSdcard(ImageView imageView, String path, int width, int height) {
        load(imageView, path, 0, null, width, height);
    }

    /**
     * 只下载并解码图片，结果交给listener(ImageView参数为null)
     *
     * @param saveFile 保存的文件，null时使用默认缓存路径
     */
    public static void downLoadAsync(final String url, final AsyncImageListener listener, final File saveFile) {
        if (listener != null) {
            listener.onLoadBegin();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, 0, 0, saveFile);
                MainHandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadFinish(null, bitmap);
                        }
                    }
                });
            }
        });
    }

    private static void load(final ImageView imageView, final String url, final int defaultRes,
                             final AsyncImageListener listener, final int width, final int height) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            requests.remove(imageView);
            showDefault(imageView, defaultRes);
            if (listener != null) {
                listener.onLoadFinish(imageView, null);
            }
            return;
        }
        String path = url.startsWith("/") ? url : FileUtil.urlToFilename(url);
        Bitmap cached = CacheImageManager.getImageFromCache(path, width, height, null);
        if (cached != null) {
            requests.remove(imageView);
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadFinish(imageView, cached);
            }
            return;
        }
        requests.put(imageView, url);
        showDefault(imageView, defaultRes);
        if (listener != null) {
            listener.onLoadBegin();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, width, height, null);
                MainHandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(requests.get(imageView))) {
                            requests.remove(imageView);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                        if (listener != null) {
                            listener.onLoadFinish(imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private static void showDefault(ImageView imageView, int defaultRes) {
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 工作线程中取得图片：网络图片不在缓存时先下载
     */
    private static Bitmap getBitmap(String url, int width, int height, File saveFile) {
        try {
            String path = url.startsWith("/") ? url : FileUtil.urlToFilename(url, saveFile);
            if (isNetUrl(url)) {
                File file = new File(path);
                if (!file.exists() && FileDownLoadManager.save(url, file, null) != 200) {
                    return null;
                }
            }
            return CacheImageManager.getImage(path, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNetUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://");
    }

    private static int getViewSize(ImageView view, boolean width) {
        int size = width ? view.getWidth() : view.getHeight();
        if (size <= 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                size = Math.max(0, width ? lp.width : lp.height);
            }
        }
        return size;
    }
}
