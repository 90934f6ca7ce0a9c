/*
 * Streams live camera and microphone input to an RTMP address on Android by wiring a video
 * recorder, an audio recorder and a publisher together and relaying their status to a caller. The
 * setters only store options. initRecorder must run after them and before startPreview or start,
 * because it builds the video recorder from the hardware-encode and GPU-filter flags and then
 * pushes the stored options into it and the publisher. The recorders and publisher post status
 * messages and snapshots back through one Handler. That Handler runs handleMessage on the Looper
 * of the thread that built this object, which drives the caller callbacks, the automatic stop and
 * the delayed reconnects.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.recorder.FlyAudioRecorder;
import com.lorvalio.ysmplayer.recorder.FlyRtmpPublisher;
import com.lorvalio.ysmplayer.recorder.FlyVideoRecorder;
import com.lorvalio.ysmplayer.recorder.FlyVideoRecorderHardware;
import com.lorvalio.ysmplayer.recorder.GpuImageVideoRecorder;
import com.lorvalio.ysmplayer.recorder.GpuImageVideoRecorderHardware;
import com.lorvalio.ysmplayer.recorder.IFlyVideoRecorderController;

import java.nio.ByteBuffer;
import java.util.List;

public class FlyRtmpRecorder implements Handler.Callback, IFlySnapshotListener {
	private static final String TAG = FlyRtmpRecorder.class.getName();
	private static final int OUTPUT_VIDEO_WIDTH = 320;
	private static final int OUTPUT_VIDEO_HEIGHT = 240;
	/**
	 * Fallback preview size that startPreview tries once when the wanted size fails to start.
	 */
	private static final int OPTIONAL_CAMERA_WIDTH = 640;
	private static final int OPTIONAL_CAMERA_HEIGHT = 480;
	/**
	 * Private message codes for the handler. Status messages are recognised first by the type of
	 * msg.obj, and these codes are checked through msg.what only after that.
	 */
	private static final int MESSAGE_RECONNECT_PUBLISHER = 0xFF01;
	private static final int MESSAGE_SNAPSHOT_ARRIVED = 0xFF02;
	
	private boolean recorderRunning = false;
	/**
	 * Set by setAutoReconnect. When true, a publisher stop, or a publisher error before the
	 * publisher has started, schedules a reconnect instead of stopping.
	 */
	private boolean isReconnectNeed = false;
	/**
	 * True between the publisher's started and stopped messages; an error while it is false counts
	 * as a failed connection and may trigger a reconnect.
	 */
	private boolean isPublisherStarted = false;
	private IFlyVideoRecorderController videoRecorder = null;
	private FlyAudioRecorder audioRecorder = null;
	private FlyRtmpPublisher rtmpPublisher = null;
	private SurfaceView surfaceView = null;
	private Activity activity = null;
	
	/**
	 * Starts at the 320x240 output size and is replaced by setCustomPreviewResolution; it reaches
	 * the video recorder in initRecorder and again in startPreview when the camera changes.
	 */
	private int wantedCameraPreviewWidth = OUTPUT_VIDEO_WIDTH;
	private int wantedCameraPreviewHeight = OUTPUT_VIDEO_HEIGHT;
	/**
	 * -1 means no camera has been chosen yet, and start then falls back to the back-facing camera.
	 */
	private int currentCameraId = -1;
	private int videoFps = 24;
	private int screenRotation = 0;
	private boolean useSimulatedScreenRotation = false;
	private int simulatedScreenRotation = 0;
	private int bandwidth = 300000;
	private boolean useHardwareEncodeOnVideo = false;
	private boolean enableGPUFilter = false;
	private boolean wildScreenModePortrait = false;
	private boolean scaleOutputSizeToHalf = false;
	private boolean cropOutputImage = false;
	private boolean doNotMirrorFrontCamera = false;
	private boolean audioMute = false;
	private boolean videoMute = false;
	private boolean savingFilePaused = false;
	
	private int audioSampleRate = 22050;
	private int audioBitrate = 64000;	
	private String rtmpUrl = null;
	
	/**
	 * Latest snapshot with its rotation and crop, written by onImageArrived and read when
	 * MESSAGE_SNAPSHOT_ARRIVED is handled; a newer snapshot arriving before then overwrites them.
	 */
	private YuvImage snapshotImage = null;
	private int snapshotImageCropRight = 0;
	private int snapshotImageCropBottom = 0;
	private int snapshotImageRotation = 0;
	
	private Handler messageHandler = null;
	private IFlyMediaCallback statusCallback = null;
	private IFlySnapshotListener snapshotListener = null;
	
	
	/**
	 * The publisher and audio recorder are built here around the shared handler, while the video
	 * recorder waits for initRecorder because its type depends on flags set after construction.
	 */
	public FlyRtmpRecorder(SurfaceView surfaceView, Activity activity) {
		messageHandler = new Handler(this);
		this.surfaceView = surfaceView;
		this.activity = activity;
		rtmpPublisher = new FlyRtmpPublisher(messageHandler);
		audioRecorder = new FlyAudioRecorder(messageHandler, rtmpPublisher);
	}
	
	
	public void setStatusCallback(IFlyMediaCallback callback) {
		statusCallback = callback;
	}
	
	public void setSnapshotListener(IFlySnapshotListener listener) {
		snapshotListener = listener;
	}
	
	
	/**
	 * Returns false as soon as the video recorder, audio recorder or publisher fails to
	 * initialise, leaving the later steps undone. Hardware video encoding is used only on API 16
	 * or later; below that the software recorders are chosen even when the flag is set.
	 */
	public boolean initRecorder(int screenRotation) {
		if (isVideoEnabled()) {
			if (Build.VERSION.SDK_INT >= 16 && useHardwareEncodeOnVideo) {
				if (enableGPUFilter) {
					videoRecorder = new GpuImageVideoRecorderHardware(messageHandler, activity, rtmpPublisher, surfaceView);
				} else {
					videoRecorder = new FlyVideoRecorderHardware(messageHandler, rtmpPublisher, surfaceView);
				}
			} else {
				if (enableGPUFilter) {
					videoRecorder = new GpuImageVideoRecorder(messageHandler, activity, rtmpPublisher, surfaceView);
				} else {
					videoRecorder = new FlyVideoRecorder(messageHandler, rtmpPublisher, surfaceView);
				}
			}
		}
		
		if (!videoRecorder.initVideoRecorder(screenRotation)) {
			return false;
		}
		
		// The requested rate is replaced by the best fitting one, and that same adjusted rate goes
		// to both the audio recorder and the publisher so they agree.
		audioSampleRate = FlyMediaUtils.findBestFitAudioSampeRate(audioSampleRate);
		if (!audioRecorder.initRecorder(audioSampleRate)) {
			return false;
		}
		
		if (!rtmpPublisher.initPublisher(audioSampleRate)) {
			return false;
		}
		
		// set rotation info
		this.screenRotation = screenRotation;
		videoRecorder.setCameraResolution(wantedCameraPreviewWidth, wantedCameraPreviewHeight, cropOutputImage, wildScreenModePortrait);
		videoRecorder.setCameraFps(videoFps);
		videoRecorder.setBandwidth(bandwidth);
		// Options left at their defaults are not passed on, so the video recorder and publisher
		// keep their own values for them.
		if (scaleOutputSizeToHalf) {
			videoRecorder.setScaleOutputSizeToHalf(true);
		}
		if (doNotMirrorFrontCamera) {
			videoRecorder.setNotMirrorFrontCamera(doNotMirrorFrontCamera);
		}
		if (useSimulatedScreenRotation) {
			videoRecorder.setSimulatedScreenRotation(useSimulatedScreenRotation, simulatedScreenRotation);
		}
		// Snapshots from the video recorder return through onImageArrived below.
		videoRecorder.setSnapshotListener(this);
		
		if (useHardwareEncodeOnVideo) {
			rtmpPublisher.setHardwareEncoding(true);
		}
		rtmpPublisher.setAudioBitrate(audioBitrate);
		if (audioMute) {
			rtmpPublisher.muteAudio(audioMute);
		}
		if (videoMute) {
			rtmpPublisher.muteVideo(videoMute);
		}
		
		return true;
	}
	
	
	public void enableSoftwareFilter(boolean enabled) {
		enableGPUFilter = enabled;
	}
	
	

	public void setAutoReconnect(boolean enable) {
		isReconnectNeed = enable;
	}
	
	
	public void setCustomPreviewResolution(int width, int height, int bandwidth, int fps) {
		wantedCameraPreviewWidth = width;
		wantedCameraPreviewHeight = height;
		this.bandwidth = bandwidth;
		videoFps = fps;
	}
	
	
	public void setWildScreenPortraitMode(boolean enable) {
		wildScreenModePortrait = enable;
	}
	
	
	public void setScaleOutputSizeToHalf(boolean enable) {
		scaleOutputSizeToHalf = enable;
	}
	
	
	public void setDoNotMirrorFrontCamera(boolean enable) {
		doNotMirrorFrontCamera = enable;
	}
	
	
	public void setCropOutputImage(boolean enable) {
		cropOutputImage = enable;
	}
	
	
	public void setAudioRecorderSampleRate(int sampleRate) {
		this.audioSampleRate = sampleRate;
	}
	
	
	public void setAudioBitrate(int bitrate) {
		this.audioBitrate = bitrate;
	}
	
	
	public void setRecorderVolume(int precent) {
		audioRecorder.setVolume(precent);
	}
	
	
	/**
	 * Also updates a live video recorder; before initRecorder the value is only stored, and
	 * initRecorder then overwrites it with its own argument.
	 */
	public void setScreenRotation(int rotation) {
		screenRotation = rotation;
		if (videoRecorder != null) {
			videoRecorder.setScreenRotation(screenRotation);
		}
	}
	
	
	public void setSimulatedScreenRotation(boolean enabled, int rotation) {
		useSimulatedScreenRotation = enabled;
		simulatedScreenRotation = rotation;
		if (videoRecorder != null) {
			videoRecorder.setSimulatedScreenRotation(useSimulatedScreenRotation, simulatedScreenRotation);
		}
	}
	
	
	public void setHardwareEncode(boolean enable) {
		Log.w(TAG, "Hardware encode: " + enable);
		useHardwareEncodeOnVideo = enable;
	}
	
	
	/**
	 * Takes effect on the publisher at once, and the stored flag is applied again whenever
	 * initRecorder runs.
	 */
	public void muteAudio(boolean mute) {
		audioMute = mute;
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
		// Audio capture stops first, then the publisher is torn down, then the video recorder.
		if (audioRecorder != null) {
			audioRecorder.stopRecording();
		}
		if (rtmpPublisher != null) {
			rtmpPublisher.destroyPublisher();
		}
		if (videoRecorder != null) {
			videoRecorder.destroyVideoRecorder();
		}
	}
	
	
	/**
	 * Reports running if a stream was started here or the audio recorder is still capturing on its
	 * own.
	 */
	public boolean isRunning() {
		return recorderRunning || audioRecorder.isRunning();
	}
	
	
	public int getCameraId() {
		if (videoRecorder != null) {
			return videoRecorder.getCameraId();
		}
		
		return -1;
	}
	
	
	/**
	 * Reapplies the wanted resolution only when the camera id changes, then starts the preview; if
	 * that fails it retries once at 640x480 before returning false. After a fallback the recorder
	 * keeps 640x480, so a later call with the same id does not reset it.
	 */
	public boolean startPreview(int cameraId) {
		if (currentCameraId != cameraId) {
			videoRecorder.setCameraResolution(wantedCameraPreviewWidth, wantedCameraPreviewHeight, cropOutputImage, wildScreenModePortrait);
		}
		currentCameraId = cameraId;
		
		if (videoRecorder.startPreview(cameraId)) {
			Log.i(TAG, "startPreview: " + cameraId);
		} else {
			Log.w(TAG, "startPreview failed: " + cameraId);
			
			videoRecorder.setCameraResolution(OPTIONAL_CAMERA_WIDTH, OPTIONAL_CAMERA_HEIGHT, cropOutputImage, wildScreenModePortrait);
			if (videoRecorder.startPreview(cameraId)) {
				Log.w(TAG, "startPreview optional: " + cameraId);
			} else {
				Log.w(TAG, "startPreview failed again: " + cameraId);
				return false;
			}
		}
		
		return true;
	}
	
	
	public void stopPreview() {
		videoRecorder.stopPreview();
	}
	
	
	/**
	 * Starts preview, video capture, audio capture and publishing in that order, undoing the
	 * earlier steps when a later one fails. recorderRunning is set before these steps so a
	 * repeated call returns true at once, and it is cleared on each failure path.
	 */
	public boolean start(String rtmpUrl) {
		if (rtmpUrl == null) {
			Log.e(TAG, "start failed: null rtmp url!");
			return false;
		}
		
		if (recorderRunning) {
			return true;
		}
		recorderRunning = true;
		
		if (currentCameraId < 0) {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		if (!startPreview(currentCameraId)) {
			recorderRunning = false;
			return false;
		}
		
		if (!videoRecorder.startRecording()) {
			stopPreview();
			recorderRunning = false;
			return false;
		}
		
		if (!audioRecorder.startRecording()) {
			// stop() performs the full teardown here because recorderRunning is still true at this
			// point.
			stop();
			recorderRunning = false;
			return false;
		}
		
		rtmpPublisher.setCodecInfo(-1, -1, videoRecorder.getOutputFrameWidth(), videoRecorder.getOutputFrameHeight(), -1, -1);
		
		// The url is kept so the reconnect handler can publish to it again; stop clears it, which
		// turns any pending reconnect into a no-op.
		this.rtmpUrl = rtmpUrl;
		if (!rtmpPublisher.startPublish(rtmpUrl)) {
			stop();
			recorderRunning = false;
			return false;
		}
		
		return true;
	}
	
	
	public boolean stop() {
		// Returns true at once when not running, so repeated calls do nothing more.
		if (!recorderRunning) {
			return true;
		}
		recorderRunning = false;
		
		rtmpUrl = null;
		videoRecorder.stopPreview();
		videoRecorder.stopRecording();
		audioRecorder.stopRecording();
		rtmpPublisher.stopPublish();
		
		return true;
	}
	
	
	public boolean startSaveToFile(String fileName) {
		// savingFilePaused only mirrors the pause and resume calls made here, and it is reset
		// whenever a new file starts.
		savingFilePaused = false;
		return rtmpPublisher.startSaveToFile(fileName);
	}
	
	
	public void stopSaveToFile() {
		rtmpPublisher.stopSaveToFile();
	}
	
	
	public boolean isSavingToFile() {
		return rtmpPublisher.isSavingToFile();
	}
	
	
	public boolean pauseSaveToFile() {
		savingFilePaused = true;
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
		videoRecorder.takeSnapshot();
	}
	
	
	public int getVideoFps() {
		return rtmpPublisher.getVideoFps();
	}
	
	
	public double getBW() {
		return rtmpPublisher.getBW();
	}
	
	
	public List<String> getSupportedColorEffects() {
		if (isVideoEnabled() && videoRecorder != null) {
			return videoRecorder.getSupportedColorEffects();
		}
		return null;
	}
	
	
	public void setColorEffect(String effect) {
		if (isVideoEnabled() && videoRecorder != null) {
			videoRecorder.setColorEffect(effect);
		}
	}
	
	
	/**
	 * Acts only when auto-reconnect is on and a stream with a url is running. It stops video
	 * recording, posts MESSAGE_RECONNECT_PUBLISHER to fire after 3000 ms and returns true, leaving
	 * audio capture running. Otherwise it returns false, so the caller falls back to stopping.
	 */
	private boolean doReconnectIfNeed() {
		if (isReconnectNeed && recorderRunning && rtmpUrl != null) {
			if (isVideoEnabled() && videoRecorder != null) {
				videoRecorder.stopRecording();
			}
			messageHandler.sendEmptyMessageDelayed(MESSAGE_RECONNECT_PUBLISHER, 3000);
			
			return true;
		}
		
		return false;
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.obj instanceof FlyMediaStatusMessage) {
			Log.i(TAG, msg.obj.toString());
			FlyMediaStatusMessage statusMsg = (FlyMediaStatusMessage) msg.obj;
			// sender ids: 1 = video recorder, 2 = audio recorder, 3 = publisher
			// message types: 1 = started, 2 = stopped, 3 = error
			if (statusMsg.getSenderId() == 3) {
				// Publisher status: started marks the stream live and notifies the caller. An
				// error is always forwarded and may schedule a reconnect. Stopped either schedules
				// a reconnect or stops everything and reports engineStop.
				switch (statusMsg.getMessageType()) {
				case 1:
					isPublisherStarted = true;
					if (statusCallback != null) {
						statusCallback.engineStart();
					}
					break;
					
				case 3:
					// Errors after a successful start do not reconnect here; only a later stopped
					// message can do that.
					if (!isPublisherStarted) {
						doReconnectIfNeed();
					}
					if (statusCallback != null) {
						statusCallback.engineError(statusMsg.getIntValue(), statusMsg.getStrValue());
					}
					break;
					
				case 2:
					isPublisherStarted = false;
					if (!doReconnectIfNeed()) {
						// stop recorder if publisher stops and reconnect not needed
						Log.i(TAG, "publisher stopped, stopping recorder!");
						// stop clears rtmpUrl, so any reconnect already posted will do nothing
						// when it fires.
						stop();
						if (statusCallback != null) {
							statusCallback.engineStop();
						}
					}
					break;
					
				default:
					Log.e(TAG, "Message not implemented: " + statusMsg.getMessageType());
					break;
				}
			} else if (statusMsg.getSenderId() == 2) {
				// The audio recorder only reports its errors to the caller; its other messages are
				// just logged.
				switch (statusMsg.getMessageType()) {
				case 3:
					if (statusCallback != null) {
						statusCallback.engineError(statusMsg.getIntValue(), statusMsg.getStrValue());
					}
					break;
					
				default:
					Log.i(TAG, "Audio recorder message not handled: " + statusMsg.getMessageType());
					break;
				}
			} else if (statusMsg.getSenderId() == 1) {
				switch (statusMsg.getMessageType()) {
				case 3:
					if (statusCallback != null) {
						statusCallback.engineError(statusMsg.getIntValue(), statusMsg.getStrValue());
					}
					break;
					
				default:
					Log.i(TAG, "Video recorder message not handled: " + statusMsg.getMessageType());
					break;
				}
			}
			
			return true;
		} else if (msg.what == MESSAGE_RECONNECT_PUBLISHER) {
			// Checked again because the flag or the url may have changed during the 3 s delay; it
			// restarts the video recording that doReconnectIfNeed stopped, then publishes to the
			// same url.
			if (isReconnectNeed && rtmpUrl != null) {
				Log.w(TAG, "publisher reconnect to " + rtmpUrl);
				if (isVideoEnabled() && videoRecorder != null) {
					videoRecorder.startRecording();
				}
				rtmpPublisher.startPublish(rtmpUrl);
			}
		} else if (msg.what == MESSAGE_SNAPSHOT_ARRIVED) {
			if (snapshotListener != null && snapshotImage != null) {
				snapshotListener.onImageArrived(snapshotImage, snapshotImageRotation, snapshotImageCropRight, snapshotImageCropBottom);
			}
		} else {
			Log.e(TAG, "Unknown message received!");
		}
		
		return false;
	}
	
	
	@Override
	public void onImageArrived(YuvImage image, int rotation, int cropRight,
			int cropBottom) {
		// The image is stored in fields and the listener is called from handleMessage, so delivery
		// happens on the handler's thread rather than the caller's.
		if (image != null) {
			snapshotImage = image;
			snapshotImageRotation = rotation;
			snapshotImageCropRight = cropRight;
			snapshotImageCropBottom = cropBottom;
			messageHandler.sendEmptyMessage(MESSAGE_SNAPSHOT_ARRIVED);
		}
	}
	
	
	@Override
	public void onImageArrived(ByteBuffer data, int width, int height) {
		Log.e(TAG, "onImageArrived not implemented!");
	}
	
	
	/**
	 * Always true, so every video branch in this class runs.
	 */
	private boolean isVideoEnabled() {
		return true;
	}
	
}
