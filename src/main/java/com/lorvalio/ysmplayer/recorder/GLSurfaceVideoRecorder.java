/*
 * Records camera video through an OpenGL view. The camera previews into a SurfaceTexture owned by
 * the nested manager, and each new camera frame asks the view to render. onDrawFrame then draws
 * that texture on screen and, once the receiver is ready, asks the surface encoder to encode it at
 * most once per frame-rate time unit. Encoded frames and parameter sets go to the compressed data
 * receiver, and key frames also go to the snapshot capture. Preview and recording requests are
 * kept as flags, so onSurfaceCreated can restart the camera and encoder when the GL surface is
 * recreated. initVideoRecorder must run before the setters and start/stop calls that use mEncoder.
 */
package com.lorvalio.ysmplayer.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;
import com.lorvalio.ysmplayer.IFlySnapshotListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceVideoRecorder implements IFlyVideoRecorderController, EncodedFrameListener, GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback {
	private static String TAG = GLSurfaceVideoRecorder.class.getName();
	/**
	 * Milliseconds without camera frames before a status message is sent; the timer first checks
	 * after 3000 ms and then every 9000 ms.
	 */
	private static final int maxNoFrameTime = 3000;

	private GLSurfaceView surfaceView = null;
	private Camera mCamera;
	private IFlyMediaCompressedDataReceiver compressedDataReceiver = null;
	private AvcSurfaceEncoder mEncoder;
	private AvcDecoderCapture mCapture;
	private Handler messageHandler = null;
	protected int cameraId = -1;
	/**
	 * Kept in thousandths of a frame per second, the unit of the camera's preview fps ranges; the
	 * default 15000 means 15 fps.
	 */
	protected int cameraMaxFps = 15 * 1000;
	protected int cameraZoomMax = 0;
	protected int cameraCurrentZoom = 0;
	protected int cameraPreviewWidth = 0;
	protected int cameraPreviewHeight = 0;
	protected int mTargetWidth;
	protected int mTargetHeight;
	protected boolean wildScreenMode = false;
	protected boolean requestSnapshot = false;
	protected int screenRotation = 0;
	protected int cameraRotation = 0;
	private boolean useFixedOutputVideoSize = false;
	private int fixedOutputVideoWidth = 0;
	private int fixedOutputVideoHeight = 0;
	protected int mDisplayWidth;
	protected int mDisplayHeight;
	protected boolean previewRunning = false;
	protected boolean encoderRunning = false;
	protected long firstFrameTime = -1;
	/**
	 * Index of the last time unit in which a frame was sent to the encoder; -1 means no frame has
	 * been encoded since preview started.
	 */
	protected int lastFrameInTU = -1;
	/**
	 * The division is done in int before the result becomes a float: 1000000 / (15000 + 1000) = 62
	 * (62.5 truncated), so a time unit is 62 ms.
	 */
	protected float timebase = 1000 * 1000 / (cameraMaxFps + 1000);
	protected ByteBuffer snapshotBuffer;
	protected long totalFrameCount = 0;

	private Timer checkNoFrameTimer = null;
	protected Bitmap maskBitmap;

	/**
	 * The receiver must also implement IFlyMediaCompressedDataReceiver, or the cast throws
	 * ClassCastException. cameraId defaults to the highest camera index, which is -1 when the
	 * device has no camera.
	 */
	public GLSurfaceVideoRecorder(Handler msgHandler, IFlyMediaDataReceiver receiver, GLSurfaceView glSurfaceView) {
		messageHandler = msgHandler;
		compressedDataReceiver = (IFlyMediaCompressedDataReceiver) receiver;
		glSurfaceView.setEGLContextClientVersion(2); 
		glSurfaceView.setRenderer(this);
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		glSurfaceView.getHolder().addCallback(this);
		surfaceView = glSurfaceView;
		cameraId = Camera.getNumberOfCameras() - 1;
	}
	
	/**
	 * The bitmap is kept for renderers and encoders created later, and is also applied at once to
	 * the current renderer and to a running encoder.
	 */
	public void setMaskBitmap(Bitmap bitmap){
		maskBitmap = bitmap;
		if (null != mStManager) {
			mStManager.getSurfaceRender().resetMaskBitmap(bitmap);
		}
		if (null != mEncoder && mEncoder.isEncoderRunning()){
			mEncoder.setMaskBitmap(bitmap);
		}
	}
	
	@Override
	public boolean initVideoRecorder(int screenRotation) {
		this.screenRotation = screenRotation;
		mEncoder = new AvcSurfaceEncoder();
		if (!mEncoder.setupEncoder()){
			Log.e(TAG, "setupEncoder failed!");
			return false;
		}
		mEncoder.setMaskBitmap(maskBitmap);
		mEncoder.setFrameListener(this);
		mCapture = new AvcDecoderCapture();
		return true;
	}

	/**
	 * Rotations 0 and 2 are the portrait cases, so width and height are swapped unless wide-screen
	 * mode is set. For example, a 640x480 preview at rotation 0 gives a 480x640 target.
	 */
	protected void updateTargetVideoSize(){
		int width = cameraPreviewWidth;
		int height = cameraPreviewHeight;
		int degrees = this.screenRotation;
		if (!this.wildScreenMode && (degrees == 0 || degrees == 2)) { // 竖向
			mTargetWidth = height;
			mTargetHeight = width;
		} else { // 横向
			mTargetWidth = width;
			mTargetHeight = height;
		}
	}

	@Override
	public void destroyVideoRecorder() {
		Log.i(TAG, "Enter destroyVideoRecorder.");
		stopPreview();
		stopRecording();
		releaseSurfaceTexture();
	}

	@Override
	public void setCameraResolution(int width, int height,
			boolean cropToFixedRatio, boolean wildscreen) {
		cameraPreviewWidth = width;
		cameraPreviewHeight = height;
		wildScreenMode = wildscreen;
		updateTargetVideoSize();
		// The encoder takes whole frames per second: 15000 / 1000 = 15.
		mEncoder.setEncoderParam(mTargetWidth, mTargetHeight,
				cameraMaxFps / 1000);
	}

	@Override
	public void setBandwidth(int bps) {
		mEncoder.setBitrate(bps);
	}

	@Override
	public void setCameraFps(int fps) {
		cameraMaxFps = fps * 1000;
		// At 30 fps: 1000000 / 31000 = 32, so frames are encoded at most once every 32 ms.
		timebase = 1000 * 1000 / (cameraMaxFps + 1000);
		mEncoder.setEncoderParam(mTargetWidth, mTargetHeight,
				cameraMaxFps / 1000);
	}

	@Override
	public void setScreenRotation(int rotation) {
		screenRotation = rotation;
	}

	@Override
	public void setSimulatedScreenRotation(boolean enable, int rotation) {
		if (enable){
			Log.e(TAG, "setSimulatedScreenRotation not implemented! rotation=" + rotation);
		}
	}

	@Override
	public boolean startPreview(int cameraId) {
		Log.i(TAG, "startPreview");
		previewRunning = true;
		requestSnapshot = false;
		if (null != surfaceView && surfaceView.isShown() && null != mStManager){
			if (setupCamera(cameraId)) {
				totalFrameCount = 0;
				cameraCurrentZoom = 0;
				SurfaceTexture surfaceTexture = mStManager.getSurfaceTexture();
				try {
					mCamera.setPreviewTexture(surfaceTexture);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// stopPreview releases the camera and clears previewRunning before failure is
					// reported.
					stopPreview();
					return false;
				}
				mCamera.startPreview();
				startCheckNoFrameTimer();
				return true;
			}
			// Camera setup failed, so the preview request is dropped.
			previewRunning = false;
		} else { // surfaceView not ready, just set cameraId
			this.cameraId = cameraId;
			return true;
		}
		return false;
	}

	@Override
	public void stopPreview() {
		previewRunning = false;
		stopCheckNoFrameTimer();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		firstFrameTime = -1;
		lastFrameInTU = -1;
	}

	private boolean setupCamera(int cameraId) {
		Log.i(TAG, "Enter setupCamera: " + cameraId);
		// The camera is reopened only when a different id is asked for or none is open.
		if (cameraId != this.cameraId || mCamera == null){
			if (mCamera != null){
				mCamera.release();
			}
			try {
				mCamera = Camera.open(cameraId);
			} catch (Exception e) {
				if (mCamera != null){
					mCamera.release();
					mCamera = null;
				}
				Log.e(TAG, "Open camera exception: " + e.getMessage());
				return false;
			}
			this.cameraId = cameraId;
		}

		if (mCamera != null) {
			try {
				Camera.Parameters params = mCamera.getParameters();

				List<int[]> fpss = params.getSupportedPreviewFpsRange();
				int minDiffUp = Integer.MAX_VALUE;
				int minDiffDown = 0;
				int fpsMaxDown = 0;
				int fpsMinDown = 0;
				// A range is accepted if it contains cameraMaxFps and its upper bound is no
				// higher, and its lower bound no lower, than the current pick. For target 15000
				// with ranges [7500,30000], [15000,15000], [15000,30000], the first is taken, then
				// [15000,15000] replaces it, and the third is rejected. The range with the highest
				// upper bound is tracked as a fallback.
				for (int[] a : fpss) {
					if (a.length > 1) {
						if (a[1] <= minDiffUp && a[1] >= cameraMaxFps
								&& a[0] >= minDiffDown
								&& a[0] <= cameraMaxFps) {
							minDiffUp = a[1];
							minDiffDown = a[0];
						}
						if (a[1] > fpsMaxDown) {
							fpsMaxDown = a[1];
							fpsMinDown = a[0];
						}
					}
					Log.i(TAG, "Supported FPS range: " + Arrays.toString(a));
				}
				// When no range contains the target, the fallback range's bounds are used.
				if (minDiffUp == Integer.MAX_VALUE) {
					minDiffUp = fpsMaxDown;
				}
				if (minDiffDown == 0) {
					minDiffDown = fpsMinDown;
				}
				int rangeStart = minDiffDown;
				int rangeEnd = minDiffUp;
				Log.i(TAG, "Selected FPS range: " + rangeStart + ">= "
						+ cameraMaxFps + " <=" + rangeEnd);

				List<String> flashModes = params.getSupportedFlashModes();
				if (flashModes != null) {
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
				}

				List<String> focusModes = params.getSupportedFocusModes();
				if (focusModes != null) {
					if (focusModes
							.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}
				}

				// A zoom chosen before is applied again only if it lies in 1..max for this camera.
				if (params.isZoomSupported()) {
					cameraZoomMax = params.getMaxZoom();
					Log.i(TAG, "Zoom supported: max = " + cameraZoomMax);
					if (cameraCurrentZoom > 0 && cameraCurrentZoom <= cameraZoomMax){
						params.setZoom(cameraCurrentZoom);
					}
				}

				Log.i(TAG, "Preview size: " + cameraPreviewWidth + "x"
						+ cameraPreviewHeight);
				// The size comes from setCameraResolution. Any exception from setParameters is
				// caught below, which releases the camera and returns false.
				params.setPreviewSize(cameraPreviewWidth, cameraPreviewHeight);
				mCamera.setParameters(params);

				cameraRotation = getCameraDisplayOrientation(
						screenRotation, cameraId);
				Log.i(TAG, "Camera rotation = " + cameraRotation
						+ ", Screen rotation = " + screenRotation);
				mCamera.setDisplayOrientation(cameraRotation);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "setupCamera failed: " + e.getMessage());
				if (mCamera != null){
					mCamera.release();
					mCamera = null;
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Converts a screen rotation index (0..3) into the camera's display orientation. For a back
	 * camera with orientation 90 at index 1: (90 - 90 + 360) % 360 = 0. For a front camera with
	 * orientation 270 at index 0: 270, then (360 - 270) % 360 = 90 to undo the mirroring. An
	 * unknown index counts as 0 degrees.
	 */
	private int getCameraDisplayOrientation(int ndkRotation, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (ndkRotation) {
		case 0:
			degrees = 0;
			break;
		case 1:
			degrees = 90;
			break;
		case 2:
			degrees = 180;
			break;
		case 3:
			degrees = 270;
			break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * A previous timer is cancelled first, so only one runs. Each run, on the Timer thread,
	 * reports if onFrameAvailable counted no frames since the last run, then resets the count.
	 */
	private void startCheckNoFrameTimer() {
		stopCheckNoFrameTimer();
		try{
			checkNoFrameTimer = new Timer();
			checkNoFrameTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					if (previewRunning && totalFrameCount <= 0){
						notifyStatusChange(3, -21);
					}
					totalFrameCount = 0;
				}
			}, maxNoFrameTime, maxNoFrameTime * 3);
		}catch(Exception e){
			e.printStackTrace();
			Log.w(TAG, "startCheckNoFrameTimer failed: " + e.getMessage());
		}
	}
	
	private void stopCheckNoFrameTimer(){
		if (checkNoFrameTimer != null){
			checkNoFrameTimer.cancel();
			checkNoFrameTimer = null;
		}
	}
	
	@Override
	public boolean startRecording() {
		if (!previewRunning) {
			Log.w(TAG, "Start preview first!");
			return false;
		}
		encoderRunning = true;
		if(mStManager == null){
			Log.w(TAG, "Surface not created yet!");
			return true;
		}
		// The encoder gets the camera texture, its texture ids and the EGL context captured when
		// the manager was built on the GL thread.
		mEncoder.setSurfaceTexture(mStManager.getSurfaceTexture(), mStManager.getSurfaceRender().getTextureIds(), mStManager.getEglContext());
		if (!mEncoder.start()){
			encoderRunning = false;
			Log.w(TAG, "Start encoder failed!");
			return false;
		}else{
			Log.i(TAG, "Start encoder success!");
		}
		// The capture uses the output size, which is the fixed size when that option is enabled.
		mCapture.initCapture(getOutputFrameWidth(), getOutputFrameHeight());
		Log.i(TAG, "Start recording success!");
		return true;
	}

	@Override
	public void stopRecording() {
		// mEncoder is used without a null check, so initVideoRecorder must have created it;
		// destroyVideoRecorder calls this method too.
		encoderRunning = false;
		mEncoder.stop();
		if (null != mCapture) {
			mCapture.stop();
		}
	}

	@Override
	public void pause() {
		Log.e(TAG, "pause not implemented!");
	}

	@Override
	public void resume(long epoch) {
		Log.e(TAG, "resume not implemented!");
	}

	@Override
	public int getCameraMaxZoom() {
		return cameraZoomMax;
	}

	@Override
	public void setCameraZoom(int zoom) {
		// cameraZoomMax stays 0 until setupCamera finds zoom support, so every zoom value is
		// rejected before then.
		if (zoom <= 0 || zoom > cameraZoomMax){
			Log.w(TAG, "Unsupported zoom value: " + zoom);
			return;
		}
		cameraCurrentZoom = zoom;
		if (null != mCamera){
			try{
				Camera.Parameters params = mCamera.getParameters();
				params.setZoom(cameraCurrentZoom);
				mCamera.setParameters(params);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<String> getSupportedColorEffects() {
		Log.e(TAG, "getSupportedColorEffects not implemented!");
		return null;
	}

	@Override
	public void setColorEffect(String effectName) {
		Log.e(TAG, "setColorEffect not implemented!");
	}

	@Override
	public int getCameraId() {
		return cameraId;
	}

	/**
	 * Changes only the sizes returned by getOutputFrameWidth/Height and the capture size; the
	 * encoder parameters still come from the target size.
	 */
	public void setUseFixedOutputVideoSize(boolean enable, int videoWidth,
			int videoHeight) {
		useFixedOutputVideoSize = enable;
		fixedOutputVideoWidth = videoWidth;
		fixedOutputVideoHeight = videoHeight;
	}

	@Override
	public int getOutputFrameWidth() {
		return useFixedOutputVideoSize ? fixedOutputVideoWidth : mTargetWidth;
	}

	@Override
	public int getOutputFrameHeight() {
		return useFixedOutputVideoSize ? fixedOutputVideoHeight : mTargetHeight;
	}

	@Override
	public void setSnapshotListener(IFlySnapshotListener listener) {
		if (null != mCapture){
			mCapture.setSnapshotListener(listener);
		}
	}

	@Override
	public void takeSnapshot() {
		if (null != mCapture) {
			if (!mCapture.isCaptureRunning()) {
				if (!mCapture.start()) {
					Log.w(TAG, "Start capture thread failed!");
					return;
				}
				Log.i(TAG, "Start capture thread success!");
			}
			mCapture.takePicture();
		}
	}

	@Override
	public void setTestMode(int mode) {
		Log.w(TAG, "setTestMode not implemented!");
	}

	@Override
	public void setScaleOutputSizeToHalf(boolean scaleOutput) {
		Log.w(TAG, "setScaleOutputSizeToHalf not implemented!");
	}

	@Override
	public void setNotMirrorFrontCamera(boolean notMirrorFrontCamera) {
		Log.w(TAG, "setNotMirrorFrontCamera not implemented!");
	}

	@Override
	public void setWrongUVColor(boolean enable) {
		Log.w(TAG, "setWrongUVColor not implemented!");
	}

	/**
	 * In this class, what is 3 and extra is -21 when no frames arrive, -22 when restarting preview
	 * fails and -10 when the encoder fails.
	 */
	protected void notifyStatusChange(int what, int extra) {
		if (messageHandler != null) {
			FlyMediaStatusMessage msgObj = new FlyMediaStatusMessage(1);
			msgObj.setMessageType(what);
			msgObj.setIntValue(extra);
			Message msg = messageHandler.obtainMessage();
			msg.obj = msgObj;
			messageHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void frameReceived(byte[] buffer, int length, long pts, boolean keyFrame) {
		compressedDataReceiver.onRecvCompressedVideoData(buffer, length, pts, keyFrame);
		if (null != mCapture && keyFrame){
			mCapture.putVideoFrame(buffer, length);
		}
	}
	
	@Override
	public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
		if (sps == null){
			sps = new byte[0];
		}
		if (pps == null){
			pps = new byte[0];
		}
		Log.i(TAG, String.format("avcParametersSetsEstablished: sps=%d, pps=%d", sps.length, pps.length));
		compressedDataReceiver.onRecvConfigurationData(sps, sps.length, pps, pps.length);
	}
	
	@Override
	public void encodeError(int errCode) {
		// Recording is stopped before the error is reported, so encoderRunning is already false
		// when the message is handled.
		this.stopRecording();
		Log.w(TAG, String.format("encodeError: 0x%x(%d)", errCode, errCode));
		notifyStatusChange(3, -10);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		// Dropping the manager makes startPreview and startRecording treat the surface as not
		// ready, and makes onDrawFrame do nothing.
		releaseSurfaceTexture();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i(TAG, "onSurfaceCreated");
		prepareSurfaceTexture();
		if (previewRunning && null == mCamera) {
			if (!startPreview(cameraId)){
				notifyStatusChange(3, -22);
			}else if (encoderRunning && !mEncoder.isEncoderRunning()) {
				if (!startRecording()) {
					notifyStatusChange(3, -10);
				}
			}
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.i(TAG, "surfaceChanged to: " + width + "x" + height);
		mDisplayWidth = width;
		mDisplayHeight = height;
		// mStManager is set in onSurfaceCreated, which GLSurfaceView calls before this method.
		mStManager.getSurfaceRender().surfaceSizeChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mStManager != null) {
			try {
				mStManager.displayImage();
			
				if (canReceiverProcessData()) {
					long curTime = System.currentTimeMillis();
					if (firstFrameTime < 0) {
						onBeginProcessCameraData(curTime);
						firstFrameTime = curTime;
					} else {						
						int curFrameTU = (int) ((curTime - firstFrameTime) / timebase);
						if (curFrameTU == lastFrameInTU) {
							return;
						}
						lastFrameInTU = curFrameTU;
					}
					mEncoder.encodeFrame();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onBeginProcessCameraData(long curTime) {
		// Encoder timestamps start from the receiver's video start time, not from the local clock.
		long nativeVideoStartTime = compressedDataReceiver.getVideoStartTime();
		mEncoder.setStartTimestamp(nativeVideoStartTime);
		Log.w(TAG, "Can receive video: curTime=" + curTime
				+ ", nativeVideoStartTime: " + nativeVideoStartTime);
	}

	protected boolean canReceiverProcessData() {
		// Both conditions must hold; a start time of zero or less keeps frames from being encoded.
		return compressedDataReceiver.canReceiveVideoData() && compressedDataReceiver.getVideoStartTime() > 0;
	}

	//***********************SurfaceTextureManager Implementation *****************/
	private SurfaceTextureManager mStManager;
	
	private void prepareSurfaceTexture() {
		// Four bytes per pixel: a 480x640 target needs 1228800 bytes. The manager is created here
		// on the GL thread so it can capture the current EGL context.
		snapshotBuffer = ByteBuffer.allocateDirect(mTargetWidth * mTargetHeight * 4);
		mStManager = new SurfaceTextureManager(this, maskBitmap, mTargetWidth, mTargetHeight);
	}

	private void releaseSurfaceTexture(){
		if (null != mStManager){
			mStManager.release();
			mStManager = null;
		}
	}
	
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		totalFrameCount ++;
		surfaceView.requestRender();
	}

	/**
	 * Shares one pending-frame flag between the camera callback thread and the GL thread, guarded
	 * by mFrameSyncObject. The flag is set here when a frame arrives and cleared in displayImage
	 * after it is drawn.
	 */
	private static class SurfaceTextureManager implements SurfaceTexture.OnFrameAvailableListener {
		private SurfaceTexture mSurfaceTexture;
		private SurfaceTexture.OnFrameAvailableListener ofaListener;
		private CameraSurfaceRender mTextureRender;
		private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
		private boolean mFrameAvailable;
		private EGLContext mEglContext;
		
		private long stTotalFrameAvailable = 0;
		private long stStartTime = 0;

		public SurfaceTextureManager(SurfaceTexture.OnFrameAvailableListener listener, Bitmap maskBitmap, int textureWidth, int textureHeight) {
			ofaListener = listener;
			mTextureRender = new CameraSurfaceRender();
			mTextureRender.surfaceCreated(maskBitmap, textureWidth, textureHeight);
			Log.i(TAG, "SurfaceTextureManager textureID = " + mTextureRender.getTextureId(0));
			mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId(0));
			mSurfaceTexture.setOnFrameAvailableListener(this);
			// Returns the EGL context current on the calling thread, which is the GL thread when
			// the manager is built from onSurfaceCreated.
			mEglContext = EGL14.eglGetCurrentContext();
			
			stTotalFrameAvailable = 0;
			stStartTime = 0;
		}
		
		public void release(){
			// Only the references are dropped.
			mTextureRender = null;
			mSurfaceTexture = null;
		}
		
		public SurfaceTexture getSurfaceTexture(){
			return mSurfaceTexture;
		}
		
		public CameraSurfaceRender getSurfaceRender() {
			return mTextureRender;
		}
		
		public EGLContext getEglContext(){
			return mEglContext;
		}

		/**
		 * The texture is updated and drawn only when a frame is pending, so extra render calls
		 * draw nothing. Clearing the flag lets the next camera frame notify the listener again.
		 */
		public void displayImage() {
			synchronized (mFrameSyncObject) {
				if (mFrameAvailable) {
					mSurfaceTexture.updateTexImage();
					mTextureRender.drawFrame(mSurfaceTexture);
					mFrameAvailable = false;
				}
			}
		}

		@Override
		public void onFrameAvailable(SurfaceTexture st) {
			synchronized (mFrameSyncObject) {
				// Logs the rate for each window longer than 3000 ms; for example, 95 frames over
				// 3100 ms gives 30.65 fps.
				if (stStartTime <= 0){
					stStartTime = System.currentTimeMillis();
				}else{
					long totalTime = System.currentTimeMillis() - stStartTime;
					if (totalTime > 3000){
						float fps = stTotalFrameAvailable * 1000.0f / totalTime;
						Log.i(TAG, String.format("Camera FPS: %.2f", fps));
						stTotalFrameAvailable = 0;
						stStartTime = System.currentTimeMillis();
					}
				}
				stTotalFrameAvailable ++;
				// A frame is still waiting to be drawn, so no further render request is made for
				// this one.
				if (mFrameAvailable) {
					Log.w(TAG, "mFrameAvailable already set, frame could be dropped");
					return;
				}
				mFrameAvailable = true;
				if (null != ofaListener){
					ofaListener.onFrameAvailable(st);
				}else{
					// Without a listener nothing would draw the frame, so the flag is cleared to
					// keep it from staying set.
					mFrameAvailable = false;
				}
			}
		}
	}
}
