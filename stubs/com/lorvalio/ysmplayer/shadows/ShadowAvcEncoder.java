// Stand-in (Robolectric shadow) for the native video file writer methods of com.lorvalio.ysmplayer.recorder.AvcEncoder
// (native library "audiomixer", no registry serves it). Plain local work: the H264 frames the MediaCodec encoder
// produces are appended to the output file as they come (an H264 elementary stream, no mp4 box structure).
package com.lorvalio.ysmplayer.shadows;

import com.lorvalio.ysmplayer.recorder.AvcEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(AvcEncoder.class)
public class ShadowAvcEncoder {
    private FileOutputStream output;
    private long openTime = 0;
    private long frames = 0;

    @Implementation
    protected int n_CreateVideoFileWriter() {
        return NativeStandIn.newId();
    }

    @Implementation
    protected void n_SetCodecInfo(int writerId, int width, int height, int fps, int keyframeInterval) {
    }

    @Implementation
    protected int n_OpenFile(int writerId, String filePath) {
        try {
            output = new FileOutputStream(filePath);
        } catch (IOException e) {
            return -1;
        }
        openTime = System.currentTimeMillis();
        frames = 0;
        return 0;
    }

    @Implementation
    protected synchronized void n_WriteCompressedVideoData(int writerId, byte[] data, int size, long timeStamp,
            boolean keyFrame) {
        if (output == null) {
            return;
        }
        try {
            output.write(data, 0, size);
            frames++;
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected synchronized void n_CloseFile(int writerId) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }

    @Implementation
    protected void n_DestroyWriter(int writerId) {
        n_CloseFile(writerId);
    }

    @Implementation
    protected int n_GetFps(int writerId) {
        long seconds = (System.currentTimeMillis() - openTime) / 1000;
        return seconds <= 0 ? 0 : (int) (frames / seconds);
    }
}
