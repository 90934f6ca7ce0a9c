package com.calsavex.children.manager;

/**
 * 精选视频上传为课件：保存选择精选视频时的回调，上传成功后通知课件列表刷新
 */
public class SelectedVideoManager {

    private static SelectedVideoManager instance;

    private SelectedVideoUploadListener uploadListener;

    private SelectedVideoManager() {
    }

    public static synchronized SelectedVideoManager getInstance() {
        if (instance == null) {
            instance = new SelectedVideoManager();
        }
        return instance;
    }

    public void setUploadListener(SelectedVideoUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public SelectedVideoUploadListener getUploadListener() {
        if (uploadListener == null) {
            // 没有设置时给个空实现，避免上传成功后回调时空指针
            return new SelectedVideoUploadListener() {
                @Override
                public void selectedVideoUploadSucces() {
                }
            };
        }
        return uploadListener;
    }

    public interface SelectedVideoUploadListener {
        void selectedVideoUploadSucces();
    }
}
