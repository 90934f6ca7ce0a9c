// Stand-in (Robolectric shadow) for the native methods of com.lorvalio.ysmplayer.recorder.FlyFilePublisher, the file
// writer of the native library "audiomixer" (no registry serves it). Plain local work: the recorded audio (16-bit PCM)
// is written to the output file as a WAV file, honouring the write flag (0 = wait for the accompaniment's first data,
// 1 = write), the AV-sync ignore bytes and pause/resume. Video frames are counted (fps), not stored.
package com.lorvalio.ysmplayer.shadows;

import com.lorvalio.ysmplayer.recorder.FlyFilePublisher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(FlyFilePublisher.class)
public class ShadowFlyFilePublisher {
    private int sampleRate = 44100;
    private int channels = 1;
    private int writeFlag = 1;
    private int ignoreBytes = 0;
    private boolean paused = false;
    private NativeStandIn.WavWriter writer;
    private long openTime = 0;
    private long videoFrames = 0;
    private String fileName;

    @Implementation
    protected int n_CreatePublisher(int flags) {
        return NativeStandIn.newId();
    }

    @Implementation
    protected void n_DestroyPublisher(int pubId) {
        n_CloseFile(pubId);
    }

    @Implementation
    protected void n_SetCodecInfo(int pubId, int sampleRate, int numChannels, int videoWidth, int videoHeight,
            int frameRate, int keyFrameInterval, boolean flipped) {
        this.sampleRate = sampleRate;
        this.channels = numChannels;
    }

    @Implementation
    protected void n_SetVideoQuality(int pubId, int quality) {
    }

    @Implementation
    protected void n_SetAudioBitrate(int pubId, int bitrate) {
    }

    @Implementation
    protected void n_SetWriteFlag(int pubId, int flag) {
        writeFlag = flag;
    }

    @Implementation
    protected void n_SetAudioIgnoreBytes(int pubId, int bytes) {
        ignoreBytes = bytes;
    }

    @Implementation
    protected int n_OpenFile(int pubId, String filename) {
        try {
            writer = new NativeStandIn.WavWriter(filename, sampleRate, channels);
        } catch (IOException e) {
            return -1;
        }
        fileName = filename;
        openTime = System.currentTimeMillis();
        videoFrames = 0;
        paused = false;
        return 0;
    }

    @Implementation
    protected void n_CloseFile(int pubId) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    @Implementation
    protected void n_Pause(int pubId) {
        paused = true;
    }

    @Implementation
    protected void n_Resume(int pubId, long offsetMS) {
        paused = false;
    }

    @Implementation
    protected boolean n_CanWrite(int pubId) {
        return writer != null;
    }

    @Implementation
    protected boolean n_CanWriteVideo(int pubId) {
        return writer != null;
    }

    @Implementation
    protected void n_SendAudioData(int pubId, byte[] data, int size) {
        if (writer == null || writeFlag != 1 || paused) {
            return;
        }
        int offset = Math.min(ignoreBytes, data.length);
        ignoreBytes -= offset;
        try {
            writer.write(data, offset, data.length - offset);
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected void n_SendVideoData(int pubId, byte[] y, byte[] u, byte[] v, int width, int height) {
        videoFrames++;
    }

    @Implementation
    protected void n_SendVideoDataRGBA(int pubId, byte[] data, int width, int height, int timestamp, boolean flip) {
        videoFrames++;
    }

    @Implementation
    protected void n_SendVideoDataNV21(int pubId, byte[] data, int width, int height, boolean flip, int timestamp) {
        videoFrames++;
    }

    @Implementation
    protected void n_WriteCompressedVideoData(int pubId, byte[] data, int size, long timestamp, boolean keyFrame) {
        videoFrames++;
    }

    @Implementation
    protected void n_WriteH264VideoHead(int pubId, byte[] data, int size, byte[] extraData, int extraDataSize) {
    }

    @Implementation
    protected int n_GetFps(int pubId) {
        long seconds = (System.currentTimeMillis() - openTime) / 1000;
        return writer == null || seconds <= 0 ? 0 : (int) (videoFrames / seconds);
    }

    @Implementation
    protected double n_GetBandwidth(int pubId) {
        long ms = System.currentTimeMillis() - openTime;
        return writer == null || ms <= 0 ? 0 : writer.getDataBytes() * 8000.0 / ms;
    }

    @Implementation
    protected long n_GetWriterAudioPts(int pubId) {
        return writer == null ? 0 : writer.getDurationMs();
    }

    // microseconds, as the native writer reports it (the Java side divides by 1000)
    @Implementation
    protected long n_GetVideoStartTime(int pubId) {
        return writer == null ? 0 : openTime * 1000;
    }

    /** the file being written, for checks */
    public String getFileName() {
        return fileName;
    }
}
