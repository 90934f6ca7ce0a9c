package com.obtazo.library.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public final class MainHandlerUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }
}
