/*
 * Decodes one H.264 frame on request and delivers it to an IFlySnapshotListener as an NV21
 * YuvImage. initCapture sets the size, and start builds the decoder and launches a thread that
 * drains decoder output. takePicture arms a one-shot flag, so the next putVideoFrame call queues
 * exactly one frame. The thread tracks format changes to learn the real size, crop and color
 * layout, converts each correctly sized output to NV21 and calls the listener. stop only clears
 * the running flag; the thread itself releases the codec after its current wait.
 */
package com.lorvalio.ysmplayer.recorder;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.lorvalio.ysmplayer.IFlySnapshotListener;

import java.nio.ByteBuffer;

public class AvcDecoderCapture implements Runnable {
    private static String TAG = AvcDecoderCapture.class.getName();

    /**
     * Needed for any work: putVideoFrame queues nothing while this is null, and run converts
     * nothing.
     */
    protected IFlySnapshotListener snapshotListener = null;

    /**
     * 是否获取下一帧截图
     */
    private boolean captureNextFrame = false;

    /**
     * 截图线程运行标识
     */
    protected boolean captureRunning = false;

    /**
     * 图片原始宽度
     */
    private int inputWidth = 0;

    /**
     * 图片原始高度
     */
    private int inputHeight = 0;

    /**
     * 转换数据
     */
    private byte[] outData = null;

    /**
     * Created by setupDecoder during start and released by teardownDecoder on the capture thread;
     * while it is non-null a new setup is refused.
     */
    private MediaCodec mediaCodec = null;
    private String mimeType = "video/avc";

    /**
     * 设置截图监听器
     *
     * @param listener
     */
    public void setSnapshotListener(IFlySnapshotListener listener) {
        snapshotListener = listener;
    }

    /**
     * 设置截图尺寸
     *
     * @param width
     * @param height
     * @return
     */
    public boolean initCapture(int width, int height) {
        // Only seeds the decoder format; run overwrites both values from the decoder's output
        // format.
        inputWidth = width;
        inputHeight = height;
        Log.i(TAG, "initCapture: " + width + "x" + height);
        return true;
    }

    /**
     * 启动解码器
     *
     * @return
     */
    public boolean start() {
        if (captureRunning) {
            Log.w(TAG, "Thread already started.");
            return true;
        }
        // If the previous thread has not yet released its codec, setup refuses and start returns
        // false.
        if (!setupDecoder()) {
            return false;
        }

        captureRunning = true;
        new Thread(this).start();
        Log.i(TAG, "start: success.");

        return true;
    }

    /**
     * 停止解码器
     */
    public void stop() {
        if (!captureRunning) {
            return;
        }
        // The thread sees this within one 500 ms dequeue wait and then tears down the decoder
        // itself; stop does not wait for that.
        captureRunning = false;
        Log.i(TAG, "call stop.");
    }

    /**
     * 返回截图线程状态
     *
     * @return
     */
    public boolean isCaptureRunning() {
        return captureRunning;
    }

    /**
     * 获取下一帧截图
     */
    public void takePicture() {
        if (!captureRunning) {
            Log.w(TAG, "takePicture: thread not running!");
            return;
        }
        // Consumed by the next putVideoFrame call; frames that arrive before the flag is set are
        // ignored.
        captureNextFrame = true;
    }

    /**
     * 送入待解码的视频帧
     *
     * @param outData
     * @param len
     */
    public void putVideoFrame(byte[] outData, int len) {
        if (null == snapshotListener || !captureRunning || null == mediaCodec || !captureNextFrame) {
            return;
        }

        // Cleared before queuing, so if no input buffer is free below, the request is lost and
        // takePicture must be called again.
        captureNextFrame = false;

        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(outData, 0, len);
            // Presentation time is always 0; no timestamp is carried for the snapshot.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), 0, 0);
            Log.i(TAG, "queueInputBuffer: size=" + inputBuffer.position());
        } else {
            Log.i(TAG, "dequeueInputBuffer: " + inputBufferIndex);
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int cropRight = 0;
        int cropBottom = 0;
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        while (captureRunning) {

            // decoder
            ByteBuffer[] decoderOutputBuffers = mediaCodec.getOutputBuffers();
            // Waits up to 500 ms (500000 µs) per call, which bounds how long the thread takes to
            // notice stop.
            int decoderOutputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 500000);
            if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                continue;
            } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d(TAG, "decoder output buffers changed");
                continue;
            } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat decoderOutputFormat = mediaCodec.getOutputFormat();
                if (decoderOutputFormat != null) {
                    Log.i(TAG, "decoder output format: " + decoderOutputFormat);
                    inputWidth = decoderOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    inputHeight = decoderOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    // Crop edges are inclusive indices when present: width 1920 with crop-right
                    // 1919 gives cropRight 1, and height 1088 with crop-bottom 1079 gives
                    // cropBottom 9. When a key is absent the edge equals the size and no crop is
                    // recorded.
                    int cropRightEdge = decoderOutputFormat.containsKey("crop-right") ? decoderOutputFormat.getInteger("crop-right") : inputWidth;
                    int cropBottomEdge = decoderOutputFormat.containsKey("crop-bottom") ? decoderOutputFormat.getInteger("crop-bottom") : inputHeight;
                    if (decoderOutputFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                        colorFormat = decoderOutputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    }
                    if (cropRightEdge < inputWidth) {
                        cropRight = inputWidth - cropRightEdge;
                    }
                    if (cropBottomEdge < inputHeight) {
                        cropBottom = inputHeight - cropBottomEdge;
                    }
                    Log.i(TAG, "cropRight: " + cropRight + ", cropBottom:" + cropBottom);
                    Log.i(TAG, "inputWidth: " + inputWidth + ", inputHeight:" + inputHeight);
                }
                continue;
            } else if (decoderOutputBufferIndex < 0) {
                Log.w(TAG, "unexpected result from dequeueOutputBuffer: " + decoderOutputBufferIndex);
                continue;
            }

            ByteBuffer outputFrameBuffer = decoderOutputBuffers[decoderOutputBufferIndex];
            Log.i(TAG, "Decode output size: " + outputFrameBuffer.remaining() + ", " + bufferInfo.size + ", " + bufferInfo.offset);

            if (snapshotListener != null) {
                if (outData == null || outData.length < bufferInfo.size) {
                    outData = new byte[bufferInfo.size];
                }
                // Accepts only a tightly packed 4:2:0 frame of width*height*3/2 bytes, so 1280x720
                // needs 1,382,400. Other sizes are logged and skipped, but the buffer is still
                // released.
                if (bufferInfo.size != inputWidth * inputHeight * 3 / 2) {
                    Log.w(TAG, "Unexpected image size: " + this.inputWidth + "x" + this.inputHeight);
                } else {
                    // Semi-planar layouts hold interleaved chroma that needs a byte swap; every
                    // other color format is treated as planar I420.
                    if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                            || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                        convertNV12ToNV21(outputFrameBuffer, outData, inputWidth, inputHeight);
                    } else {
                        convertI420ToNV21(outputFrameBuffer, outData, inputWidth, inputHeight);
                    }
                    YuvImage image = new YuvImage(outData, ImageFormat.NV21, inputWidth, inputHeight, null);
                    // The crop amounts are passed along with the full image, not applied to it.
                    snapshotListener.onImageArrived(image, 0, cropRight, cropBottom);
                }
            }

            mediaCodec.releaseOutputBuffer(decoderOutputBufferIndex, false);
        }

        // Runs on this thread after stop, so the codec is not released while this thread is inside
        // a dequeue.
        teardownDecoder();
        Log.i(TAG, "capture thread stop success.");
    }

    /**
     * Copies the whole frame, then swaps each chroma byte pair after the luma plane, turning U,V
     * order into V,U.
     */
    private void convertNV12ToNV21(ByteBuffer src, byte[] dst, int width, int height) {
        int y = width * height;
        int total = y * 3 / 2;

        src.get(dst, 0, total);

        for (int i = y; i + 1 < total; i += 2) {
            byte t = dst[i];
            dst[i] = dst[i + 1];
            dst[i + 1] = t;
        }
    }

    /**
     * Copies the luma plane, then interleaves the U plane into odd slots and the V plane into even
     * slots after it. For 4x2, y is 8, the U bytes go to dst[9] and dst[11], and the V bytes to
     * dst[8] and dst[10]. Reads start at src's current position.
     */
    void convertI420ToNV21(ByteBuffer src, byte[] dst, int width, int height) {
        int y = width * height;
        int u = width * height / 4;

        src.get(dst, 0, y);

        for (int i = 0; i < u; i++) {
            dst[y + i * 2 + 1] = src.get();
        }

        for (int i = 0; i < u; i++) {
            dst[y + i * 2] = src.get();
        }
    }

    private boolean setupDecoder() {

        if (mediaCodec != null) {
            Log.e(TAG, "setupDecoder: mediaCodec not null!");
            return false;
        }

        try {
            mediaCodec = MediaCodec.createDecoderByType(mimeType);
            // The decoder is configured only with the initCapture size and no codec-specific data.
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, inputWidth, inputHeight);
            mediaCodec.configure(format, null, null, 0);
            mediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Config MediaCodec failed: " + e.getMessage());

            // Cleanup after a failed configure or start; exceptions here are only printed.
            try {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return false;
        }

        return true;
    }

    private void teardownDecoder() {
        if (null == mediaCodec) {
            return;
        }

        try {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Stop MediaCodec failed: " + e.getMessage());
        }
    }
}
