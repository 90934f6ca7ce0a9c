/*
 * Wraps a given VideoView and registers itself for its prepared, error and completion callbacks,
 * passing each on to an optional listener along with the VideoView. play sets the source and marks
 * the player as preparing; onPrepared starts playback by itself, and until then startOrPause will
 * not start it. Error and completion also clear the preparing flag.
 */
package com.calsavex.children.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

public class MyVideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    public interface OnVideoStateChanageListener {
        void onPrepared(VideoView videoView, MediaPlayer mediaPlayer);

        void onError(VideoView videoView, MediaPlayer mediaPlayer);

        void onCompletion(VideoView videoView, MediaPlayer mediaPlayer);
    }

    public VideoView videoView;
    /**
     * True from play until onPrepared, onError or onCompletion runs.
     */
    private boolean isPreparing;

    private OnVideoStateChanageListener listener;

    public MyVideoView(VideoView videoView){
        this.videoView = videoView;

        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
    }

    public void play(String filePath){
        videoView.setVideoURI(Uri.parse(filePath));
        videoView.requestFocus();

        isPreparing = true;
    }

    /**
     * 视频播放和暂停
     */
    public void startOrPause() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();

            } else {
                try {
                    // While preparing, a start request is ignored because onPrepared will start
                    // playback; exceptions from start are swallowed.
                    if(!isPreparing){
                        videoView.start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void stop(){
        if(videoView != null){
            videoView.stopPlayback();
        }
    }

    /**
     * 跳转指定时间位置播放
     * @param msec 时间位置
     */
    public void seekTo(int msec){
        if(videoView != null){
            videoView.seekTo(msec);
        }
    }

    @Override public void onCompletion(MediaPlayer mp) {
        isPreparing = false;

        if(listener  != null){
            listener.onCompletion(videoView, mp);
        }
    }

    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        isPreparing = false;

        if(listener  != null){
            listener.onError(videoView, mp);
        }

        // Returns false, so the error is reported as not handled by this listener.
        return false;
    }

    @Override public void onPrepared(MediaPlayer mp) {
        videoView.start();
        isPreparing = false;

        if(listener  != null){
            listener.onPrepared(videoView, mp);
        }
    }

    public void setListener(OnVideoStateChanageListener listener) {
        this.listener = listener;
    }
}
