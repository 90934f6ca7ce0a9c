package com.obtazo.library.manager;

import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.MainHandlerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件下载：在工作线程用HttpURLConnection下载到文件，回调在主线程。
 * 同一地址正在下载时不会重复下载，新的观察者加入等待结果。
 */
public final class FileDownLoadManager {

    /** 网络或读写异常 */
    public static final int ERROR_NETWORK = -1;

    /**
     * 下载过程的观察者，按需覆盖
     */
    public static class DownloadObserver {

        /**
         * 开始下载
         *
         * @param downid 本次下载的编号
         */
        public void onDownloadStart(String url, int downid) {
        }

        /**
         * 开始下载
         *
         * @param startSize 已下载的大小(字节)
         */
        public void onDownloadStart(String url, long startSize) {
        }

        /**
         * 下载进度 0~100
         */
        public void onDownloadInProgress(String url, int progress) {
        }

        public void onDownloadFinish(String url, File file) {
        }

        /**
         * @param errorCode HTTP状态码，或{@link #ERROR_NETWORK}
         */
        public void onDownloadFail(String url, int errorCode, String errorMsg) {
        }
    }

    private static final class Task implements Runnable {
        final String url;
        final File dest;
        final int id;
        final List<DownloadObserver> observers = new ArrayList<>();
        volatile boolean stopped;
        int progress = -1;

        Task(String url, File dest, int id) {
            this.url = url;
            this.dest = dest;
            this.id = id;
        }

        private List<DownloadObserver> observers() {
            synchronized (tasks) {
                return new ArrayList<>(observers);
            }
        }

        @Override
        public void run() {
            MainHandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadObserver o : observers()) {
                        o.onDownloadStart(url, id);
                        o.onDownloadStart(url, 0L);
                    }
                }
            });
            int code;
            String error = null;
            try {
                code = save(url, dest, this);
                if (code != HttpURLConnection.HTTP_OK && !stopped) {
                    error = "下载失败(" + code + ")";
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = ERROR_NETWORK;
                error = "网络异常，下载失败";
            }
            synchronized (tasks) {
                if (tasks.get(url) == this) {
                    tasks.remove(url);
                }
            }
            if (stopped) {
                return;
            }
            final int errorCode = code;
            final String errorMsg = error;
            MainHandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadObserver o : observers()) {
                        if (errorMsg == null) {
                            o.onDownloadFinish(url, dest);
                        } else {
                            o.onDownloadFail(url, errorCode, errorMsg);
                        }
                    }
                }
            });
        }

        void onProgress(long done, long total) {
            if (total <= 0) {
                return;
            }
            final int p = (int) (done * 100 / total);
            if (p != progress) {
                progress = p;
                MainHandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadObserver o : observers()) {
                            o.onDownloadInProgress(url, p);
                        }
                    }
                });
            }
        }
    }

    private static final Map<String, Task> tasks = new HashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    /**
     * 下载到默认缓存路径({@link FileUtil#urlToFilename(String)})
     */
    public static void download(String url) {
        download(url, (DownloadObserver) null);
    }

    public static void download(String url, DownloadObserver observer) {
        download(url, true, observer);
    }

    /**
     * @param useCache 为true时缓存文件已存在则直接完成，否则重新下载
     */
    public static void download(String url, boolean useCache, DownloadObserver observer) {
        start(url, new File(FileUtil.urlToFilename(url)), useCache, observer);
    }

    /**
     * @param destPath 保存的文件路径，null时使用默认缓存路径
     */
    public static void download(String url, String destPath, DownloadObserver observer) {
        File dest = destPath == null ? new File(FileUtil.urlToFilename(url)) : new File(destPath);
        start(url, dest, true, observer);
    }

    /**
     * 下载到指定文件夹，总是重新下载
     *
     * @param fileName 文件名，null时取地址中的文件名
     * @param dir      文件夹
     */
    public static void download(String url, String fileName, String dir, DownloadObserver observer) {
        if (fileName == null) {
            String path = url;
            int end = path.indexOf('?');
            if (end >= 0) {
                path = path.substring(0, end);
            }
            fileName = FileUtil.getFilename(path);
        }
        start(url, new File(dir, fileName), false, observer);
    }

    /**
     * 停止下载，不再回调
     */
    public static void stopDownload(String url) {
        synchronized (tasks) {
            Task task = tasks.remove(url);
            if (task != null) {
                task.stopped = true;
            }
        }
    }

    private static void start(final String url, final File dest, boolean useCache, final DownloadObserver observer) {
        if (url == null || url.length() == 0) {
            if (observer != null) {
                MainHandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onDownloadFail(url, ERROR_NETWORK, "下载地址为空");
                    }
                });
            }
            return;
        }
        synchronized (tasks) {
            Task running = tasks.get(url);
            if (running != null) {
                if (observer != null) {
                    running.observers.add(observer);
                }
                return;
            }
            if (useCache && dest.exists()) {
                if (observer != null) {
                    MainHandlerUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onDownloadFinish(url, dest);
                        }
                    });
                }
                return;
            }
            Task task = new Task(url, dest, ids.incrementAndGet());
            if (observer != null) {
                task.observers.add(observer);
            }
            tasks.put(url, task);
            new Thread(task, "FileDownload-" + task.id).start();
        }
    }

    /**
     * 同步下载到文件：先写临时文件，完整后改名为目标文件
     *
     * @return HTTP状态码
     */
    static int save(String url, File dest, Task task) throws Exception {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        InputStream in = null;
        OutputStream out = null;
        // 每个线程各写自己的临时文件：同一地址同时下载时互不覆盖
        File temp = new File(dest.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (task != null && task.stopped) {
                    break;
                }
                out.write(buffer, 0, len);
                done += len;
                if (task != null) {
                    task.onProgress(done, total);
                }
            }
            out.flush();
            out.close();
            out = null;
            if (task != null && task.stopped) {
                temp.delete();
                return code;
            }
            // 直接改名会原子地替换已下载好的同一文件，正在读它的线程不受影响
            if (!temp.renameTo(dest) && !FileUtil.renameTo(temp, dest)) {
                throw new java.io.IOException("rename failed: " + dest);
            }
            return code;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                temp.delete();
            }
            conn.disconnect();
        }
    }
}
