/*
 * Wraps a VideoView from an inflated layout behind the IVideoPlayer calls. Callers set a path,
 * call parpare to load it paused at the start and attach the listeners, then call startVideo;
 * pause records the playback position that resume seeks back to. When playback completes the video
 * restarts, unless setSingle(true) was called, in which case the play listener is told instead.
 * Playback errors are reported to the file-error listener along with the current path.
 */
package com.calsavex.children.view.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calsavex.children.R;

/**
 * 视频播放容器
 */

public class HitVideoPlayer extends RelativeLayout implements IVideoPlayer {
    private Context context;
    private BaseVideoView videoView;
    private String videoPath;
    /**
     * When false (the default), the completion listener restarts playback so the video loops; when
     * true, playback stops at the end and OnPlayListener is notified.
     */
    private boolean isSingled = false;


    public interface OnPrepareListener{
        void onPrepareComplete();
    }

    public interface  OnPlayListener{
        void onPlayComplete();
    }


    public interface  MediaFileErrorListener{
        void onFileError(String videoPath);
    }

    private View rootView;
    private MediaFileErrorListener fileErrorListener;
    private OnPrepareListener mPrepareListener;
    private OnPlayListener playListener;

    public HitVideoPlayer(Context context) {
        this(context, null);
    }

    public HitVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HitVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        // The layout must contain a BaseVideoView with id videoView, or the cast below throws.
        rootView = inflate(context,R.layout.lay_dynamic_video,this);
        videoView = (BaseVideoView) rootView.findViewById(R.id.videoView);
    }


    public void setSingle(boolean isSingled){
        this.isSingled = isSingled;
    }

    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }


    @Override
    public long getCurTime() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void setReplayCount(int replayCount) {

    }

    @Override
    public void parpare() {
        // Uses whatever path was last passed to setVideoPath; each call registers the three
        // listeners again, replacing the earlier ones.
        videoView.setVideoPath(videoPath);
        videoView.requestFocus();
        videoView.seekTo(0);
        videoView.pause();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mPrepareListener != null){
                    mPrepareListener.onPrepareComplete();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                if (fileErrorListener != null){
                    fileErrorListener.onFileError(videoPath);
                }
                // Returning false does not mark the error as handled, so the VideoView's own error
                // handling continues after the callback.
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!isSingled){
                    mediaPlayer.start();
                }else{
                    if (playListener != null){
                        playListener.onPlayComplete();
                    }
                }
            }
        });
    }

    /**
     * Position in milliseconds saved by pause and restored by resume; it starts at 0, so resume
     * before any pause plays from the beginning.
     */
    private int currentVideoPosition;

    @Override
    public void startVideo() {
        if(videoView!=null){
            videoView.start();
        }
    }

    @Override
    public void resume() {
        if(videoView!=null){
            videoView.seekTo(currentVideoPosition);
            videoView.start();
        }
    }

    @Override
    public void pause() {
        // The position is saved only when the view reports that it can pause; otherwise the
        // earlier value stays for resume.
        if(videoView.canPause()){
            currentVideoPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void destory() {
        videoView.stopPlayback();
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    public void setOnPrepareListener(OnPrepareListener mPrepareListener) {
        this.mPrepareListener = mPrepareListener;
    }

    public void setFileErrorListener(MediaFileErrorListener fileErrorListener) {
        this.fileErrorListener = fileErrorListener;
    }

    public void setOnPlayListener(OnPlayListener playListener) {
        this.playListener = playListener;

    }
}
