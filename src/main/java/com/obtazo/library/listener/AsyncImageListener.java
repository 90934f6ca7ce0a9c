package com.obtazo.library.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步加载图片的回调
 */
public interface AsyncImageListener {

    public void onLoadBegin();

    /**
     * @return true表示已自行处理图片，不再设置到view上
     */
    public boolean onLoadFinish(ImageView view, Bitmap bitmap);
}
