/*
 * Lets the user pick a local audio file and hands back the file with its duration in seconds.
 * getLocalAudio checks for external storage and starts a picker with request code GET_AUDIO. The
 * host activity must pass the returned Intent to get_audio_finish from its onActivityResult. That
 * method first looks up the path and duration through a MediaStore query, and if no cursor comes
 * back it reads the URI path as a file and gets the duration with MediaMetadataRetriever.
 * setAudioCallback then gives the result to the listener or shows an error toast, so the listener
 * must be registered before the result arrives.
 */
package com.calsavex.children.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.util.ToastUtil;

import java.io.File;

/**
 * 获取本地音频的管理类
 */

public class AudioSelectManager {

    /**
     * The host's onActivityResult must compare against this request code before calling
     * get_audio_finish.
     */
    public static final int GET_AUDIO = 59999;

    private Activity activity;// 用于启动选择界面的上下文
    private OnGetAudioListener onGetAudioListener;// 获取音频文件的过程回调

    public AudioSelectManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 从sdcard获取音频
     */
    public void getLocalAudio() {
        // With no storage, init shows a toast and no picker is started.
        if (init()) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Asks for content of type audio/mp3 from the external audio collection.
                intent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mp3");
                activity.startActivityForResult(
                        intent, GET_AUDIO);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showOkToast(Util.getString(R.string.please_install_file_manager));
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
            ToastUtil.showErrorToast(Util.getString(R.string.please_inset_sdcard));
            return false;
        }
    }

    /**
     * 获取音频文件完毕(activity的onActivityResult)
     */
    public void get_audio_finish(Intent data) {
        // With no listener or a null Intent (for example after the picker is cancelled), the
        // method does nothing and shows no toast.
        if (onGetAudioListener != null && data != null) {// 获取到mp3文件
            // 获取文件路径
            Uri uri = data.getData();

            if (uri != null) {
                String[] proj = {
                        MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.DURATION
                };
                Cursor mCursor = null;
                try {
                    // A failed query leaves mCursor null, which sends the flow to the direct-file
                    // branch below.
                    mCursor = AbsApplication.getInstance().getContentResolver().query(uri, proj, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCursor != null) {
                    int dataIndex = mCursor.getColumnIndex(proj[0]);
                    int durationIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
                    String path = null;
                    // If the cursor is empty or has no DATA column, path stays null and the else
                    // branch shows the failure toast.
                    if (mCursor.moveToFirst() && dataIndex >= 0) {
                        path = mCursor.getString(dataIndex);
                    }
                    if (path != null) {
                        /**
                         * 根据索引值获取时长和文件路径
                         */
                        long duration = durationIndex >= 0 ? mCursor.getLong(durationIndex) : 0;
                        setAudioCallback(new File(path), (int) (duration / 1000));
                    } else {
                        setAudioCallback(null, 0);
                    }
                    // The cursor is closed here on both the success and the failure branch; it is
                    // not reached if an exception is thrown after the query.
                    mCursor.close();
                } else {
                    // This fallback treats the URI path as a file system path, which only makes
                    // sense for file URIs.
                    File file = new File(uri.getPath());
                    // If the file does not exist, neither a callback nor a toast is issued.
                    if (file.exists()) {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();

                        try {
                            media.setDataSource(file.getPath());
                            String dur = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            // The metadata duration is a millisecond string. If it is null or not
                            // a number, Long.valueOf throws, the catch logs it, and no callback is
                            // made.
                            setAudioCallback(file, (int) (Long.valueOf(dur) / 1000));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The retriever is released in finally, so its native resources are
                            // freed even when reading fails.
                            try { media.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                        }
                    }
                }


            }
        }
    }

    private void setAudioCallback(File f, int i) {
        // Existence is checked again, so a MediaStore path whose file has since been removed
        // produces the error toast, not a callback.
        if (f != null && f.exists()) {
            if (onGetAudioListener != null) onGetAudioListener.onGetAudio(f, i);
        } else {
            ToastUtil.showErrorToast(Util.getString(R.string.get_mp3_fail));
        }
    }

    /**
     * 获取音频文件时的回调接口
     */
    public void setOnGetAudioListener(
            OnGetAudioListener onGetAudioListener) {
        this.onGetAudioListener = onGetAudioListener;
    }

    /**
     * 获取音频文件时的回调接口
     */
    public interface OnGetAudioListener {
        public void onGetAudio(java.io.File file, int duration);
    }


}
