package com.obtazo.library.util;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtazo.library.abs.AbsApplication;

/**
 * 提示框，可在任意线程调用
 */
public final class ToastUtil {

    /** 普通提示 */
    public static final int TYPE_NORMAL = 0;
    /** 成功提示 */
    public static final int TYPE_OK = 1;
    /** 错误提示 */
    public static final int TYPE_ERROR = 2;

    private static Toast toast;

    public static void showOkToast(String text) {
        showToast(text, Toast.LENGTH_SHORT, TYPE_OK);
    }

    public static void showErrorToast(String text) {
        showToast(text, Toast.LENGTH_SHORT, TYPE_ERROR);
    }

    /**
     * @param text     内容
     * @param duration {@link Toast#LENGTH_SHORT} 或 {@link Toast#LENGTH_LONG}
     * @param type     {@link #TYPE_NORMAL}、{@link #TYPE_OK}、{@link #TYPE_ERROR}
     */
    public static void showToast(final String text, final int duration, final int type) {
        if (TextUtils.isEmpty(text) || AbsApplication.getInstance() == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration, type);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AbsApplication.getInstance(), text,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
