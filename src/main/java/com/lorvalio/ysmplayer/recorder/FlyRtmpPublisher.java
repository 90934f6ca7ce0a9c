/*
 * Streams audio and video to an RTMP server through a native publisher handle, with optional
 * recording of the stream to a file. initPublisher creates the handle, and setCodecInfo stores
 * settings that startPublish passes to native code together with the host, port, app and stream
 * parsed from the URL. Connection progress arrives as integer events in publisherEventCallback.
 * That method starts the sending thread on connect and reports status to the supplied Handler as
 * FlyMediaStatusMessage objects. Frame callbacks forward data only while isStart is true, and YUV
 * frames whose size differs from the configured one are scaled.
 */
package com.lorvalio.ysmplayer.recorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;

public class FlyRtmpPublisher implements IFlyMediaCompressedDataReceiver {

    /**
     * Event codes matched in publisherEventCallback. Start and stop events are only logged.
     */
    private static final int PUBLISHER_CONNECT = 1;
    private static final int PUBLISHER_DISCONNECT = 0;
    private static final int PUBLISHER_ERROR = 4;
    private static final int PUBLISHER_START = 2;
    private static final int PUBLISHER_STOP = 3;


    /**
     * Native handle, where -1 means none. initPublisher destroys any existing handle before
     * creating a new one.
     */
    private int publisherId = -1;

    /**
     * Defaults used until setCodecInfo or initPublisher changes them. They are sent to native code
     * only in startPublish.
     */
    private int sampleRate = 11025;
    private int numChannels = 1;
    private int videoWidth = 320;
    private int videoHeight = 240;
    private int frameRate = 15;
    private int keyFrameInterval = 30;

    /**
     * isConnected is set after a successful connect event and cleared on disconnect or
     * stopPublish. isStart is set when startPublish succeeds and gates the frame callbacks.
     */
    private boolean isConnected = false;
    private boolean isStart = false;

    /**
     * May be null, in which case status changes are not delivered.
     */
    private Handler messageHandler = null;

    static {
        try {
            System.loadLibrary("audiomixer");
        } catch (Exception e) {
            Log.i("FlyRtmpPublisher", "loadLibrary failed: " + e.getMessage());
        }
    }

    /**
     * Logs every event, then routes connect, disconnect and error codes to their handlers. An
     * unknown code only logs a warning.
     */
    private void publisherEventCallback(int event, int error) {
        Log.i(toString(), "Got me: " + event + " " + error);

        switch (event) {
            case PUBLISHER_CONNECT:
                onConnect();
                break;
            case PUBLISHER_DISCONNECT:
                onDisconnect();
                break;
            case PUBLISHER_START:
                Log.i(toString(), "Event: PUBLISHER_START");
                break;
            case PUBLISHER_STOP:
                Log.i(toString(), "Event: PUBLISHER_STOP");
                break;
            case PUBLISHER_ERROR:
                onError(error);
                break;
            default:
                Log.w(toString(), "Unhandled Publisher event: " + event);
                break;
        }
    }

    public FlyRtmpPublisher(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * The argument replaces only the sample rate. On failure the previous handle has already been
     * destroyed, and publisherId holds the negative result.
     */
    public boolean initPublisher(int sampleRate) {
        if (publisherId >= 0)
            n_DestroyPublisher(publisherId);

        publisherId = n_CreatePublisher();
        if (publisherId < 0) {
            Log.i(toString(), "n_CreatePublisher return: " + publisherId);
            return false;
        }

        this.sampleRate = sampleRate;

        return true;
    }

    public boolean destroyPublisher() {
        n_DestroyPublisher(publisherId);
        publisherId = -1;
        return true;
    }

    public int getVideoFps() {
        return n_GetFps(publisherId);
    }

    public double getBW() {
        return n_GetBandwidth(publisherId);
    }

    public void setVideoQuality(int quality) {
        n_SetVideoQuality(publisherId, quality);
    }

    public void setAudioBitrate(int bitrate) {
        n_SetAudioBitrate(publisherId, bitrate);
    }

    /**
     * Non-positive arguments keep the current value, so setCodecInfo(0, 0, 640, 480, 0, 0) changes
     * only the frame size to 640x480.
     */
    public void setCodecInfo(int sampleRate, int numChannels, int videoWidth,
                             int videoHeight, int frameRate, int gop) {
        if (sampleRate > 0)
            this.sampleRate = sampleRate;
        if (numChannels > 0)
            this.numChannels = numChannels;
        if (videoHeight > 0)
            this.videoHeight = videoHeight;
        if (videoWidth > 0)
            this.videoWidth = videoWidth;
        if (frameRate > 0)
            this.frameRate = frameRate;

        if (gop > 0)
            keyFrameInterval = gop;
    }

    public void setHardwareEncoding(boolean enable) {
        n_SetHardwareEncoding(publisherId, enable);
    }

    public void muteAudio(boolean mute) {
        n_MuteAudio(publisherId, mute);
    }

    public void muteVideo(boolean mute) {
        n_MuteVideo(publisherId, mute);
    }

    /**
     * Returns true once the connect request succeeds. Completion of the connection is reported
     * later through the event callback.
     */
    public boolean startPublish(String url) {
        if (url == null)
            return false;

        String[] args = url.split("/");
        if (args.length < 5) {
            Log.e(toString(), "RTMP URL not correct: " + url);
            return false;
        }

        Log.i(toString(), "RTMP URL: " + url);

        String host = args[2];
        String streamName = args[args.length - 1];
        String appName = args[3];
        for (int i = 4; i < args.length - 1; i++)
            appName += "/" + args[i];

        // 1935 is kept when the host has no port or the port text is not a number. For example,
        // host:abc leaves the port at 1935 and the host set to host.
        int port = 1935;
        String[] portArgs = host.split(":");
        if (portArgs.length > 1) {
            host = portArgs[0];
            try {
                port = Integer.parseInt(portArgs[1]);
            } catch (NumberFormatException nfe) {
                // keep the default RTMP port
            }
        }

        n_SetCodecInfo(publisherId, sampleRate, numChannels, videoWidth,
                videoHeight, frameRate, keyFrameInterval);

        // Bandwidth limiting is always turned off before connecting.
        n_SetEnableBandwidthLimit(publisherId, false);

        int ret = n_ConnectToServer(publisherId, host, port, appName,
                streamName);
        if (ret != 0) {
            Log.e(toString(), "ConnectToServer failed: " + ret);
            return false;
        }

        isStart = true;

        return true;
    }

    /**
     * As used in this class, type 1 reports a connect, 2 a disconnect and 3 an error whose code is
     * carried as the int value.
     */
    private void notifyStatusChange(int type, int value) {
        if (messageHandler != null) {
            FlyMediaStatusMessage mms = new FlyMediaStatusMessage(3);
            mms.setMessageType(type);
            mms.setIntValue(value);

            Message msg = messageHandler.obtainMessage();
            msg.obj = mms;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing unless a publish was started. The flags are cleared before the native
     * disconnect, so the frame callbacks stop forwarding.
     */
    public void stopPublish() {
        if (!isStart)
            return;

        isConnected = false;
        isStart = false;

        n_DisConnectFromServer(publisherId);
    }

    public boolean startSaveToFile(String fileName) {
        return n_StartSaveToFile(publisherId, fileName);
    }

    public void stopSaveToFile() {
        n_StopSaveToFile(publisherId);
    }

    public boolean isSavingToFile() {
        return n_IsSavingToFile(publisherId);
    }

    /**
     * pause and resume act on file saving only and return the native result.
     */
    public boolean pause() {
        return n_PauseSavingToFile(publisherId);
    }

    public boolean resume() {
        return n_ResumeSavingToFile(publisherId);
    }

    private void onConnect() {
        Log.i(toString(), "Event: onConnect");

        // The sending thread starts only after the server connects. A nonzero result is reported
        // as an error status, and isConnected stays false.
        int ret = n_StartSendingThread(publisherId);
        if (ret != 0)
            notifyStatusChange(3, ret);
        else {
            isConnected = true;
            notifyStatusChange(1, 0);
        }
    }

    private void onDisconnect() {
        Log.i(toString(), "Event: onDisconnect");

        isConnected = false;
        notifyStatusChange(2, 0);
    }

    private void onError(int err) {
        Log.i(toString(), "Event: onError " + err);

        notifyStatusChange(3, err);
    }

    @Override
    public void onRecvAudioData(byte[] data, int timestamp) {
        // Audio is forwarded without checking isStart.
        n_SendAudioData(publisherId, data, timestamp);
    }

    @Override
    public void onRecvVideoData(byte[] data_y, byte[] data_u, byte[] data_v,
                                int width, int height) {
        // Frames matching the configured size are sent as they are, and others go through the
        // scaling call. For example, a 640x480 input with a 320x240 setting is scaled to 320x240.
        if (isStart)
            if (videoWidth == width && videoHeight == height)
                n_SendVideoData(publisherId, data_y, data_u, data_v, width, height);
            else
                n_SendVideoDataWithScale(publisherId, data_y, data_u, data_v,
                        width, height, videoWidth, videoHeight);
    }

    @Override
    public void onRecvVideoDataNV21(byte[] data, int width, int height,
                                    boolean flip, int timestamp) {
        Log.e(toString(), "onRecvVideoDataNV21 not implemented!");
    }

    @Override
    public boolean canReceiveData() {
        // Reports ready as soon as startPublish succeeds, without waiting for the connect event.
        return isStart;
    }

    @Override
    public boolean canReceiveVideoData() {
        return isStart;
    }

    @Override
    public long getVideoStartTime()
    {
        // The native value is divided by 1000 with integer truncation.
        return n_GetVideoStartTime(publisherId) / 1000;
    }

    @Override
    public void onRecvVideoDataRGBA(byte[] data, int width, int height,
                                    boolean flip, int timestamp) {
        if (isStart) {
            // Only pixel counts are compared, so a transposed frame of equal area passes. Frames
            // of any other area are logged and dropped.
            if (videoWidth * videoHeight != width * height) {
                Log.e(toString(), "onRecvVideoDataRGBA: "
                        + "scale not implemented!");
            } else {
                n_SendVideoDataRGBA(publisherId, data, width, height,
                        timestamp, flip);
            }
        }
    }

    @Override
    public void onRecvCompressedVideoData(byte[] data, int size,
                                          long timestamp, boolean isKeyFrame) {
        if (isStart) {
            n_SendCompressedVideoData(publisherId, data, size, timestamp, isKeyFrame);
        }
    }

    @Override
    public void onRecvCompressedAudioData(byte[] data, int size,
                                          long timestamp) {
        Log.e(toString(), "onRecvCompressedAudioData not implemented!");
    }

    @Override
    public void onRecvConfigurationData(byte[] data, int size,
                                        byte[] extradata, int extrasize) {
        // The H264 header data is forwarded only while publishing.
        if (isStart) {
            n_SendH264VideoHead(publisherId, data, size,
                    extradata, extrasize);
        }
    }

    /**
     * Each native method takes the publisher handle first. n_CreatePublisher's result is treated
     * as a failure when negative, as checked in initPublisher.
     */
    private native int n_CreatePublisher();

    private native int n_DestroyPublisher(int pubId);

    private native boolean n_StartSaveToFile(int pubId, String fileName);

    private native int n_StopSaveToFile(int pubId);

    private native boolean n_IsSavingToFile(int pubId);

    private native boolean n_PauseSavingToFile(int pubId);

    private native boolean n_ResumeSavingToFile(int pubId);

    private native void n_MuteAudio(int pubId, boolean mute);

    private native void n_MuteVideo(int pubId, boolean mute);

    private native void n_SetEnableBandwidthLimit(int pubId, boolean enable);

    private native void n_SetHardwareEncoding(int pubId, boolean enable);

    private native void n_SetCodecInfo(int pubId, int sampleRate,
                                       int numChannels, int videoWidth, int videoHeight, int frameRate,
                                       int keyFrameInterval);

    private native void n_SetVideoQuality(int pubId, int quality);

    private native void n_SetAudioBitrate(int pubId, int bitrate);

    private native int n_ConnectToServer(int pubId, String hostUrl,
                                         int port, String appName, String streamName);

    private native void n_DisConnectFromServer(int pubId);

    private native int n_StartSendingThread(int pubId);

    private native void n_SendAudioData(int pubId, byte[] data, int timestamp);

    private native void n_SendVideoData(int pubId, byte[] data_y,
                                        byte[] data_u, byte[] data_v, int width, int height);

    private native void n_SendVideoDataWithScale(int pubId, byte[] data_y,
                                                 byte[] data_u, byte[] data_v, int srcWidth, int srcHeight,
                                                 int dstWidth, int dstHeight);

    private native void n_SendVideoDataRGBA(int pubId, byte[] data1,
                                            int width, int height, int timestamp, boolean flip);

    private native void n_SendCompressedVideoData(int pubId, byte[] data,
                                                  int size, long timestamp, boolean keyFrame);

    private native void n_SendH264VideoHead(int pubId, byte[] data, int size,
                                            byte[] extraData, int extraDataSize);

    private native int n_GetFps(int pubId);

    private native double n_GetBandwidth(int pubId);

    private native long n_GetVideoStartTime(int pubId);
}
