// Stand-in (Robolectric shadow) for the native methods of com.lorvalio.ysmplayer.recorder.FlyRtmpPublisher2, the RTMP publisher (with separate audio/video codec set-up)
// of the native library "audiomixer" (no registry serves it). See RtmpStandIn: a TCP connect stands in for the RTMP
// connection, media is counted and not sent, "save to file" writes the PCM audio as WAV.
package com.lorvalio.ysmplayer.shadows;

import com.lorvalio.ysmplayer.recorder.FlyRtmpPublisher2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(FlyRtmpPublisher2.class)
public class ShadowFlyRtmpPublisher2 {
    @RealObject
    private FlyRtmpPublisher2 realPublisher;

    private final RtmpStandIn state = new RtmpStandIn();

    @Implementation
    protected int n_CreatePublisher() {
        return NativeStandIn.newId();
    }

    @Implementation
    protected int n_DestroyPublisher(int pubId) {
        state.stopSaveToFile();
        state.connected = false;
        return 0;
    }

    @Implementation
    protected boolean n_StartSaveToFile(int pubId, String path) {
        return state.startSaveToFile(path);
    }

    @Implementation
    protected int n_StopSaveToFile(int pubId) {
        return state.stopSaveToFile();
    }

    @Implementation
    protected boolean n_IsSavingToFile(int pubId) {
        return state.fileWriter != null;
    }

    @Implementation
    protected boolean n_PauseSavingToFile(int pubId) {
        state.filePaused = true;
        return state.fileWriter != null;
    }

    @Implementation
    protected boolean n_ResumeSavingToFile(int pubId) {
        state.filePaused = false;
        return state.fileWriter != null;
    }

    @Implementation
    protected void n_MuteAudio(int pubId, boolean mute) {
        state.audioMuted = mute;
    }

    @Implementation
    protected void n_MuteVideo(int pubId, boolean mute) {
        state.videoMuted = mute;
    }

    @Implementation
    protected void n_SetHardwareEncoding(int pubId, boolean enable) {
    }

    @Implementation
    protected void n_SetCodecInfo(int pubId, int sampleRate, int channels, int width, int height, int fps, int gop) {
        state.sampleRate = sampleRate;
        state.channels = channels > 0 ? channels : 1;
    }

    @Implementation
    protected void n_SetVideoQuality(int pubId, int quality) {
    }

    @Implementation
    protected void n_SetAudioBitrate(int pubId, int bitrate) {
    }

    @Implementation
    protected int n_ConnectToServer(int pubId, String host, int port, String app, String stream) {
        return state.connect(realPublisher, host, port);
    }

    @Implementation
    protected void n_DisConnectFromServer(int pubId) {
        state.disconnect(realPublisher);
    }

    @Implementation
    protected void n_SendAudioData(int pubId, byte[] data, int length) {
        state.audio(data, length);
    }

    @Implementation
    protected void n_SendVideoData(int pubId, byte[] y, byte[] u, byte[] v, int width, int height) {
        state.video(y.length + u.length + v.length);
    }

    @Implementation
    protected void n_SendVideoDataWithScale(int pubId, byte[] y, byte[] u, byte[] v, int w, int h, int dstW, int dstH) {
        state.video(dstW * dstH * 3 / 2);
    }

    @Implementation
    protected void n_SendVideoDataRGBA(int pubId, byte[] rgba, int width, int height, int format, boolean flag) {
        state.video(rgba.length);
    }

    @Implementation
    protected void n_SendCompressedVideoData(int pubId, byte[] data, int size, long timestamp, boolean flag) {
        state.video(size);
    }

    @Implementation
    protected void n_SendH264VideoHead(int pubId, byte[] data, int size, byte[] extraData, int extraSize) {
    }

    @Implementation
    protected int n_GetFps(int pubId) {
        return state.fps();
    }

    @Implementation
    protected double n_GetBandwidth(int pubId) {
        return state.bandwidth();
    }

    @Implementation
    protected long n_GetVideoStartTime(int pubId) {
        return state.videoStartTime();
    }

    @Implementation
    protected void n_SetAudioOnly(int pubId, boolean audioOnly) {
    }

    @Implementation
    protected void n_SetSaveAudioToSeparateFile(int pubId, boolean separate) {
    }

    @Implementation
    protected int n_InitAudioCodec(int pubId) {
        return 0;
    }

    @Implementation
    protected int n_InitVideoCodec(int pubId) {
        return 0;
    }

    @Implementation
    protected void n_UninitCodecs(int pubId) {
    }

    @Implementation
    protected void n_SendCompressedAudioData(int pubId, byte[] aac, int size, long ts) {
        state.audioCompressed(size);
    }
}
