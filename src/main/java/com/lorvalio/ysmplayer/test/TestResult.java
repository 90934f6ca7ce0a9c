/*
 * Gathers one run's outputs and an overall severity level that ranges from TR_NORMAL (0) to
 * TR_FATAL (3).
 */
package com.lorvalio.ysmplayer.test;

/**
 * 测试结果信息
 *
 */
public class TestResult {
    public static final int TR_NORMAL = 0;
    public static final int TR_WARNING = 1;
    public static final int TR_ERROR = 2;
    public static final int TR_FATAL = 3;

    private OsBuildInfo osBuildInfo;
    private SystemInfo systemInfo;
    private int severity = TR_NORMAL;
    private AudioInfo audioInfo;
    private VideoInfo videoInfo;

    public OsBuildInfo getOsBuildInfo() {
        return osBuildInfo;
    }
    public void setOsBuildInfo(OsBuildInfo osBuildInfo) {
        this.osBuildInfo = osBuildInfo;
    }
    public SystemInfo getSystemInfo() {
        return systemInfo;
    }
    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }
    public int getSeverity() {
        return severity;
    }
    /**
     * Overwrites the level unconditionally, so unlike upgradeSeverity it can lower it.
     */
    public void setSeverity(int severity) {
        this.severity = severity;
    }
    /**
     * Only raises the level. From TR_WARNING (1), passing 0 keeps it at 1, while passing 2 sets it
     * to TR_ERROR.
     */
    public void upgradeSeverity(int severity) {
        if (severity > this.severity) {
            this.severity = severity;
        }
    }
    public AudioInfo getAudioInfo() {
        return audioInfo;
    }
    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
