/*
 * Holds all capture, encoding and publishing settings for a recorder that captures camera or
 * screen video and microphone audio, then publishes them over RTMP and can also save to a file.
 * startEngine wires the parts together in order: camera preview, codec info, audio codec, video
 * recording, audio recording, and finally encoder readiness. Status from the publisher and the
 * recorders comes back as FlyMediaStatusMessage objects on messageHandler, and handleMessage
 * routes them by sender id to the status callback. Automatic reconnects and snapshot delivery also
 * go through that handler as delayed or empty messages. Subclasses supply initRecorder.
 * rtmpPublisher and audioRecorder must exist before startEngine, because they are used there
 * without null checks.
 */
package com.lorvalio.ysmplayer;

import android.graphics.Bitmap;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.recorder.FlyAudioRecorder;
import com.lorvalio.ysmplayer.recorder.FlyRtmpPublisher2;
import com.lorvalio.ysmplayer.recorder.GLSurfaceVideoRecorder;
import com.lorvalio.ysmplayer.recorder.IFlyVideoRecorderController;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 录屏+摄像录制推流引擎抽象类
 */
public abstract class AbsFlyRtmpRecorder {

    /**
     * Default requested preview size. It is stored in wantedCameraPreviewWidth and
     * wantedCameraPreviewHeight until setCustomPreviewResolution replaces it.
     */
    protected static final int OUTPUT_VIDEO_WIDTH = 320;
    protected static final int OUTPUT_VIDEO_HEIGHT = 240;
    /**
     * Fallback preview size that startPreview tries once when the camera refuses the wanted size.
     */
    protected static final int OPTIONAL_CAMERA_WIDTH = 640;
    protected static final int OPTIONAL_CAMERA_HEIGHT = 480;

    /**
     * Uses the runtime class, so log lines carry the concrete subclass name rather than this
     * abstract one.
     */
    protected final String TAG = this.getClass().getName();

    /**
     * Makes startEngine and stopEngine no-ops when repeated. handleMessage also reads it, so
     * reconnects and encoder-ready handling only act while the engine runs.
     */
    protected boolean engineRunning = false;

    protected IFlyMediaCallback2 statusCallback; // Callback for recorder status
    /**
     * Set only by the publisher's "started" message and cleared on stop or on a new startPublish.
     * A publish error that arrives while it is false counts as a failed connect and triggers a
     * reconnect attempt.
     */
    protected boolean isPublisherStarted = false;
    protected boolean isReconnectNeed; // 是否在推流意外断开后自动重连

    /**
     * 视频采集接口
     */
    protected IFlyVideoRecorderController videoRecorder = null;
    /**
     * 音频采集接口
     */
    protected FlyAudioRecorder audioRecorder;
    /**
     * 推流器句柄
     */
    protected FlyRtmpPublisher2 rtmpPublisher = null;
    protected SurfaceView surfaceView = null;
    //
    // General recorder parameters
    //
    /**
     * 期望的预览宽度
     */
    protected int wantedCameraPreviewWidth = OUTPUT_VIDEO_WIDTH;
    /**
     * 期望的预览高度
     */
    protected int wantedCameraPreviewHeight = OUTPUT_VIDEO_HEIGHT;
    /**
     * -1 means no camera chosen yet. startEngine turns it into 0 before opening the preview, and
     * startPreview compares against it to decide whether to push the wanted resolution again.
     */
    protected int currentCameraId = -1;
    protected int videoFps = 24;
    protected int screenRotation = 0;
    protected boolean useSimulatedScreenRotation = false;
    protected int simulatedScreenRotation = 0;
    /**
     * setCustomPreviewResolution overwrites this with its kbps argument exactly as given.
     */
    protected int bandwidth = 300000; // default value
    protected boolean useHardwareEncodeOnVideo = true;
    protected boolean useHardwareEncodeOnAudio = false;
    protected boolean useAudioOnlyMode = false;
    protected boolean saveAudioToSeparateFile = false;
    protected boolean wildScreenModePortrait = false;
    protected boolean scaleOutputSizeToHalf = false;
    protected boolean cropOutputImage = false;
    protected boolean doNotMirrorFrontCamera = false;
    protected boolean audioMute = false;
    protected boolean videoMute = false;
    /**
     * Local mirror of the pause state; rtmpPublisher is never asked for it. startSaveToFile and
     * resumeSaveToFile clear it and pauseSaveToFile sets it.
     */
    protected boolean savingFilePaused = false;
    protected boolean enableMicEcho = false;
    /**
     * 是否使用离屏GPU渲染水印功能
     */
    protected boolean enableGPUFilter = false;
    //
    // Audio parameters
    //
    /**
     * 音频采样率
     */
    protected int audioSampleRate = 44100;
    /**
     * 音频编码比特率
     */
    protected int audioBitrate = 64000;
    /**
     * Sent to the publisher through setCodecInfo when the engine starts, so later changes only
     * apply on the next startEngine.
     */
    protected int channelNumber = 1;
    //
    // Special
    //
    protected boolean useFixedOutputVideoSize = false;
    protected int fixedOutputVideoWidth = 0;
    protected int fixedOutputVideoHeight = 0;
    
    /**
     * Also serves as the "publishing" flag: non-null means a publish is active or being retried.
     * isPublishRunning, startPublish and the reconnect logic all rely on this.
     */
    protected String rtmpUrl = null;
    /**
     * At most one of snapshotImage and snapshotYuvImage is set after any onImageArrived call. The
     * handler delivers the ByteBuffer form when both are present.
     */
    protected ByteBuffer snapshotImage = null;
    protected YuvImage snapshotYuvImage = null;
    protected int snapshotImageWidth = 0;
    protected int snapshotImageHeight = 0;
    protected int snapshotImageCropRight = 0;
    protected int snapshotImageCropBottom = 0;
    protected IFlySnapshotListener snapshotListener;
    protected int snapshotCameraRotation;

    /**
     * 水印位图
     */
    protected Bitmap maskBitmap;

    /**
     * Receives every status, reconnect and snapshot message. Only notifySoftwareEncoderReady
     * checks it for null; the reconnect and snapshot paths expect it to be set.
     */
    protected Handler messageHandler = null;

    /**
     * Both ids are sent in Message.what with no obj. handleMessage checks obj for a status message
     * first, so these are only matched when obj is not a FlyMediaStatusMessage.
     */
    protected static final int MESSAGE_RECONNECT_PUBLISHER = 0xff01;
    protected static final int MESSAGE_SNAPSHOT_ARRIVED = 0xff02;

    /**
     * Buffer multiplier for the audio recorder, with a default of 2.
     */
    protected int recBufferCount = 2;

    /**
     * 设置消息回调监听
     *
     * @param callback
     */
    public void setStatusCallback(IFlyMediaCallback2 callback) {
        statusCallback = callback;
    }

    /**
     * 设置截图回调监听
     *
     * @param listener
     */
    public void setSnapshotListener(IFlySnapshotListener listener) {
        snapshotListener = listener;
    }

    /**
     * 是否要在推流断开后自动重连
     *
     * @param needed
     */
    public void setAutoReconnect(boolean needed) {
        isReconnectNeed = needed;
    }

    public void setUseBigRecBuffer(int mul) {
        // The value is kept in the field, but it is forwarded right away only when audioRecorder
        // already exists.
        recBufferCount = mul;
        if (audioRecorder != null) {
            audioRecorder.setUseDoubleRecBuffer(recBufferCount);
        }
    }

    /**
     * 是否使能麦克风回声功能
     *
     * @param enable
     */
    public void setEnableMicEcho(boolean enable) {
        enableMicEcho = enable;
        // Forwarded at once when an audio recorder exists; otherwise it is only kept in
        // enableMicEcho.
        if (audioRecorder != null) {
            audioRecorder.enableMicEcho(enableMicEcho);
        }
    }

    /**
     * 设置输出视频帧尺寸
     *
     * @param enableFixedOutputSize 是否使能固定帧尺寸
     * @param width                 宽度点值
     * @param height                高度点值
     */
    public void setUseFixedOutputVideoSize(boolean enableFixedOutputSize, int width, int height) {
        useFixedOutputVideoSize = enableFixedOutputSize;
        fixedOutputVideoWidth = width;
        fixedOutputVideoHeight = height;
    }

    /**
     * 设置采集分辨率及编码的比特率、帧率
     *
     * @param videoWidth  采集视频宽度点值
     * @param videoHeight 采集视频高度点值
     * @param kbps        编码输出比特率值
     * @param fps         编码输出帧率值
     */
    public void setCustomPreviewResolution(int videoWidth, int videoHeight, int kbps, int fps) {
        // startPreview applies these sizes only when the camera id changes, so calling this after
        // a preview is open does not resize the current camera.
        wantedCameraPreviewWidth = videoWidth;
        wantedCameraPreviewHeight = videoHeight;
        bandwidth = kbps;
        videoFps = fps;
    }

    /**
     * Set camera preview with a wild-screen size to match some unusual resolution screen<br>
     * NOTE: This API can ONLY called before startPreview()
     *
     * @param isWild get the max preview size seams like the screen size, but maybe lead some distortion
     */
    public void setWildScreenPortraitMode(boolean isWild) {
        wildScreenModePortrait = isWild;
    }

    /**
     * Set using a halved size published video frame or not
     *
     * @param isHalf
     */
    public void setScaleOutputSizeToHalf(boolean isHalf) {
        scaleOutputSizeToHalf = isHalf;
    }

    /**
     * Set whether do not mirror the front-camera
     *
     * @param isMirror
     */
    public void setDoNotMirrorFrontCamera(boolean isMirror) {
        doNotMirrorFrontCamera = isMirror;
    }

    public void setCropOutputImage(boolean isCrop) {
        cropOutputImage = isCrop;
    }

    /**
     * (Option)Set audio sampling rate of audio recording
     *
     * @param rate
     */
    public void setAudioRecorderSampleRate(int rate) {
        audioSampleRate = rate;
    }

    /**
     * (Option)Set audio encode bitrate
     *
     * @param bitrate
     */
    public void setAudioBitrate(int bitrate) {
        audioBitrate = bitrate;
    }

    /**
     * (Option)Set audio encode channel number
     *
     * @param ch
     */
    public void setChannelNumber(int ch) {
        channelNumber = ch;
    }

    public void setRecorderVolume(int vol) {
        // Calls audioRecorder directly, so this must run after the audio recorder has been
        // created.
        audioRecorder.setVolume(vol);
    }

    /**
     * (Option)Set screen rotation of the recorder, this can also call <br>
     * when the engine is running
     *
     * @param rotation 0/90/180/270
     */
    public void setScreenRotation(int rotation) {
        screenRotation = rotation;
        // Unlike the encode-mode setters, this takes effect at once on a live video recorder.
        if (videoRecorder != null) {
            videoRecorder.setScreenRotation(screenRotation);
        }
    }

    public void setSimulatedScreenRotation(boolean enable, int degree) {
        useSimulatedScreenRotation = enable;
        simulatedScreenRotation = degree;
        if (videoRecorder != null) {
            videoRecorder.setSimulatedScreenRotation(useSimulatedScreenRotation, simulatedScreenRotation);
        }
    }

    /**
     * (Option)This API can ONLY called before startEngine()
     */
    public void setHardwareEncodeOnVideo(boolean hardware) {
        Log.w(TAG, "Video hardware encode: " + hardware);
        // Only read in startEngine, to decide whether the software path signals encoder readiness
        // right away.
        useHardwareEncodeOnVideo = hardware;
    }

    /**
     * (Option)This API can ONLY called before startEngine()
     */
    public void setHardwareEncodeOnAudio(boolean hardware) {
        Log.w(TAG, "Audio Hardware encode: " + hardware);
        useHardwareEncodeOnAudio = hardware;
    }

    /**
     * (Option)This API can ONLY called before startEngine()
     */
    public void setAudioOnly(boolean audioOnly) {
        Log.w(TAG, "Set audio only: " + audioOnly);
        useAudioOnlyMode = audioOnly;
    }
    
    public boolean isAudioOnlyMode(){
    	return useAudioOnlyMode;
    }

    /**
     * (Option)This API can ONLY called before startEngine()
     */
    public void setSaveAudioToSeparateFile(boolean saveSperate) {
        Log.w(TAG, "Set save audio to separate file: " + saveSperate);
        saveAudioToSeparateFile = saveSperate;
    }

    public void muteAudio(boolean mute) {
        audioMute = mute;
        // Requires rtmpPublisher to exist. The flag is stored first, so isAudioMute reflects the
        // request even while the publisher applies it.
        rtmpPublisher.muteAudio(audioMute);
    }

    public void muteVideo(boolean mute) {
        videoMute = mute;
        rtmpPublisher.muteVideo(videoMute);
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void destroy() {
        // Releases publisher, video recorder and audio recorder in that order. It does not clear
        // engineRunning or rtmpUrl.
        if (rtmpPublisher != null)
            rtmpPublisher.destroyPublisher();
        if (videoRecorder != null)
            videoRecorder.destroyVideoRecorder();

        if (audioRecorder != null)
            audioRecorder.destroy();
    }

    protected boolean isVideoEnabled() {
        return !useAudioOnlyMode;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public boolean startEngine() {
        // Repeated calls succeed without redoing setup.
        if (engineRunning)
            return true;

        // Set before the steps below. Each failure branch resets it to false, so a failed start
        // can be retried.
        engineRunning = true;
        if (currentCameraId < 0) {
            currentCameraId = 0; // Default set back camera
        }

        // In audio-only mode the camera is never opened. videoRecorder may still exist, and it
        // then supplies the frame size and gets startRecording called.
        if (useAudioOnlyMode == false) {
            if (startPreview(currentCameraId) == false) {
                engineRunning = false;
                return false;
            }
        }
        // Reports the recorder's output frame size to the publisher, or 0x0 when there is no video
        // recorder.
        if (videoRecorder != null) {
            rtmpPublisher.setCodecInfo(-1, channelNumber,
                    videoRecorder.getOutputFrameWidth(), videoRecorder.getOutputFrameHeight(), -1, -1);
        } else {
            rtmpPublisher.setCodecInfo(-1, channelNumber, 0, 0, -1, -1);
        }
        // A non-zero return means the audio codec failed to init; the preview opened above is
        // closed before returning.
        if (rtmpPublisher.initAudioCodec() != 0) {
            Log.e(TAG, "initAudioCodec failed!");
            stopPreview();
            engineRunning = false;
            return false;
        }
        // The preview is stopped again so a failed start leaves the camera closed.
        if (videoRecorder != null && videoRecorder.startRecording() == false) {
            stopPreview();
            engineRunning = false;
            return false;
        }
        // Here the engine is still marked running, so stopEngine really runs. It stops publish and
        // file saving, closes the preview, stops both recorders and uninits the codecs before the
        // flag is cleared.
        if (audioRecorder.startRecording() == false) {
            stopEngine();
            engineRunning = false;
            return false;
        }
        // if using software encoder,then do not wait this
        if (videoRecorder != null && useHardwareEncodeOnVideo == true) {
        } else {
            notifySoftwareEncoderReady();
        }
        return true;
    }

    public void stopEngine() {
        if (engineRunning == false)
            return;

        // Cleared first, so reconnect messages and encoder-ready messages still in the queue are
        // ignored by handleMessage.
        engineRunning = false;
        stopPublish();
        stopSaveToFile();
        if (videoRecorder != null) {
            videoRecorder.stopPreview();
            videoRecorder.stopRecording();
        }
        // Unlike the video recorder, audioRecorder is used without a null check.
        audioRecorder.stopRecording();

        rtmpPublisher.uninitCodecs();
    }

    public int getCameraId() {
        if (videoRecorder != null)
            return videoRecorder.getCameraId();
        return -1;
    }

    public boolean startPreview(int cameraId) {
        // With no video recorder this reports failure, so startEngine fails unless audio-only mode
        // skips the preview.
        if (videoRecorder == null)
            return false;
        // Example: startEngine first sets currentCameraId from -1 to 0 and then calls
        // startPreview(0). The ids match, so no resolution is pushed here; switching to camera 1
        // would push the wanted size.
        if (currentCameraId != cameraId) {
            // Reset camera preview parameters
            videoRecorder.setCameraResolution(wantedCameraPreviewWidth, wantedCameraPreviewHeight, cropOutputImage,
                    wildScreenModePortrait);
        }
        currentCameraId = cameraId;
        // On failure, one more attempt is made at 640x480. The result of that second attempt is
        // returned as it is.
        if (videoRecorder.startPreview(cameraId) == false) {
            Log.w(TAG, "startPreview failed: " + cameraId);

            // Try an optional camera preview size
            videoRecorder.setCameraResolution(OPTIONAL_CAMERA_WIDTH, OPTIONAL_CAMERA_HEIGHT, cropOutputImage,
                    wildScreenModePortrait);
            if (videoRecorder.startPreview(cameraId) == true) {
                Log.w(TAG, "startPreview optional: " + cameraId);
                return true;
            } else {
                Log.w(TAG, "startPreview failed again: " + cameraId);
                return false;
            }
        } else {
            Log.i(TAG, "startPreview: " + cameraId);
        }

        return true;
    }

    public void stopPreview() {
        if (videoRecorder != null)
            videoRecorder.stopPreview();
    }

    /**
     * Start broadcast
     *
     * @param url The broadcast url like rtmp://xxxxxxxx
     */
    public boolean startPublish(String url) {
        if (url == null) {
            Log.e(TAG, "start failed: null rtmp url!");
            return false;
        }
        // A second startPublish while one is active returns false and leaves the current URL
        // untouched; stopPublish must come first.
        if (rtmpUrl != null) {
            Log.e(TAG, "publish running: " + rtmpUrl);
            // Already broadcasting ... try to stop first
            return false;
        }
        // Reset so that an error before the new stream reports "started" leads to a reconnect
        // attempt.
        isPublisherStarted = false;
        rtmpUrl = url;
        if (rtmpPublisher.startPublish(rtmpUrl) == false) {
            // Clears rtmpUrl again so the failed URL is not treated as running or retried.
            stopPublish();
            return false;
        }
        return true;
    }

    public boolean stopPublish() {
        // Cleared before the publisher stops, so any reconnect message still pending finds no URL
        // and does nothing.
        rtmpUrl = null;
        rtmpPublisher.stopPublish();
        return true;
    }

    public boolean isPublishRunning() {
        return rtmpUrl != null;
    }

    public boolean startSaveToFile(String path) {
        // A new file always starts unpaused.
        savingFilePaused = false;
        return rtmpPublisher.startSaveToFile(path);
    }

    public void stopSaveToFile() {
        rtmpPublisher.stopSaveToFile();
    }

    public boolean isSavingToFile() {
        return rtmpPublisher.isSavingToFile();
    }

    public boolean pauseSaveToFile() {
        savingFilePaused = true;
        // The flag is set before the publisher's answer, even when pause returns false.
        return rtmpPublisher.pause();
    }

    public boolean resumeSaveToFile() {
        savingFilePaused = false;
        return rtmpPublisher.resume();
    }

    public boolean isSaveToFilePaused() {
        return savingFilePaused;
    }

    public void takeSnapshot() {
        if (videoRecorder != null)
            videoRecorder.takeSnapshot();
    }

    public int getVideoFps() {
        return rtmpPublisher.getVideoFps();
    }

    public double getBW() {
        return rtmpPublisher.getBW();
    }

    public List<String> getSupportedColorEffects() {
        // Returns null in audio-only mode or when no video recorder exists; callers must handle
        // null.
        if (isVideoEnabled()) {
            if (videoRecorder != null)
                return videoRecorder.getSupportedColorEffects();
        }
        return null;
    }

    public void setColorEffect(String effect) {
        if (isVideoEnabled()) {
            if (videoRecorder != null)
                videoRecorder.setColorEffect(effect);
        }
    }

    public abstract boolean initRecorder(int previewDisplayMode);

    /**
     * Schedules one reconnect 3000 ms later, but only while auto-reconnect is on, the engine runs
     * and a URL is set. The return value tells the caller whether to hold back the stop callback.
     */
    private boolean doReconnectIfNeed() {
        // Reconnect only when broadcasting is running
        if (isReconnectNeed == true && engineRunning == true && rtmpUrl != null) {
            messageHandler.sendEmptyMessageDelayed(MESSAGE_RECONNECT_PUBLISHER, 3000);
            return true;
        }
        return false;
    }

    /**
     * Builds the same sender-3, type-7 status message that handleMessage treats as "encoder
     * ready", so software encoding goes through the same path as the hardware signal.
     */
    private void notifySoftwareEncoderReady() {
        if (messageHandler != null) {
            // sender 3 = publisher, type 7 = encoder ready
            FlyMediaStatusMessage message = new FlyMediaStatusMessage(3);
            message.setMessageType(7);
            message.setIntValue(0);
            Message msg = messageHandler.obtainMessage();
            msg.obj = message;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Returns true for every FlyMediaStatusMessage, even unhandled types, and false for the
     * reconnect, snapshot and unknown messages.
     */
    public boolean handleMessage(Message msg) {
        if (msg.obj instanceof FlyMediaStatusMessage) {
            Log.i(TAG, msg.obj.toString());
            FlyMediaStatusMessage statusMsg = (FlyMediaStatusMessage) msg.obj;
            // Publisher status message
            if (statusMsg.getSenderId() == 3) {
                switch (statusMsg.getMessageType()) {
                    case 1: // publish started
                        isPublisherStarted = true;
                        if (statusCallback != null)
                            statusCallback.publishStart();
                        break;

                    // Example: with auto-reconnect on while streaming, a stop schedules a retry in
                    // 3 s. rtmpUrl stays set and publishStop is not sent; with reconnect off, the
                    // URL is cleared and publishStop fires.
                    case 2: // publish stopped
                        isPublisherStarted = false;
                        if (doReconnectIfNeed() == false) {
                            Log.i(TAG, "publisher stopped!");
                            stopPublish();
                            if (statusCallback != null)
                                statusCallback.publishStop();
                        }
                        break;

                    case 3: // publish error
                        // Errors after the stream has started do not schedule a reconnect; the
                        // later "stopped" message handles that. The error callback fires in both
                        // cases.
                        if (!isPublisherStarted) {
                            doReconnectIfNeed(); // 推流未成功前出错，尝试重连
                        }
                        if (statusCallback != null) {
                            statusCallback.publishError(statusMsg.getIntValue(), statusMsg.getStrValue());
                        }
                        break;

                    case 7: // encoder ready
                        // Ignored once the engine has stopped. In audio-only mode no video codec
                        // is initialised and engineReady fires directly.
                        if (engineRunning) {
                            Log.i(TAG, "encoder ready!");
                            if (useAudioOnlyMode == false && rtmpPublisher.initVideoCodec() != 0) {
                                Log.e(TAG, "initVideoCodec failed!");
                                // On video codec failure only the publish is stopped; the engine
                                // keeps running and engineReady is not sent.
                                stopPublish();
                            } else if (statusCallback != null)
                                statusCallback.engineReady();
                        }
                        break;

                    default:
                        Log.e(TAG, "Message not implemented: " + statusMsg.getMessageType());
                }
            }
            // AudioRecorder status message
            else if (statusMsg.getSenderId() == 2) {
                switch (statusMsg.getMessageType()) {
                    case 3: // record error
                        if (statusCallback != null)
                            statusCallback.publishError(statusMsg.getIntValue(), statusMsg.getStrValue());
                        break;
                    default:
                        Log.i(TAG, "Audio recorder message not handled: " + statusMsg.getMessageType());
                }
            }
            // Videorecorder status message
            else if (statusMsg.getSenderId() == 1) {
                switch (statusMsg.getMessageType()) {
                    case 3: // record error
                        if (statusCallback != null)
                            statusCallback.publishError(statusMsg.getIntValue(), statusMsg.getStrValue());
                        break;

                    default:
                        Log.i(TAG, "Video recorder message not handled: " + statusMsg.getMessageType());
                }
            }
            return true;
        } else {
            if (msg.what == MESSAGE_RECONNECT_PUBLISHER) {
                // Rechecked at delivery because the flag or the URL may change during the 3 s
                // delay. The result of startPublish is not checked; a new failure comes back as
                // another status message.
                if (isReconnectNeed == true && rtmpUrl != null) {
                    Log.w(TAG, "publisher reconnect to " + rtmpUrl);
                    rtmpPublisher.startPublish(rtmpUrl);
                }
                return false;
            } else if (msg.what == MESSAGE_SNAPSHOT_ARRIVED) {
                if (snapshotListener != null) {
                    // The ByteBuffer form wins, and onImageArrived clears the other field, so the
                    // most recent snapshot kind is delivered.
                    if (snapshotImage != null) {
                        snapshotListener.onImageArrived(snapshotImage, snapshotImageWidth, snapshotImageHeight);
                    } else if (snapshotYuvImage != null) {
                        snapshotListener.onImageArrived(snapshotYuvImage, snapshotCameraRotation,
                                snapshotImageCropRight, snapshotImageCropBottom);
                    }
                }
                return false;
            } else {
                Log.e(TAG, "Unknown message received!");
            }
        }
        return false;
    }

    public void onImageArrived(YuvImage image, int rotation, int cropRight, int cropBottom) {
        // Null images are dropped without notifying anyone. The fields are written on the calling
        // thread and read later on the handler's thread.
        if (image != null) {
            snapshotImage = null;
            snapshotYuvImage = image;
            snapshotCameraRotation = rotation;
            snapshotImageCropRight = cropRight;
            snapshotImageCropBottom = cropBottom;
            messageHandler.sendEmptyMessage(MESSAGE_SNAPSHOT_ARRIVED);
        }
    }

    public void onImageArrived(ByteBuffer image, int width, int height) {
        if (image != null) {
            // Clears the YUV form so the handler does not deliver an older YUV snapshot.
            snapshotYuvImage = null;
            snapshotImage = image;
            snapshotImageWidth = width;
            snapshotImageHeight = height;
            messageHandler.sendEmptyMessage(MESSAGE_SNAPSHOT_ARRIVED);
        }
    }

    /**
     * 是否启用GPU离屏渲染水印模式
     *
     * @param enable
     */
    public void enableSoftwareFilter(boolean enable) {
        // Only the field is updated; no recorder is told here.
        enableGPUFilter = enable;
    }

    /**
     * 设置水印位图
     *
     * @param bm
     */
    public void setMaskBitmap(Bitmap bm) {
        // Only a GLSurfaceVideoRecorder receives the bitmap at once. The bitmap is kept in
        // maskBitmap in every case.
        if (videoRecorder instanceof GLSurfaceVideoRecorder){
            ((GLSurfaceVideoRecorder) videoRecorder).setMaskBitmap(bm);
        }
        maskBitmap = bm;
    }
}
