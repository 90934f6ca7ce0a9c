/*
 * Control surface for a camera video recorder. It covers setup and teardown, preview and recording
 * lifecycles, pause and resume at a given timestamp, and encoder bandwidth, fps and test mode. It
 * also covers camera resolution, zoom and colour effects, snapshots reported through a listener,
 * output frame size queries, and orientation, mirroring, UV colour and half-size output options.
 */
package com.lorvalio.ysmplayer.recorder;

import com.lorvalio.ysmplayer.IFlySnapshotListener;

import java.util.List;

/**
 * Video recorder controller interface
 *
 */
public interface IFlyVideoRecorderController {
	public boolean startPreview(int cameraId);
	public void stopPreview();

	public boolean startRecording();
	public void stopRecording();

	public void resume(long timestamp);
	public void pause();

	public boolean initVideoRecorder(int cameraId);
	public void destroyVideoRecorder();
	
	public void setBandwidth(int bandwidth);
	public void setCameraFps(int fps);
	public void setTestMode(int mode);
	
	public void setCameraResolution(int width, int height, boolean rotate, boolean mirror);
	
	public void setCameraZoom(int zoom);
	public int  getCameraMaxZoom();
	public void setColorEffect(String effect);
	public List<String> getSupportedColorEffects();
	
	public int getCameraId();
	public void takeSnapshot();
	public void setSnapshotListener(IFlySnapshotListener listener);

	public int getOutputFrameWidth();
	public int getOutputFrameHeight();
	
	public void setNotMirrorFrontCamera(boolean notMirror);
	public void setScreenRotation(int angle);
	public void setSimulatedScreenRotation(boolean use, int screenSide);
	
	public void setWrongUVColor(boolean wrongColor);
	public void setScaleOutputSizeToHalf(boolean half);
}
