package com.calsavex.children.utils;

import android.app.Activity;

/**
 * 选择本地视频(课件上传用)，同 com.obtazo.library.manager.VideoManager
 */
public class VideoManager extends com.obtazo.library.manager.VideoManager {

    public VideoManager(Activity activity) {
        super(activity);
    }

    /**
     * 获取视频文件时的回调接口
     */
    public interface OnGetVideoListener extends com.obtazo.library.manager.VideoManager.OnGetVideoListener {
    }
}
