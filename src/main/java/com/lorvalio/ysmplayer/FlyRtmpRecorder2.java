/*
 * A variant recorder whose options and shared state come from AbsFlyRtmpRecorder, with this class
 * supplying construction and initialisation. It uses a different publisher and builds the audio
 * recorder inside initRecorder, where hardware audio encoding can be chosen. Video setup is
 * skipped when isVideoEnabled is false. Options must be set before initRecorder, which returns
 * false at the first component that fails to initialise.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.recorder.FlyAudioRecorder;
import com.lorvalio.ysmplayer.recorder.FlyAudioRecorderHardware;
import com.lorvalio.ysmplayer.recorder.FlyRtmpPublisher2;
import com.lorvalio.ysmplayer.recorder.FlyVideoRecorder;
import com.lorvalio.ysmplayer.recorder.FlyVideoRecorderHardware;
import com.lorvalio.ysmplayer.recorder.GpuImageVideoRecorder;
import com.lorvalio.ysmplayer.recorder.GpuImageVideoRecorderHardware;

public class FlyRtmpRecorder2 extends AbsFlyRtmpRecorder implements Handler.Callback, IFlySnapshotListener {
	protected Activity activity = null;
	
	
	/**
	 * No audio recorder is built here; initRecorder creates it so that its type can follow the
	 * hardware-audio flag.
	 */
	public FlyRtmpRecorder2(SurfaceView surfaceView, Activity activity) {
		messageHandler = new Handler(this);
		this.surfaceView = surfaceView;
		this.activity = activity;
		rtmpPublisher = new FlyRtmpPublisher2(messageHandler);
	}
	
	
	@Override
	public boolean initRecorder(int screenRotation) {
		if (isVideoEnabled()) {
			if (Build.VERSION.SDK_INT >= 16 && useHardwareEncodeOnVideo) {
				if (enableGPUFilter) {
					videoRecorder = new GpuImageVideoRecorderHardware(messageHandler, activity, rtmpPublisher, surfaceView);
				} else {
					FlyVideoRecorderHardware hardware = new FlyVideoRecorderHardware(messageHandler, rtmpPublisher, surfaceView);
					// The fixed output size is applied only to the plain hardware recorder, not to
					// the GPU-filter or software ones.
					if (useFixedOutputVideoSize) {
						hardware.setUseFixedOutputVideoSize(useFixedOutputVideoSize, fixedOutputVideoWidth, fixedOutputVideoHeight);
					}
					videoRecorder = hardware;
				}
			} else {
				if (enableGPUFilter) {
					videoRecorder = new GpuImageVideoRecorder(messageHandler, activity, rtmpPublisher, surfaceView);
				} else {
					videoRecorder = new FlyVideoRecorder(messageHandler, rtmpPublisher, surfaceView);
				}
			}
			
			if (!videoRecorder.initVideoRecorder(screenRotation)) {
				return false;
			}
		}
		
		if (useHardwareEncodeOnAudio) {
			// The audio bitrate goes to the hardware audio encoder here as well as to the
			// publisher further down.
			FlyAudioRecorderHardware audioHardware = new FlyAudioRecorderHardware(messageHandler, rtmpPublisher);
			audioHardware.setBitrate(audioBitrate);
			audioRecorder = audioHardware;
		} else {
			audioRecorder = new FlyAudioRecorder(messageHandler, rtmpPublisher);
		}
		
		audioSampleRate = FlyMediaUtils.findBestFitAudioSampeRate(audioSampleRate);
		audioRecorder.enableMicEcho(enableMicEcho);
		audioRecorder.setChannelNumber(channelNumber);
		// A count of 0 or 1 leaves the audio recorder's default buffering unchanged.
		if (recBufferCount > 1) {
			audioRecorder.setUseDoubleRecBuffer(recBufferCount);
		}
		
		if (!audioRecorder.initRecorder(audioSampleRate)) {
			return false;
		}
		
		if (!rtmpPublisher.initPublisher(audioSampleRate)) {
			return false;
		}
		
		// set rotation info
		this.screenRotation = screenRotation;
		
		// Guards the case where no video recorder was built, so the video options are pushed only
		// when one exists.
		if (videoRecorder != null) {
			videoRecorder.setCameraResolution(wantedCameraPreviewWidth, wantedCameraPreviewHeight, cropOutputImage, wildScreenModePortrait);
			videoRecorder.setCameraFps(videoFps);
			videoRecorder.setBandwidth(bandwidth);
			if (scaleOutputSizeToHalf) {
				videoRecorder.setScaleOutputSizeToHalf(true);
			}
			if (doNotMirrorFrontCamera) {
				videoRecorder.setNotMirrorFrontCamera(doNotMirrorFrontCamera);
			}
			if (useSimulatedScreenRotation) {
				videoRecorder.setSimulatedScreenRotation(useSimulatedScreenRotation, simulatedScreenRotation);
			}
			videoRecorder.setSnapshotListener(this);
		}
		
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
		// Audio-only mode and separate-audio-file mode are passed to the publisher only when they
		// are enabled.
		if (useAudioOnlyMode) {
			rtmpPublisher.setAudioOnlyMode(useAudioOnlyMode);
		}
		if (saveAudioToSeparateFile) {
			rtmpPublisher.setSaveAudioToSeparateFile(saveAudioToSeparateFile);
		}
		
		return true;
	}
}
