/*
 * Encodes raw YUV frames to H.264 with an Android MediaCodec encoder and, unless run encoder-only,
 * passes the compressed frames to a native file writer from the audiomixer library. Callers run
 * initWriter to pick the encoder, color format and UV-swap and padding rules, then open to start
 * the codec and a background drain thread, set a start timestamp, feed frames through an offer
 * method, and finally close and destroyWriter. The offer methods push input under the instance
 * lock, while run pulls output under mediaCodecSyncObj, and close takes both locks. Output goes to
 * frameListener, which is this object by default, so its frameReceived forwards frames to the
 * native writer, with SPS/PPS bytes put in front of keyframes.
 */
package com.lorvalio.ysmplayer.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Acts as its own default EncodedFrameListener and as the Runnable for the output-draining thread
 * that open starts.
 */
public class AvcEncoder implements EncodedFrameListener, Runnable {
    private static String TAG = AvcEncoder.class.getName();
    /**
     * Receives every drained output buffer; while it is this instance, frames reach the native
     * writer through frameReceived, and a listener set with setFrameListener receives them
     * instead.
     */
    private EncodedFrameListener frameListener = this;

    private MediaCodec mediaCodec = null;
    /**
     * Held by run while it drains output and by close while the codec is stopped and released, so
     * the codec is never released in the middle of a drain pass.
     */
    private Object mediaCodecSyncObj = new Object();
    private BufferedOutputStream outputStream;
    private String mimeType = "video/avc";
    private String encoderName = null;
    private int testMode = 0; // 0-自动决策; 1-MTK全padding模式; 2-高通UV部分padding模式
    private int testColorFormat = 0; // 0-自动决策; 21 - force NV12;
    private int colorFormat;/** 颜色格式 **/
    /**
     * Codec config bytes, start codes included, from the last config buffer; empty until the
     * encoder emits one, and emptied again by open.
     */
    private byte[] spsAndpps = new byte[0];
    /**
     * Output scratch array reused across frames and grown only when a frame plus config bytes
     * would not fit, so only the first length bytes given to the listener are valid.
     */
    byte[] outData = null;
    private boolean encoderOnly = false;
    private boolean fileOpened = false;
    /**
     * Set by calculatePadding: bytes after each U or V row, bytes after the whole Y plane, and
     * their total, which enlarges KEY_MAX_INPUT_SIZE in open.
     */
    private int uvPaddingSizePerLine = 0, uvPlanePaddingSize = 0, yuvPaddingSizeTotal = 0;
    private byte[] uvPaddingPerLine = null, uvPlanePadding = null;
    /**
     * -1 means recording has not started: run idles and the offer methods drop frames until a
     * start time is set; input timestamps are milliseconds since this value.
     */
    private long videoStartTimestamp = -1;
    private int outputWidth = 0, outputHeight = 0;
    private int stride = 0, sliceHeight = 0;
    private int frameRate = 0, keyframeInterval = 5, bitrate = 800000;

    /**
     * Handle from n_CreateVideoFileWriter; stays -1 in encoder-only mode.
     */
    private int writerId = -1;
    /**
     * Static, so it reports the encoder chosen by the most recent initWriter call of any instance.
     */
    public static String lastUsedEncoderName = null;

    /**
     * Set by initWriter for encoder names that expect U and V the other way round; this class only
     * reports it, and no offer method swaps the planes.
     */
    private boolean swapUVPlane = false;

    static{
        try{
            // Provides the native methods declared below.
            System.loadLibrary("audiomixer");
        }catch(Exception e){
            Log.i(TAG, "loadLibrary failed: " + e.getMessage());
        }
    }

    private native int n_CreateVideoFileWriter();
    private native void n_SetCodecInfo(int writerId, int video_width, int video_height, int fps, int keyframeInterval);
    private native void n_WriteCompressedVideoData(int writerId, byte[] vBuf, int vSize, long timeStamp, boolean isKeyFrame);
    private native int n_OpenFile(int writerId, String filePath);
    private native void n_CloseFile(int writerId);
    private native void n_DestroyWriter(int writerId);
    private native int n_GetFps(int writerId);

    /**
     * Picks an encoder for video/avc, chooses its input color format, decides on UV swapping,
     * creates the native writer unless encOnly, and sizes the encoder. Returns false if there is
     * no encoder, no capabilities, no usable color format, or no writer.
     */
    public boolean initWriter(int encWidth, int encHeight, int encFps, boolean encOnly) {
        boolean ret;
        int expectedColor = 0;
        MediaCodecInfo codecInfo = null;
        int mcCount = MediaCodecList.getCodecCount();
        for(int i = 0; i < mcCount; i++){
            // Stops at the first matching encoder, so the list order decides which codec is used.
            if(codecInfo != null) break;
            MediaCodecInfo mcInfo = MediaCodecList.getCodecInfoAt(i);
            if(mcInfo.isEncoder()){
                String[] types = mcInfo.getSupportedTypes();
                boolean found = false;
                for(int j = 0; j < types.length; j++){
                    if(types[j].equals(mimeType)){
                        found = true;
                        break;
                    }
                }
                if(found) codecInfo = mcInfo;
            }
        }
        if(codecInfo == null){
            Log.e(TAG, "codecInfo not found for: " + mimeType);
            return false;
        }
        encoderName = codecInfo.getName();
        lastUsedEncoderName = encoderName;
        Log.i(TAG, "Found " + encoderName + " supporting " + mimeType + " encode " + codecInfo.isEncoder());
        colorFormat = 0;
        boolean planar=false;
        boolean nv12=false;
        MediaCodecInfo.CodecCapabilities capabilities = null;
        try{
          capabilities = codecInfo.getCapabilitiesForType(mimeType);
        }catch(Exception e){
          Log.e(TAG, "Encoder " + encoderName + " getCapabilitiesForType " + mimeType + " failed!");
          return false;
        }
        if(capabilities == null || capabilities.colorFormats == null) {
          Log.e(TAG, "Encoder " + encoderName + " getCapabilitiesForType " + mimeType + " return null!");
          return false;
        }
        // colorFormat is only assigned after this loop, so the condition stays true and every
        // advertised format is scanned to set the planar and nv12 flags.
        for (int i = 0; i < capabilities.colorFormats.length && colorFormat == 0; i++) {
          int format = capabilities.colorFormats[i];
          switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
              Log.i(TAG, "Found supported color format: " + format);
              planar=true;
              break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
              Log.i(TAG, "Found supported color format: " + format);
              nv12=true;
              break;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
              Log.i(TAG, "Found other supported color format: " + format);
              break;

            default:
              Log.i(TAG, "Skipping unsupported color format: " + format);
              break;
          }
        }
        // Semi-planar wins over planar except for the named encoders; if neither flag is set,
        // colorFormat stays 0 and initWriter fails unless testColorFormat overrides it.
        if ((planar) && (encoderName.contains("OMX.BRCM") || encoderName.contains("OMX.rk"))) {
          // Broadcom and Rockchip encoders get planar input
          colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else if (nv12) colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        else if (planar) colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        encoderOnly = encOnly;
        // A nonzero testColorFormat replaces the chosen format even when the encoder does not list
        // it.
        if (testColorFormat > 0) colorFormat = testColorFormat;
        if (colorFormat != 0) {
          swapUVPlane = false;
          // The first prefix swaps UV for any format; the second test swaps only for semi-planar
          // or YCbYCr formats, and for one of its prefixes only below API 18.
          if (encoderName.contains("OMX.k3")) {
            Log.w(TAG, "Swap UV plane!");
            swapUVPlane = true;
          }else if((colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
                    (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr))
                    && ((encoderName.contains("OMX.SEC") && Build.VERSION.SDK_INT < 18) ||
                        encoderName.contains("OMX.allwinner.") ||
                        encoderName.contains("OMX.amlogic"))) {
            Log.w(TAG, "Swap UV plane!");
            swapUVPlane = true;
          }
          // The writer must exist before setEncoderSize, which passes writerId to n_SetCodecInfo.
          if (!encoderOnly) {
              writerId = n_CreateVideoFileWriter();
              if (writerId < 0) {
                Log.e(TAG, "n_CreateVideoFileWriter return: " + writerId);
                return false;
              }
              Log.i(TAG, "n_CreateVideoFileWriter return: " + writerId);
          }
          setEncoderSize(encWidth, encHeight, encFps);
          Log.i(TAG,"Using color format " + colorFormat);
          ret=true;
        } else {
            Log.w(TAG, "Expected color format is not supported!");
            ret=false;
        }
        return ret;
    }

    /**
     * True after initWriter matched one of the UV-swap encoder names; input handed to the offer
     * methods must already have U and V in that order.
     */
    public boolean needSwapUVPlaneOfNV12Format() {
        return swapUVPlane;
    }

    public static String getEncoderName() {
        return lastUsedEncoderName;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    /**
     * Returns the stored array itself, which is empty before the first config buffer.
     */
    public byte[] getSpsAndPps() {
        return spsAndpps;
    }

    /**
     * Has effect only after initWriter has set encoderName, and only before open, since open reads
     * the padding total for KEY_MAX_INPUT_SIZE.
     */
    public void setTestMode(int testMode) {
        this.testMode = testMode;
        // Re-do UV padding calculations
        calculatePadding();
    }

    /**
     * Read only inside initWriter, so it must be set before that call.
     */
    public void setTestColorFormat(int testColorFormat) {
        this.testColorFormat = testColorFormat;
    }

    /**
     * Call before open, which reads these fields to configure the codec; unless encoder-only, also
     * pushes size, fps and keyframe interval to the native writer.
     */
    public void setEncoderSize(int w, int h, int fps) {
        outputWidth = w;
        outputHeight = h;
        stride = w;
        sliceHeight = h;
        frameRate = fps;
        calculatePadding();
        if (!encoderOnly) n_SetCodecInfo(writerId, outputWidth, outputHeight, frameRate, keyframeInterval);
    }

    public void setBitrate(int bps) {
        bitrate = bps;
    }

    /**
     * Returns the native writer's fps, or -1 in encoder-only mode.
     */
    public int getVideoFps() {
        if (!encoderOnly)
            return n_GetFps(writerId);
        else
            return -1;
    }

    /**
     * Frees the native writer and clears writerId; does nothing in encoder-only mode.
     */
    public void destroyWriter() {
        if (!encoderOnly) { n_DestroyWriter(writerId); writerId=-1; };
    }

    /**
     * Backdates the start so a frame offered right away gets a pts near shiftMs; for example,
     * shiftMs 200 gives that frame about 200 ms, queued as 200000 us.
     */
    public void updateStartTimestamp(long shiftMs) {
        videoStartTimestamp = System.currentTimeMillis() - shiftMs;
    }

    /**
     * A value of 0 or more lets run drain and the offer methods accept frames; a negative value
     * pauses both.
     */
    public void setStartTimestamp(long value) {
        videoStartTimestamp = value;
    }

    // Works out the input buffer padding some pre-API-18 MTK and Qualcomm
    // encoders need (per UV line or after the Y plane).
    private void calculatePadding() {
        // There is nothing to size before initWriter has picked an encoder.
        if (encoderName == null) return;
        Log.i(TAG,"testMode: " + testMode);
        // Per-line mode gives each U and V row width % 32 / 2 zero bytes. Example: width 360 gives
        // 8 / 2 = 4 bytes after each 180-byte row, and with height/2 rows in each of U and V that
        // is 4 × height bytes in total; width 640 needs none.
        if (Build.VERSION.SDK_INT < 18 &&
           ((encoderName.contains("OMX.MTK") && testMode == 0) || testMode == 1)) {
            uvPaddingSizePerLine = ((outputWidth % 32) / 2);
            if (uvPaddingSizePerLine > 0) {
                uvPaddingPerLine = new byte[uvPaddingSizePerLine];
                Arrays.fill(uvPaddingPerLine, (byte) 0);
            } else {
                uvPaddingPerLine = null;
            }
            uvPlanePaddingSize = 0;
            yuvPaddingSizeTotal = uvPaddingSizePerLine * outputHeight;
        } else if (Build.VERSION.SDK_INT < 18 &&
                  ((encoderName.contains("OMX.qcom.") && testMode == 0) || testMode == 2)) {
            // Plane mode pads after the Y plane up to the next multiple of 2048. Example: 352x288
            // = 101376, and 101376 % 2048 = 1024, so 1024 bytes; an exact multiple such as 640x480
            // = 307200 still gets a full 2048. The new array starts zero-filled.
            uvPlanePaddingSize = 2048 - ((outputWidth * outputHeight) % 2048);
            uvPlanePadding = new byte[uvPlanePaddingSize];
            yuvPaddingSizeTotal = uvPlanePaddingSize;
        } else {
            uvPlanePaddingSize = 0;
            uvPaddingSizePerLine = 0;
            yuvPaddingSizeTotal = 0;
            uvPaddingPerLine = null;
        }
    }

    /**
     * Opens the native output file unless encoder-only, creates and starts the encoder from the
     * fields set by initWriter and setEncoderSize, then starts the drain thread; returns false if
     * already open or on a failure.
     */
    public boolean open(String path) {
        if (fileOpened) {
            Log.e(TAG,"Open already opened: " + path);
            return false;
        }
        if (!encoderOnly) {
            if (n_OpenFile(writerId, path) < 0) {
                Log.e(TAG,"Open file failed: " + path);
                return false;
            }
        }
        fileOpened = true;
        // Clears config bytes from a previous session so keyframes get no stale SPS/PPS before the
        // new codec emits its own.
        spsAndpps = new byte[0];

        try {
            mediaCodec = MediaCodec.createEncoderByType(mimeType);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, outputWidth, outputHeight);
            int size = 0;
            // Sets KEY_MAX_INPUT_SIZE only when extra room is needed: YCbYCr uses 2 bytes per
            // pixel, and padding adds to the 1.5 bytes per pixel of 4:2:0. Example: 640x480 with
            // 2048 bytes of plane padding gives 460800 + 2048 = 462848.
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr) {
                size = outputHeight * outputWidth * 2 + yuvPaddingSizeTotal;
            } else if (yuvPaddingSizeTotal > 0) {
                size = (outputWidth * outputHeight * 3) / 2 + yuvPaddingSizeTotal;
            }
            if (size > 0) {
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, size);
            }
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
            Log.w(TAG, String.format("Config MediaCodec:cf=%d size=%dx%d bps=%d padding=%d fps=%d",
                              colorFormat, outputWidth, outputHeight, bitrate, yuvPaddingSizeTotal, frameRate));
            mediaCodec.configure(mediaFormat,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (Exception e) {
            // Cleanup errors, including a null codec when creation itself threw, are caught so the
            // first failure is still logged and reported.
            try{
              mediaCodec.stop();
              mediaCodec.release();
              mediaCodec = null;
            } catch(Exception ee) {
                ee.printStackTrace();
            }
            e.printStackTrace();
            Log.e(TAG, "Config MediaCodec failed: " + e.getMessage());
            return false;
        }

        // The drain thread runs until close clears fileOpened.
        new Thread(this).start();
        Log.i(TAG,"Open file succ: " + path);
        return true;
    }

    /**
     * Takes mediaCodecSyncObj and then the instance lock, so neither run nor an offer method is
     * using the codec while it is released.
     */
    public void close() {
        synchronized (mediaCodecSyncObj) {
            synchronized (this) {
                closeLocked();
            }
        }
    }

    private void closeLocked() {
        if (!fileOpened) {
            Log.e(TAG,"File not opened!");
            return;
        }
        // Cleared first so run leaves its loop and the offer methods return without touching the
        // released codec.
        fileOpened = false;
        try {
            synchronized(mediaCodecSyncObj)
            {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            }
            Log.i(TAG,"Close file succ");
        }catch(Exception e){
            e.printStackTrace();
        }
        if (!encoderOnly) {
            n_CloseFile(writerId);
        }
        // The next session must set a new start time before frames are accepted.
        videoStartTimestamp = -1;
    }

    public void setFrameListener(EncodedFrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    public void frameReceived(byte[] data, int length, long presentationTimeMs, boolean isKeyFrame) {
        if (!encoderOnly) {
            n_WriteCompressedVideoData(writerId, data, length, presentationTimeMs, isKeyFrame);
        }
    }

    @Override
    public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
        Log.i(TAG, String.format("avcParametersSetsEstablished: sps=%d, pps=%d",
                          sps.length, pps.length));
    }

    @Override
    public void encodeError(int errCode) {
        Log.e(TAG, String.format("encodeError: 0x%x(%d)", errCode, errCode));
    }

    /**
     * Waits for a start time, then on each pass dequeues every ready output buffer without
     * blocking. It splits config buffers into SPS and PPS and sends other buffers to
     * frameListener. It then sleeps 15 ms while still holding mediaCodecSyncObj, so close may wait
     * up to that long.
     */
    public void run() {
        int index;
        ByteBuffer[] codecOutputBuffers = null;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while(fileOpened) {
            if (videoStartTimestamp < 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            synchronized(mediaCodecSyncObj)
            {
                try {
                    // continue leaves the synchronized block and re-checks fileOpened.
                    if (mediaCodec == null) continue;
                    codecOutputBuffers = mediaCodec.getOutputBuffers();
                    index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    while (index >= 0) {
                        ByteBuffer bb = codecOutputBuffers[index];
                        int total = bufferInfo.size;

                        // A config buffer is kept whole, then scanned for start codes (two or more
                        // zero bytes, then 1). Each NAL's type is its first byte & 0x1f: 7 goes to
                        // sps and 8 to pps, start codes are left out and other types are skipped.
                        // Example: 00 00 00 01 67 .. 00 00 00 01 68 .. gives an sps starting at 67
                        // and a pps starting at 68.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            spsAndpps = new byte[total];
                            bb.get(spsAndpps);
                            Log.i(TAG,"Got config bytes: " + spsAndpps.length + " " + Arrays.toString(spsAndpps));
                            int zeros = 0;
                            boolean sps_pps = false;
                            ByteBuffer sps = ByteBuffer.allocate(total);
                            ByteBuffer pps = ByteBuffer.allocate(total);
                            ByteBuffer part = null;
                            for (int i=0; i < spsAndpps.length; i++) {
                                if (spsAndpps[i] == 0) {
                                    zeros++;
                                } else if (spsAndpps[i] == 1 && zeros >= 2) {
                                    sps_pps = true;
                                    part = null;
                                    zeros = 0;
                                } else {
                                    // Zeros not followed by 1 were payload, so they are written
                                    // back before this byte; zeros at the very end of the buffer
                                    // are dropped.
                                    if (sps_pps && zeros > 0) {
                                        if (part != null) {
                                            for (int j=0; j<zeros; j++) {
                                                part.put(spsAndpps[i-zeros+j]);
                                            }
                                        }
                                    }
                                    zeros = 0;
                                    if (sps_pps && part == null) {
                                        if ((spsAndpps[i] & 0x1f) == 7) { // sps
                                            part = sps;
                                        } else if ((spsAndpps[i] & 0x1f) == 8) { // pps
                                            part = pps;
                                        }
                                    }
                                    if (sps_pps && part != null) {
                                        part.put(spsAndpps[i]);
                                    }
                                }
                            }
                            sps.flip();
                            pps.flip();
                            byte[] sps_data = new byte[sps.remaining()];
                            byte[] pps_data = new byte[pps.remaining()];
                            sps.get(sps_data);
                            pps.get(pps_data);
                            frameListener.avcParametersSetsEstablished(sps_data, pps_data);
                        } else {
                            // Needs room for the frame plus a config prefix; the array grows but
                            // never shrinks.
                            if ((outData == null) || (outData.length < (bufferInfo.size + spsAndpps.length))) {
                                outData = new byte[bufferInfo.size + spsAndpps.length];
                            }
                            if (spsAndpps.length > 0) {
                                int off = 0;
                                // Takes a 4-byte start code as given, so byte 4 is the NAL header,
                                // and type 5 (IDR) gets spsAndpps inserted in front. Example: with
                                // 30 config bytes and a 1000-byte frame, the header bytes move to
                                // 30..34, the config fills 0..29, the other 995 bytes go to
                                // 35..1029, and total becomes 1030.
                                if (total > 5) {
                                    bb.get(outData, 0, 5);
                                    off = 5;
                                    if ((outData[4] & 0x1f) == 5) { // keyframe
                                        System.arraycopy(outData, 0, outData, spsAndpps.length, 5);
                                        System.arraycopy(spsAndpps, 0, outData, 0, spsAndpps.length);
                                        off += spsAndpps.length;
                                        total += spsAndpps.length;
                                    }
                                }
                                // Non-keyframes land unchanged after the 5 bytes already read;
                                // frames of 5 bytes or fewer are copied whole from offset 0.
                                bb.get(outData, off, total-off);
                            } else {
                                bb.get(outData);
                            }
                            // presentationTimeUs is converted back to milliseconds for the
                            // listener.
                            frameListener.frameReceived(outData, total, bufferInfo.presentationTimeUs / 1000,
                                                        (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                        }

                        // Each buffer must be given back to the codec, or the codec stops
                        // producing output.
                        mediaCodec.releaseOutputBuffer(index, false);
                        index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    }
                    Thread.sleep(15);
                } catch (Throwable t) {
                    t.printStackTrace();
                    frameListener.encodeError(-1);
                }
            }
        }
    }

    /**
     * Planar input from three separate planes: y is width×height bytes, and u and v are each
     * width/2 × height/2. Frames are dropped when not open, not started, or when no input buffer
     * is free, since dequeue uses timeout 0.
     */
    public synchronized void offerEncoder(byte[] y, byte[] u, byte[] v) {
        if (!fileOpened) {
            return;
        }
        if (videoStartTimestamp < 0) {
            return;
        }
        try {

            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inputBufferIndex];
                buffer.clear();
                buffer.put(y);
                if (uvPlanePaddingSize > 0) {
                    buffer.put(uvPlanePadding);
                }
                // Copies row by row so each U row and then each V row is followed by the per-line
                // padding; for example, width 360 gives 180 data bytes plus 4 zero bytes per row.
                if (uvPaddingSizePerLine > 0) {
                    int uvsize = outputWidth / 2;
                    int uvlines = outputHeight / 2;
                    int i;
                    for (i = 0; i < uvlines; i++) {
                        buffer.put(u, i * uvsize, uvsize);
                        buffer.put(uvPaddingPerLine);
                    }
                    for (i = 0; i < uvlines; i++) {
                        buffer.put(v, i * uvsize, uvsize);
                        buffer.put(uvPaddingPerLine);
                    }
                } else {
                    buffer.put(u);
                    buffer.put(v);
                }
                // pts is milliseconds since the start time, queued in microseconds as MediaCodec
                // expects.
                long pts = System.currentTimeMillis() - videoStartTimestamp;
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.position(), pts * 1000, 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole array as it is, so any padding or UV swap must already be in data.
     */
    public synchronized void offerEncoderYUV420(byte[] data){
        if (!fileOpened) {
            return;
        }
        if (videoStartTimestamp < 0) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inputBufferIndex];
                buffer.clear();
                buffer.put(data);
                long pts = System.currentTimeMillis() - videoStartTimestamp;
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.position(), pts * 1000, 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like the three-plane version but on one contiguous I420 array: Y at 0, U at
     * width×height, and V right after U's (width/2)×(height/2) bytes.
     */
    public synchronized void offerEncoder(byte[] data) {
        if (!fileOpened) {
            return;
        }
        if (videoStartTimestamp < 0) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inputBufferIndex];
                buffer.clear();
                if (uvPaddingSizePerLine > 0) {
                    buffer.put(data, 0, outputWidth * outputHeight);
                    if (uvPlanePaddingSize > 0) {
                        buffer.put(uvPlanePadding);
                    }
                    int uoffset = outputWidth * outputHeight;
                    int uvsize = outputWidth / 2;
                    int uvlines = outputHeight / 2;
                    int i;
                    for (i = 0; i < uvlines; i++) {
                        buffer.put(data, uoffset + i * uvsize, uvsize);
                        buffer.put(uvPaddingPerLine);
                    }
                    // Example: 360x240 puts U at 86400 and V at 86400 + 180×120 = 108000.
                    int voffset = uoffset + uvsize * uvlines;
                    for (i = 0; i < uvlines; i++) {
                        buffer.put(data, voffset + i * uvsize, uvsize);
                        buffer.put(uvPaddingPerLine);
                    }
                } else if (uvPlanePaddingSize > 0) {
                    // Plane padding only: Y, then the padding, then U and V together as
                    // width×height/2 bytes.
                    buffer.put(data, 0, outputWidth * outputHeight);
                    buffer.put(uvPlanePadding);
                    buffer.put(data, outputWidth * outputHeight, (outputWidth * outputHeight) / 2);
                } else {
                    // Without padding, copies exactly width×height×3/2 bytes, such as 460800 for
                    // 640x480; bytes past that in a longer array are ignored.
                    buffer.put(data,0,outputWidth * outputHeight*3/2);
                }
                long pts = System.currentTimeMillis() - videoStartTimestamp;
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.position(), pts * 1000, 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies a packed 4:2:2 frame whole, which fits the width×height×2 KEY_MAX_INPUT_SIZE that
     * open sets for YCbYCr.
     */
    public synchronized void offerEncoderYuv422(byte[] yuvframe){
        if (!fileOpened) {
            return;
        }
        if (videoStartTimestamp < 0) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inputBufferIndex];
                buffer.clear();
                buffer.put(yuvframe);
                long pts = System.currentTimeMillis() - videoStartTimestamp;
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, buffer.position(), pts * 1000, 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
