/*
 * Encodes PCM audio into AAC with an Android MediaCodec encoder and hands each encoded frame to an
 * EncodedFrameListener, which by default is this encoder writing to a file. initWriter picks the
 * codec name and the setters fix the format; open then creates and starts the codec, so all of
 * these must come before any offer call. offerEncoder and offerEncoderWithTs each queue one input
 * buffer. Unless useAsyncMode is set, they then drain output at once through getEncoder. With a
 * file, each frame gets a 7-byte ADTS header; without one, raw frames go out with timestamps
 * forced to rise. close stops the codec and resets the timestamps so the object can be opened
 * again.
 */
package com.lorvalio.ysmplayer.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoder implements EncodedFrameListener, Runnable {
    private static String TAG = AacEncoder.class.getName();

    private MediaCodec mediaCodec;
    /**
     * Reused by every dequeueOutputBuffer call in getEncoder; it holds the size, flags and
     * presentation time of the buffer just dequeued.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private String mimeType = "audio/mp4a-latm";
    /**
     * Holds the codec config bytes taken from the output flagged as config; open resets it to
     * empty.
     */
    private byte[] configData = new byte[0];
    /**
     * Scratch buffer shared by all output frames and only ever grown, so a listener sees the same
     * array on later frames and must copy any bytes it keeps.
     */
    byte[] outData = null;
    private BufferedOutputStream outputStream;
    /**
     * Defaults to this object, whose frameReceived writes into outputStream.
     */
    private EncodedFrameListener frameListener = this;
    /**
     * Set by open and cleared by close; it gates both offer methods and ends the run loop.
     */
    private boolean fileOpened = false;
    private boolean useAsyncMode = false;
    /**
     * Wall-clock millisecond origin for input timestamps; a negative value means unset, which the
     * offer methods resolve on their first call and run waits on.
     */
    private long audioStartTimestamp = -1;//音频起始时间戳
    /**
     * Last timestamp given out on the fileless path, used to keep timestamps rising; -1 before any
     * frame.
     */
    private long lastOutputAudioTimestamp = -1L;
    private int sampleRate = 44100;
    private int bitrate = 128000;
    private int channelCount = 1;
    private int audioBufferSize = 0;

    /**
     * Static, so the codec chosen by initWriter on any instance is the one every later open
     * creates.
     */
    public static String encoderName = "";

    /**
     * 初始化写入器
     *
     * @return
     */
    public boolean initWriter() {
        // Pick the first encoder that supports the AAC mime type
        MediaCodecInfo codecInfo = null;
        // Scans the platform codec list in order and keeps the first encoder that lists the AAC
        // mime type; decoders and other encoders are skipped.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                boolean found = false;
                for (String type : info.getSupportedTypes()) {
                    if (type.equals(mimeType)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    codecInfo = info;
                }
            }
        }

        if (codecInfo == null) {
            Log.e(TAG, "codecInfo not found for: " + mimeType);
            return false;
        }
        encoderName = codecInfo.getName();
        Log.i(TAG, "Found " + encoderName + " supporting " + mimeType + " encode " + codecInfo.isEncoder());
        return true;
    }

    /**
     * 获取编码器名称
     *
     * @return
     */
    public static String getEncoderName() {
        return encoderName;
    }

    /**
     * 更新音频起始时间戳
     *
     * @param timestamp
     */
    public void updateStartTimestamp(long timestamp) {
        // Sets the origin so that now minus origin equals the argument: called with 500 at wall
        // time 10,000 ms it stores 9,500, and an offer at 10,020 ms is stamped 520 ms.
        audioStartTimestamp = System.currentTimeMillis() - timestamp;
    }

    /**
     * 设置音视频起始时间戳
     *
     * @param audioStartTimestamp
     */
    public void setStartTimestamp(long audioStartTimestamp) {
        this.audioStartTimestamp = audioStartTimestamp;
    }

    /**
     * 设置输出比特率（bps）
     *
     * @param bitrate
     */
    public void setOutputBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * 设置采样率
     *
     * @param sampleRate
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * 设置通道数
     *
     * @param channelCount
     */
    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    /**
     * 设置音频数据缓冲区大小
     *
     * @param audioBufferSize
     */
    public void setAudioBufferSize(int audioBufferSize) {
        this.audioBufferSize = audioBufferSize;
    }

    /**
     * 打开AAC文件
     *
     * @param filepath
     * @return
     */
    public boolean open(String filepath) {
        if (fileOpened) {
            Log.e(TAG, "Open already opened: " + filepath);
            return false;
        }

        // A null path is allowed: no file is written, and getEncoder takes the branch that passes
        // raw frames without ADTS headers.
        if (filepath != null) {
            File file = new File(filepath);
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                Log.i("AvcEncoder", "outputStream initialized");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Open file failed: " + filepath);
                return false;
            }
        }

        fileOpened = true;
        configData = new byte[0];

        try {
            // Uses the name stored by initWriter; the by-type fallback below covers only a
            // configure failure, while an error in this call goes straight to the outer catch.
            mediaCodec = MediaCodec.createByCodecName(encoderName);
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
            if (audioBufferSize > 0) {
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioBufferSize);
            }
            mediaFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            Log.w(TAG, String.format("Config MediaCodec: bitrate=%d sampleRate=%d level=%d", bitrate, sampleRate, MediaCodecInfo.CodecProfileLevel.AACObjectLC));
            try {
                mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "Config MediaCodec failed first time: " + e.getMessage());
                mediaCodec = MediaCodec.createEncoderByType(mimeType);
                mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Config MediaCodec failed second time: " + e.getMessage());
            return false;
        }
        mediaCodec.start();
        // The drain thread runs only in async mode; otherwise each offer call drains output
        // itself.
        if (useAsyncMode) {
            new Thread(this).start();
        }

        Log.i(TAG, "Open file succ: " + (filepath == null ? "null" : filepath));
        return true;
    }

    /**
     * 关闭AAC文件
     */
    public void close() {
        if (!fileOpened) {
            Log.w(TAG, "File not opened!");
            return;
        }

        // Cleared before the codec stops, so an exception thrown by a concurrent getEncoder is not
        // reported through encodeError.
        fileOpened = false;

        mediaCodec.stop();
        mediaCodec.release();
        Log.i(TAG, "Close file succ");
        if (null != outputStream) {
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reset so the next open starts a fresh time base and the first fileless frame is not
        // compared with the old session.
        audioStartTimestamp = -1;
        lastOutputAudioTimestamp = -1L;
    }

    /**
     * 设置数据包事件监听器
     *
     * @param frameListener
     */
    public void setFrameListener(EncodedFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        // Polls every 10 ms until the first offer sets the start timestamp, then drains output in
        // a tight loop until close clears fileOpened.
        while (fileOpened) {
            if (audioStartTimestamp < 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            getEncoder();
        }
    }

    private void getEncoder() {
        try {
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // Timeout 0 returns at once, so the loop drains only what is ready, and any negative
            // code such as try-again ends it.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                int len = bufferInfo.size;
                //第一帧返回信息，是配置信息
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The buffer flagged as codec config is kept in configData and never sent to
                    // the listener.
                    configData = new byte[len];
                    outputBuffer.get(configData);
                    Log.i(TAG, "Got config bytes: " + configData.length);
                } else if (len > 0) {
                    if (null != outputStream) {
                        // Reserves 7 header bytes in front of the payload; len now counts header
                        // plus payload, which is also the frame length written into the header. A
                        // 364-byte payload gives len 371.
                        len += 7;
                        if (outData == null || outData.length < len) {
                            outData = new byte[len];
                        }
                        this.addADTStoPacket(outData, len);
                        outputBuffer.get(outData, 7, bufferInfo.size);
                        frameListener.frameReceived(outData, len, bufferInfo.presentationTimeUs / 1000L,
                                (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                    } else {
                        if (outData == null || outData.length < len) {
                            outData = new byte[len];
                        }
                        // Caps the copy at the bytes the buffer still holds.
                        int readLen = outputBuffer.remaining() > len ? len : outputBuffer.remaining();
                        outputBuffer.get(outData, 0, readLen);

                        long ts = bufferInfo.presentationTimeUs / 1000L;
                        // Forces strictly rising timestamps: with the last one at 1000, a new 1000
                        // is stamped 1010 and a 995 becomes 1005.
                        if (ts <= lastOutputAudioTimestamp) {
                            Log.w(TAG, "Wrong output ts: " + ts + " <= " + lastOutputAudioTimestamp);
                            ts += 10L;
                        }
                        lastOutputAudioTimestamp = ts;
                        frameListener.frameReceived(outData, len, ts,
                                (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                    }
                }
                // Every dequeued index goes back to the codec, config buffers included, before the
                // next one is requested.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Throwable t) {
            // Errors after close has cleared fileOpened are ignored; only those during an open
            // session reach the listener, as -1.
            if (fileOpened) {
                t.printStackTrace();
                frameListener.encodeError(-1);
            }
        }
    }

    /**
     * 提供编码器输入数据
     *
     * @param input
     */
    public void offerEncoder(byte[] input) {
        if (!fileOpened) {
            return;
        }

        // The first offer after open starts the clock at zero.
        if (audioStartTimestamp < 0) {
            updateStartTimestamp(0);
        }

        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            // Timeout 0: if no input buffer is free, the chunk is dropped and only logged.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                // put throws if the input is larger than the buffer's capacity; the catch below
                // then drops the chunk.
                inputBuffer.put(input);

                // Milliseconds since the origin, converted to microseconds for the codec.
                long timestamp = System.currentTimeMillis() - audioStartTimestamp;
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), timestamp * 1000L, 0);
            } else {
                Log.e(TAG, "dequeueInputBuffer return: " + inputBufferIndex);
            }
            if (!useAsyncMode) {
                getEncoder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据输入数据及时间戳进行编码
     *
     * @param input
     * @param timestamp
     */
    public void offerEncoderWithTs(byte[] input, long timestamp) {
        if (!fileOpened) {
            return;
        }

        if (audioStartTimestamp < 0) {
            updateStartTimestamp(0);
        }

        try {
            ByteBuffer[] inputBuffers;
            int inputBufferIndex;
            // Unlike offerEncoder this method waits. It retries with a 10 µs timeout until a
            // buffer frees or close clears fileOpened, so no chunk is lost for lack of a buffer.
            do {
                if (!fileOpened) {
                    return;
                }
                inputBuffers = mediaCodec.getInputBuffers();
                inputBufferIndex = mediaCodec.dequeueInputBuffer(10);
            } while (inputBufferIndex < 0);

            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(input);
            // The caller supplies milliseconds; the start timestamp is set above but does not feed
            // this input's time.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), timestamp * 1000L, 0);

            if (!useAsyncMode) {
                getEncoder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the 7-byte ADTS header, packing profile, sample-rate index, channel count and the
     * 13-bit frame length (header included) into fixed bit fields. For 44100 Hz mono and length
     * 371, byte 2 is (1<<6)+(4<<2)+0 = 80 and byte 3 is (1<<6)+(371>>11) = 64. Byte 4 is
     * (371&0x7FF)>>3 = 46, and byte 5 is ((371&7)<<5)+0x1F = 127.
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        int curCodecSampleIndex = getRateIndex(sampleRate);
        int curCodecChannelConfig = channelCount;
        int profile = 2; //AAC LC
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // The top bit of the channel count lands in this byte; its low two bits go into byte 3.
        packet[2] = (byte) (((profile - 1) << 6) + (curCodecSampleIndex << 2) + (curCodecChannelConfig >> 2));
        packet[3] = (byte) (((curCodecChannelConfig & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    @Override
    public void frameReceived(byte[] data, int len, long dts, boolean keyFrame) {
        Log.d(TAG, String.format("frameReceived: outData=%d, len=%d", data.length, len));
        if (null == outputStream) {
            return;
        }
        try {
            outputStream.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
        Log.w(TAG, String.format("avcParametersSetsEstablished: sps=%d, pps=%d", sps.length, pps.length));
    }

    @Override
    public void encodeError(int nResult) {
        Log.e(TAG, String.format("encodeError: 0x%x(%d)", nResult, nResult));
    }

    /**
     * Maps a sample rate to its ADTS index; a rate not listed falls back to 7, the same index as
     * 22050.
     */
    private int getRateIndex(int iRate) {
        int iIndex = 7;

        switch (iRate) {
            case 5500:
                iIndex = 13;
                break;

            case 7350:
                iIndex = 12;
                break;

            case 8000:
                iIndex = 11;
                break;

            case 11025:
                iIndex = 10;
                break;

            case 12000:
                iIndex = 9;
                break;

            case 16000:
                iIndex = 8;
                break;

            case 22050:
                iIndex = 7;
                break;

            case 24000:
                iIndex = 6;
                break;

            case 32000:
                iIndex = 5;
                break;

            case 44100:
                iIndex = 4;
                break;

            case 48000:
                iIndex = 3;
                break;

            case 64000:
                iIndex = 2;
                break;

            case 88200:
                iIndex = 1;
                break;

            case 96000:
                iIndex = 0;
                break;
        }

        return iIndex;
    }

    public void destroyWriter() {

    }
}
