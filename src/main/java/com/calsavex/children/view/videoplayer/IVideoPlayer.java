/*
 * Playback operations that HitVideoPlayer implements around its VideoView, from setting a path
 * through preparing, pausing and release.
 */
package com.calsavex.children.view.videoplayer;

/**
 * 视频播放器抽象
 */

public interface IVideoPlayer {

    void setVideoPath(String videoPath);

    long getDuration();

    long getCurTime();

    void setReplayCount(int replayCount);

    void parpare();

    void startVideo();

    void resume();

    void pause();

    void destory();

    boolean isPlaying();

}
