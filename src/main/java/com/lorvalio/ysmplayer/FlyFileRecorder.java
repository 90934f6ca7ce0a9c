/*
 * Coordinates a recording into a file. The constructor creates one FlyFilePublisher, which gets
 * audio from a FlyAudioRecorder. When publisherMode is above zero, it also gets video from one of
 * four camera recorder classes chosen in initRecorder. The expected order is setters, then
 * initRecorder, start, stop and destroyRecorder. initRecorder reads the encoding and filter flags.
 * start pushes codec sizes and rates to the publisher, then starts publishing, video and audio in
 * that order. Status messages from the recorders arrive through messageHandler, and handleMessage
 * turns them into IFlyMediaCallback calls.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.recorder.FlyAudioRecorder;
import com.lorvalio.ysmplayer.recorder.FlyFilePublisher;
import com.lorvalio.ysmplayer.recorder.FlyVideoRecorder;
import com.lorvalio.ysmplayer.recorder.FlyVideoRecorderHardware;
import com.lorvalio.ysmplayer.recorder.GpuImageVideoRecorder;
import com.lorvalio.ysmplayer.recorder.GpuImageVideoRecorderHardware;
import com.lorvalio.ysmplayer.recorder.IFlyVideoRecorderController;

import java.util.List;

/**
 * Records audio and optionally camera video into a file
 * through a FlyFilePublisher.
 */
public class FlyFileRecorder implements Handler.Callback {
	private static String TAG = FlyFileRecorder.class.getName();

    private boolean recorderRunning = false;
    private IFlyVideoRecorderController videoRecorder = null;
    private FlyAudioRecorder audioRecorder = null;
    private FlyFilePublisher filePublisher = null;

    // Multi-mode support
    private int publisherMode = 1;

    // Video recorder parameters
    private int cameraVideoWidth = 640;      // camera native resolution.
    /**
     * The width and height defaults are overwritten in initRecorder when video is on: 640x480 on
     * the hardware path or with high-quality software encoding, 320x240 otherwise.
     */
    private int cameraVideoHeight = 480;
    private int screenRotation = 0;
    /**
     * When enabled, simulatedScreenRotation replaces screenRotation in start() for choosing
     * portrait or landscape output size.
     */
    private boolean useSimulatedScreenRotation = false;
    private int simulatedScreenRotation = 0;

    /**
     * Overwritten in initRecorder: 30 on the hardware path, 24 on the software path.
     */
    private int videoFps = 24;
    /**
     * videoQuality and keyFrameInterval have no setter here and reach the publisher unchanged
     * through setCodecInfo.
     */
    private int videoQuality = 6;
    private int keyFrameInterval = 60;
    /**
     * When true, start() uses the camera height as the output width. For example, 640x480 becomes
     * 480x480.
     */
    private boolean cropVideo = true;
    
    /**
     * These flags and enableGPUFilter are read only in initRecorder, so changing them afterwards
     * has no effect until it runs again.
     */
    private boolean useSoftwareEncodingOnVideo = false;
    private boolean useHighQualitySoftwareEncoding = false;
    private boolean enableGPUFilter = false;
    /**
     * Stored by startPreview() and setCameraFacing(), and used by start() to reopen the preview.
     */
    private int cameraFacing = 0;
    private boolean wildScreenModePortrait = false;
    private boolean doNotMirrorFrontCamera = false;
    private boolean wrongUVColor = false;
    
    // Audio recorder parameters
    private int audioSampleRate = 44100;
    private int audioBitrate = 128000;
    /**
     * Passed only to the audio recorder; setCodecInfo always receives a channel count of 1.
     */
    private int channelNumber = 1;


    private Handler messageHandler = null;
    private IFlyMediaCallback statusCallback = null;

    private SurfaceView mSurfaceView;
    private Activity mActivity;

    // Main public methods implementations
    public FlyFileRecorder(int mode, SurfaceView surfaceView, Activity activity) {
		Log.i(TAG, "FlyFileRecorder: mode = " + mode);

        // Handler(Callback) binds to the Looper of the constructing thread, so handleMessage runs
        // on that thread.
        messageHandler = new Handler(this);

        this.publisherMode = mode;
        this.mSurfaceView = surfaceView;
        this.mActivity = activity;

        // always create file publisher
        filePublisher = new FlyFilePublisher();
        // The audio recorder shares the publisher, so its samples go into the same output file.
        audioRecorder = new FlyAudioRecorder(messageHandler, filePublisher);
    }

    // enable/disable software filter and use GPUImageVideoRecorder
    public void enableSoftwareFilter(boolean enable){
        this.enableGPUFilter = enable;
    }

    public void setSoftwareEncode(boolean video, boolean highQuality){
        this.useSoftwareEncodingOnVideo = video;
        this.useHighQualitySoftwareEncoding = highQuality;
    }

    // Check if video encoder mode is hardware.
    // If configuration fails, return false.
    public boolean isHardwareEncoderOnVideo(){
        // Returns false before initRecorder or in audio-only mode, because videoRecorder is then
        // null and instanceof fails.
        return ((videoRecorder instanceof FlyVideoRecorderHardware)
                || (videoRecorder instanceof GpuImageVideoRecorderHardware));
    }

    public void setTestMode(int mode){
        // Ignored when no video recorder has been created yet.
        if(videoRecorder != null){
            videoRecorder.setTestMode(mode);
        }
    }

    // This interface is optional
    public void setStatusCallback(IFlyMediaCallback callback) {
        statusCallback = callback;
    }

    // Initializes the audio recorder, the video recorder if video is enabled,
    // and the file publisher
    public boolean initRecorder(int rotation){

        // audio recorder
        if(!audioRecorder.initRecorder()){
            return false;
        }

        // video recorder
        if(isVideoEnabled()) {
            // Four cases. API 16 or above without software encoding uses a hardware class: the GPU
            // variant if the filter is on, FlyVideoRecorderHardware otherwise. Any other case uses
            // a software class chosen the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !useSoftwareEncodingOnVideo) {
                // API>=16 uses the hardware encoder unless software encoding is requested
                cameraVideoWidth = 640;
                cameraVideoHeight = 480;
                videoFps = 30;
                if (enableGPUFilter) {
                    videoRecorder = new GpuImageVideoRecorderHardware(messageHandler, mActivity, filePublisher, mSurfaceView);
                } else {
                    videoRecorder = new FlyVideoRecorderHardware(messageHandler, filePublisher, mSurfaceView);
                }
            } else {
                // otherwise use the software encoder
                if (useHighQualitySoftwareEncoding) {
                    cameraVideoWidth = 640;
                    cameraVideoHeight = 480;
                } else {
                    cameraVideoWidth = 320; // default 320x240 for better performance
                    cameraVideoHeight = 240;
                }
                videoFps = 24;
                if (enableGPUFilter) {
                    videoRecorder = new GpuImageVideoRecorder(messageHandler, mActivity, filePublisher, mSurfaceView);
                } else {
                    videoRecorder = new FlyVideoRecorder(messageHandler, filePublisher, mSurfaceView);
                }
            }

            // Stored before initVideoRecorder so that setScreenRotation and start() see the same
            // value.
            screenRotation = rotation;
            if (!videoRecorder.initVideoRecorder(screenRotation)) {
                return false;
            }

            // set camera properties
            videoRecorder.setCameraResolution(cameraVideoWidth, cameraVideoHeight, cropVideo, wildScreenModePortrait);
            videoRecorder.setCameraFps(videoFps);

            // These optional settings are pushed only when turned on, so the video recorder
            // otherwise keeps its own defaults.
            if (doNotMirrorFrontCamera)
                videoRecorder.setNotMirrorFrontCamera(doNotMirrorFrontCamera);
            if( wrongUVColor )
                videoRecorder.setWrongUVColor(wrongUVColor);
            if (useSimulatedScreenRotation)
                videoRecorder.setSimulatedScreenRotation(useSimulatedScreenRotation, simulatedScreenRotation);
        }

        // file publisher
        if (!filePublisher.initPublisher(publisherMode)) {
            return false;
        }
        
        return true;
    }

    public void destroyRecorder(){
        // Stops publishing and capture before the publisher and video recorder are destroyed.
        // videoRecorder can be null in audio-only mode or before initRecorder.
        stop();

        filePublisher.destroyPublisher();

        if(videoRecorder != null) {
            videoRecorder.destroyVideoRecorder();
        }
    }

    // Sample rate used for audio recording and encoding
    public void setAudioRecorderSampleRate(int sampleRate) {
        audioSampleRate = sampleRate;
    }

    // 1 = default mono, 2=stream stereo
    public void setChannelNumber(int num){
        channelNumber = num;
    }

    // If check this, the output will be crop to 1:1 size
    public void setCropOutputImage(boolean enable){
        cropVideo = enable;
    }

    public void setWildScreenPortraitMode(boolean enable){
        wildScreenModePortrait = enable;
    }

    public void setDoNotMirrorFrontCamera(boolean enable) {
        doNotMirrorFrontCamera = enable;
    }

    private boolean isVideoEnabled() {
        return (publisherMode > 0);
    }

    public List<String> getSupportedColorEffects() {
        if(isVideoEnabled() && videoRecorder != null) {
            return videoRecorder.getSupportedColorEffects();
        }
        // Returns null in audio-only mode or before initRecorder.
        return null;
    }

    public void setColorEffect(String effect) {
        if(isVideoEnabled() && videoRecorder != null) {
            videoRecorder.setColorEffect(effect);
        }
    }

    public void setWrongUVColor(boolean enable) {
        // Stored as well as forwarded, so a later initRecorder reapplies it to a new video
        // recorder.
        wrongUVColor =  enable;
        if(isVideoEnabled() && videoRecorder != null)
            videoRecorder.setWrongUVColor(wrongUVColor);
    }

    public boolean isRunning() {
        // Also true while the audio recorder is still running after recorderRunning has been
        // cleared.
        return (recorderRunning || audioRecorder.isRunning());
    }

    public boolean startPreview(int facing) {
        cameraFacing = facing;
        boolean ret = false;
        if(isVideoEnabled()) {
            // With video enabled, videoRecorder must already be set by a successful initRecorder.
            ret = videoRecorder.startPreview(facing);
        }
        return ret;
    }

    public void stopPreview() {
        if(isVideoEnabled()) {
            videoRecorder.stopPreview();
        }
    }

    // Only use this method to change the preview camera facing type
    public void setCameraFacing(int facing) {
        // Stores the value only; it takes effect at the next start().
        cameraFacing = facing;
    }

    // Update screen rotation
    public void setScreenRotation(int rotation) {
        screenRotation = rotation;
        if(videoRecorder != null) {
            videoRecorder.setScreenRotation(screenRotation);
        }
    }

    public void setSimulatedScreenRotation(boolean enable, int rotation){
        useSimulatedScreenRotation = enable;
        simulatedScreenRotation = rotation;
        if(videoRecorder != null) {
            videoRecorder.setSimulatedScreenRotation(useSimulatedScreenRotation, simulatedScreenRotation);
        }
    }

    public void changeCameraZoom(int factor) {
        // Both zoom methods expect initRecorder to have created a video recorder.
        videoRecorder.setCameraZoom(factor);
    }

    public int getCameraMaxZoom() {
        return videoRecorder.getCameraMaxZoom();
    }

    // Must be called after initRecorder()
    public boolean start(String url, boolean writePpg) {
        Log.i(TAG, "start: " + url);

        if (isVideoEnabled()) {
            int tempRotation = screenRotation;
            // if there is simulated video rotation, use it
            if (useSimulatedScreenRotation) {
                tempRotation = simulatedScreenRotation;
            }
            int tempVideoWidth;
            if(cropVideo){
                tempVideoWidth = cameraVideoHeight;
            }
            else {
                tempVideoWidth = cameraVideoWidth;
            }
            // Camera frames are landscape, so rotations 0 and 180 swap width and height. For
            // 640x480 without crop, rotation 0 gives 480 wide by 640 high, and rotation 90 gives
            // 640 by 480. With crop both give 480 by 480.
            if (tempRotation == Surface.ROTATION_0 || tempRotation == Surface.ROTATION_180) {
                // Portrait, swap as the default camera angle is in landscape
                filePublisher.setCodecInfo(audioSampleRate, 1, cameraVideoHeight, tempVideoWidth, videoFps, keyFrameInterval, videoQuality);
            } else {
                // Landscape
                filePublisher.setCodecInfo(audioSampleRate, 1, tempVideoWidth, cameraVideoHeight, videoFps, keyFrameInterval, videoQuality);
            }
        }
        else {
            // Audio-only mode sends zero width, height, fps and key-frame interval.
            filePublisher.setCodecInfo(audioSampleRate, 1, 0, 0, 0, 0, videoQuality);
        }

        // init recoder
        audioRecorder.setSampleRate(audioSampleRate);
        // Sample rate and channel count are applied at start, so setter calls made after
        // initRecorder still take effect.
        audioRecorder.setChannelNumber(channelNumber);

        filePublisher.setAudioBitrate(audioBitrate);

        // writePpg true sets write flag 0 and false sets 1. setWriteFlag(int) later sets 1
        // regardless.
        if(writePpg){
            filePublisher.setWriteFlag(0);
        }
        else {
            filePublisher.setWriteFlag(1);
        }

        // start recording
        if(!filePublisher.startPublish(url)){
            // If publishing cannot start, this returns before any camera or microphone capture
            // begins.
            return false;
        }

        if (isVideoEnabled()) {
            // Preview is reopened with the stored facing before recording starts.
            if (!videoRecorder.startPreview(cameraFacing)) {
                return false;
            }
            if (!videoRecorder.startRecording()) {
            	return false;
            }
        }

        // Set before starting audio so that stop() in the failure branch actually tears down the
        // publisher and video.
        recorderRunning = true;
        if(!audioRecorder.startRecording()){
            stop();
            return false;
        }

        return true;
    }

    // Stop Recorder and exit main thread
    public boolean stop(){
        // Returns true without doing anything when not running, so repeated calls, including the
        // one from destroyRecorder, are harmless.
        if(!recorderRunning){
            return true;
        }

        Log.i(TAG, "stop");

    	recorderRunning = false;

        // Order is publisher, then video preview and recording, then audio.
        filePublisher.stopPublish();

        // Video recorder is stopped before the audio recorder
        if(isVideoEnabled()) {
            videoRecorder.stopPreview();
            videoRecorder.stopRecording();
        }

        // Stop audio recorder
        audioRecorder.stopRecording();

    	return true;
    }

    // set write flag
    // playIgnore: player ignore bytes , in case of clear audio buffer of player
    //             This may change by different sample rate/channel number
    public void setWriteFlag(int playIgnore){
        // The publisher skips the sum of both counts. For example, playIgnore 2048 with a recorder
        // buffer of 4096 gives 6144 bytes.
        int recordIgnore = audioRecorder.getAudioOutputBuffer();
        Log.w(TAG, "setWriteFlag: player ignore = " + playIgnore + ",  recorder ignore = "+recordIgnore);
        filePublisher.setAudioIgnoreBytes(playIgnore + recordIgnore);
        filePublisher.setWriteFlag(1);
    }

    // Pause and resume video recording
    public void pause(){
       // Video is paused only if a recorder exists, while audio and publisher are paused
       // unconditionally. resume() runs in the reverse order.
       if(videoRecorder != null){
           videoRecorder.pause();
       }
        audioRecorder.pause();
        filePublisher.pause();
    }

    // enable/disable mic echo
    public boolean enableMicEcho(boolean enable) {
        return audioRecorder.enableMicEcho(enable);
    }

    public boolean isMicEchoEnabled() {
        return audioRecorder.isMicEchoEnabled();
    }

    // Set audio recording gain
    public void setMicVolume(int scale){
        audioRecorder.setVolume(scale);
    }

    public void resume(long timeInMs){
        // The publisher and the video recorder receive the same timeInMs.
        filePublisher.resume(timeInMs);
        audioRecorder.resume();
        if(videoRecorder != null){
            videoRecorder.resume(timeInMs);
        }
    }

    public int getVideoFps() {
        return filePublisher.getVideoFps();
    }

    public long getAudioPts() {
        return filePublisher.getWriterAudioPts();
	}

    public double getBW(){
        return filePublisher.getBW();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Sender 2 (recorder) maps types 1, 2 and 3 to start, stop and error. Sender 1 (publisher)
        // maps only type 3, to error. Any status message returns true, even from an unknown
        // sender. It returns false only when no callback is set or when msg.obj is not a status
        // message.
        if(msg.obj instanceof FlyMediaStatusMessage){
            Log.i(TAG, msg.obj.toString());

            // Recorder status message
            FlyMediaStatusMessage statusMessage = (FlyMediaStatusMessage)msg.obj;
            if(statusMessage.getSenderId() == 2){
                if(statusCallback == null) {
                    Log.w(TAG, "statusCallback == null!");
                    return false;
                }
                switch (statusMessage.getMessageType()){
                    case 1:
                        statusCallback.engineStart();
                        break;

                    case 2:
                        statusCallback.engineStop();
                        break;

                    case 3:
                        statusCallback.engineError(statusMessage.getIntValue(), statusMessage.getStrValue());
                        break;

                    default:
                        Log.e(TAG, "Message not implemented: "+statusMessage.getMessageType());
                        break;
                }
            }

            // Publisher message on file publishing mode
            else if(statusMessage.getSenderId() == 1){
                if(statusCallback == null) {
                    Log.w(TAG, "statusCallback == null!");
                    return false;
                }
                switch (statusMessage.getMessageType()){
                    case 3:
                        statusCallback.engineError(statusMessage.getIntValue(), statusMessage.getStrValue());
                        break;

                    default:
                        Log.e(TAG, "Message not implemented: "+statusMessage.getMessageType());
                        break;
                }
            }

            // Do not handle other messages
            return true;
        }

        Log.e(TAG, "Unknown message received!");
        return false;
    }

}
