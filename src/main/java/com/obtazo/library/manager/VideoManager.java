package com.obtazo.library.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtazo.library.R;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.util.ToastUtil;

import java.io.File;

/**
 * 获取本地视频的管理类，选择结果在activity的onActivityResult中(requestCode为{@link #GET_VIDEO})
 * 交给{@link #get_video_finish(Intent)}
 */
public class VideoManager {

    public static final int GET_VIDEO = 50009;

    protected Activity activity;// 用于启动选择界面的上下文
    private OnGetVideoListener onGetVideoListener;// 获取视频文件的过程回调

    public VideoManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 从相册/文件选择视频
     */
    public void getLocalVideo() {
        if (init()) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                activity.startActivityForResult(intent, GET_VIDEO);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showErrorToast(AbsApplication.getInstance().getString(R.string.please_install_file_manager));
            }
        }
    }

    /**
     * 用相机录制视频
     */
    public void getCameraVideo() {
        if (init()) {
            try {
                activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), GET_VIDEO);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showErrorToast("无法打开相机");
            }
        }
    }

    /**
     * 初始化，验证sdcard
     */
    public boolean init() {
        if (AbsApplication.hasSdCard()) {
            return true;
        } else {
            ToastUtil.showErrorToast(AbsApplication.getInstance().getString(R.string.please_inset_sdcard));
            return false;
        }
    }

    /**
     * 获取视频文件完毕(activity的onActivityResult)
     */
    public void get_video_finish(Intent data) {
        if (onGetVideoListener == null || data == null || data.getData() == null) {
            return;
        }
        File file = getFile(data.getData());
        if (file == null || !file.exists()) {
            ToastUtil.showErrorToast("获取视频失败");
            return;
        }
        int duration = 0;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            duration = (int) (parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onGetVideoListener.onGetVideo(file, duration, width, height);
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Uri对应的文件：媒体库中有路径时直接使用，否则复制到缓存文件夹
     */
    private File getFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return new File(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String cache = AbsApplication.getInstance().getCachePath();
        File dir = new File(cache != null ? cache : activity.getCacheDir().getPath(), "video");
        dir.mkdirs();
        String type = activity.getContentResolver().getType(uri);
        return PhotoManager.copyToFile(activity, uri, new File(dir, "video_" + System.currentTimeMillis() + ("video/quicktime".equals(type) ? ".mov" : ".mp4")));
    }

    /**
     * 获取视频文件时的回调
     */
    public void setOnGetVideoListener(OnGetVideoListener onGetVideoListener) {
        this.onGetVideoListener = onGetVideoListener;
    }

    /**
     * 获取视频文件时的回调接口
     */
    public interface OnGetVideoListener {
        /**
         * @param file     视频文件
         * @param duration 时长(秒)
         * @param width    视频宽度
         * @param height   视频高度
         */
        void onGetVideo(File file, int duration, int width, int height);
    }
}
