/*
 * Sets up live capture for publishing. initRecorder builds a GL surface video recorder when video
 * is enabled, plus a hardware or software audio recorder. Both are wired to the one RTMP publisher
 * created in the constructor. All three report through the shared handler, whose callback is this
 * object. initRecorder copies the configuration fields inherited from the base class into these
 * components, so those fields must be set before it runs. It returns false at the first component
 * that fails to initialize, and any recorder already assigned stays in place.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.lorvalio.ysmplayer.recorder.FlyAudioRecorder;
import com.lorvalio.ysmplayer.recorder.FlyAudioRecorderHardware;
import com.lorvalio.ysmplayer.recorder.FlyRtmpPublisher2;
import com.lorvalio.ysmplayer.recorder.GLSurfaceVideoRecorder;

public class FlyRtmpRecorder3 extends AbsFlyRtmpRecorder implements Handler.Callback, IFlySnapshotListener {

	public FlyRtmpRecorder3(GLSurfaceView view, Activity parentActivity) {
		super();

		// Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one.
		this.messageHandler = new Handler(this);
		this.surfaceView = view;
		this.rtmpPublisher = new FlyRtmpPublisher2(this.messageHandler);
	}

	@Override
	public boolean initRecorder(int initScreenRotation) {
		if (isVideoEnabled()) {
			// Any other view stored in surfaceView is rejected, because the GL recorder can only
			// capture from a GLSurfaceView.
			if (!(this.surfaceView instanceof GLSurfaceView)) {
				Log.e(TAG, "Please change view to GLSurfaceView!");
				return false;
			}

			GLSurfaceVideoRecorder videoRecorder = new GLSurfaceVideoRecorder(this.messageHandler, this.rtmpPublisher,
					(GLSurfaceView) this.surfaceView);
			if (this.useFixedOutputVideoSize) {
				videoRecorder.setUseFixedOutputVideoSize(this.useFixedOutputVideoSize, this.fixedOutputVideoWidth,
						this.fixedOutputVideoHeight);
			}
			this.videoRecorder = videoRecorder;

			if (this.maskBitmap != null) {
				videoRecorder.setMaskBitmap(this.maskBitmap);
			}

			// Video is initialized before audio, so a video failure returns before any audio
			// recorder is created.
			if (!this.videoRecorder.initVideoRecorder(initScreenRotation)) {
				return false;
			}
		}

		if (this.useHardwareEncodeOnAudio) {
			FlyAudioRecorderHardware audioRecorder = new FlyAudioRecorderHardware(this.messageHandler, this.rtmpPublisher);
			audioRecorder.setBitrate(this.audioBitrate);
			this.audioRecorder = audioRecorder;
		} else {
			this.audioRecorder = new FlyAudioRecorder(this.messageHandler, this.rtmpPublisher);
		}

		// The rate is normalized once and then given to both the audio recorder and the publisher,
		// which keeps the two in agreement.
		this.audioSampleRate = FlyMediaUtils.findBestFitAudioSampeRate(this.audioSampleRate);
		this.audioRecorder.enableMicEcho(this.enableMicEcho);
		this.audioRecorder.setChannelNumber(this.channelNumber);
		// A count of 1 or less leaves the recorder's default buffering unchanged.
		if (this.recBufferCount > 1) {
			this.audioRecorder.setUseDoubleRecBuffer(this.recBufferCount);
		}

		if (!this.audioRecorder.initRecorder(this.audioSampleRate)) {
			return false;
		}

		if (!this.rtmpPublisher.initPublisher(this.audioSampleRate)) {
			return false;
		}

		this.screenRotation = initScreenRotation;

		// This is null when video is disabled and no earlier call created a recorder, in which
		// case the camera settings are skipped.
		if (this.videoRecorder != null) {
			this.videoRecorder.setCameraResolution(this.wantedCameraPreviewWidth, this.wantedCameraPreviewHeight,
					this.cropOutputImage, this.wildScreenModePortrait);
			this.videoRecorder.setCameraFps(this.videoFps);
			this.videoRecorder.setBandwidth(this.bandwidth);
			if (this.scaleOutputSizeToHalf) {
				this.videoRecorder.setScaleOutputSizeToHalf(true);
			}
			if (this.doNotMirrorFrontCamera) {
				this.videoRecorder.setNotMirrorFrontCamera(this.doNotMirrorFrontCamera);
			}
			if (this.useSimulatedScreenRotation) {
				this.videoRecorder.setSimulatedScreenRotation(this.useSimulatedScreenRotation,
						this.simulatedScreenRotation);
			}
			this.videoRecorder.setSnapshotListener(this);
		}

		// Each flag from here on is forwarded only when true, so a false value keeps the
		// publisher's own default.
		if (this.useHardwareEncodeOnVideo) {
			this.rtmpPublisher.setHardwareEncoding(true);
		}

		this.rtmpPublisher.setAudioBitrate(this.audioBitrate);

		if (this.audioMute) {
			this.rtmpPublisher.muteAudio(this.audioMute);
		}

		if (this.videoMute) {
			this.rtmpPublisher.muteVideo(this.videoMute);
		}

		if (this.useAudioOnlyMode) {
			this.rtmpPublisher.setAudioOnlyMode(this.useAudioOnlyMode);
		}

		if (this.saveAudioToSeparateFile) {
			this.rtmpPublisher.setSaveAudioToSeparateFile(this.saveAudioToSeparateFile);
		}

		return true;
	}
}
