package com.lorvalio.ysmplayer.recorder;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;
import com.lorvalio.ysmplayer.IFlySnapshotListener;

import java.util.List;

/**
 * 摄像头录像 (软编码): Camera 预览显示在 SurfaceView 上, 预览帧 (NV21) 旋转/裁剪成 I420 后交给数据接收者编码。
 * 子类 (硬编码) 重写 processCameraData 等方法。状态消息 senderId = 1: 3 出错 (-22 预览失败)
 */
public class FlyVideoRecorder implements IFlyVideoRecorderController, Camera.PreviewCallback {
	private static String TAG = FlyVideoRecorder.class.getName();

	protected Handler messageHandler = null;
	protected IFlyMediaDataReceiver dataReceiver = null;
	protected SurfaceView surfaceView = null;
	protected Camera camera = null;

	protected int wantedVideoWidth = 320;
	protected int wantedVideoHeight = 240;
	protected int cameraVideoWidth = 320;
	protected int cameraVideoHeight = 240;
	protected int cameraId = -1;
	protected int cameraMaxFps = 15000;
	protected int cameraRotation = 0;
	protected int cameraZoomMax = 0;
	protected boolean cropVideo = false;
	protected boolean wildScreenMode = false;
	protected boolean scaleToHalf = false;
	protected boolean doNotMirrorFrontCamera = false;
	protected int screenRotation = Surface.ROTATION_90;
	protected boolean useSimulatedScreenRotation = false;
	protected int simulatedScreenRotation = 0;

	// 转换用缓冲区 (I420 三个平面), mTargetYSize 为已分配的 Y 平面大小
	protected byte[] mY = null;
	protected byte[] mCb = null;
	protected byte[] mCr = null;
	protected int mTargetWidth = 0;
	protected int mTargetHeight = 0;
	protected int mTargetYSize = 0;

	protected int pixelFormat = ImageFormat.NV21;
	protected int CALLBACK_BUFFER_COUNT = 3;

	protected boolean previewRunning = false;
	protected boolean recorderRunning = false;
	protected boolean recorderPaused = false;

	private long firstFrameTime = -1;
	private long lastFrameIndex = -1;
	private boolean snapshotRequested = false;
	private IFlySnapshotListener snapshotListener = null;

	public FlyVideoRecorder(Handler handler, IFlyMediaDataReceiver receiver, SurfaceView view) {
		this.messageHandler = handler;
		this.dataReceiver = receiver;
		this.surfaceView = view;
	}

	@Override
	public boolean initVideoRecorder(int screenRotation) {
		this.screenRotation = screenRotation;
		return true;
	}

	@Override
	public void destroyVideoRecorder() {
		stopPreview();
	}

	@Override
	public void setCameraResolution(int width, int height, boolean crop, boolean wildMode) {
		wantedVideoWidth = width;
		wantedVideoHeight = height;
		cameraVideoWidth = width;
		cameraVideoHeight = height;
		cropVideo = crop;
		wildScreenMode = wildMode;
		updateTargetVideoSize();
	}

	@Override
	public void setCameraFps(int fps) {
		cameraMaxFps = fps * 1000;
	}

	@Override
	public void setBandwidth(int bandwidth) {
		// 软编码由数据接收者编码, 码率在接收者处设置
	}

	@Override
	public void setTestMode(int mode) {
	}

	@Override
	public void setWrongUVColor(boolean wrongColor) {
		// I420 输出不区分 UV 顺序
	}

	@Override
	public void setNotMirrorFrontCamera(boolean notMirror) {
		doNotMirrorFrontCamera = notMirror;
	}

	@Override
	public void setScaleOutputSizeToHalf(boolean half) {
		scaleToHalf = half;
	}

	@Override
	public void setScreenRotation(int angle) {
		screenRotation = angle;
		updateTargetVideoSize();
	}

	@Override
	public void setSimulatedScreenRotation(boolean use, int screenSide) {
		useSimulatedScreenRotation = use;
		simulatedScreenRotation = screenSide;
		updateTargetVideoSize();
	}

	@Override
	public int getCameraId() {
		return cameraId;
	}

	@Override
	public int getOutputFrameWidth() {
		return scaleToHalf ? mTargetWidth / 2 : mTargetWidth;
	}

	@Override
	public int getOutputFrameHeight() {
		return scaleToHalf ? mTargetHeight / 2 : mTargetHeight;
	}

	private int getDataScreenRotation() {
		return useSimulatedScreenRotation ? simulatedScreenRotation : screenRotation;
	}

	// 输出尺寸: 裁剪时为正方形, 竖屏时宽高互换
	protected void updateTargetVideoSize() {
		int width = cropVideo ? cameraVideoHeight : cameraVideoWidth;
		int height = cameraVideoHeight;
		int rotation = getDataScreenRotation();
		if (!wildScreenMode && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
			mTargetWidth = height;
			mTargetHeight = width;
		} else {
			mTargetWidth = width;
			mTargetHeight = height;
		}
	}

	@Override
	public boolean startPreview(int cameraId) {
		if (previewRunning) {
			return true;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			Log.e(TAG, "Open camera " + cameraId + " failed: " + e.getMessage());
			camera = null;
		}
		if (camera == null) {
			notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_START_PREVIEW);
			return false;
		}
		this.cameraId = cameraId;
		try {
			Camera.Parameters params = camera.getParameters();
			Point size = FlyCameraUtil.getBestFitResolution(params, wantedVideoWidth, wantedVideoHeight);
			if (size == null) {
				throw new IllegalStateException("no preview size");
			}
			cameraVideoWidth = size.x;
			cameraVideoHeight = size.y;
			params.setPreviewSize(cameraVideoWidth, cameraVideoHeight);
			params.setPreviewFormat(pixelFormat);
			int[] range = selectFpsRange(params.getSupportedPreviewFpsRange());
			if (range != null) {
				params.setPreviewFpsRange(range[0], range[1]);
			}
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			if (params.isZoomSupported()) {
				cameraZoomMax = params.getMaxZoom();
			}
			camera.setParameters(params);

			camera.setDisplayOrientation(getCameraDisplayOrientation(screenRotation, cameraId));
			cameraRotation = getCameraDisplayOrientation(getDataScreenRotation(), cameraId);
			if (surfaceView != null) {
				camera.setPreviewDisplay(surfaceView.getHolder());
			} else {
				camera.setPreviewTexture(new SurfaceTexture(10));
			}

			int frameSize = cameraVideoWidth * cameraVideoHeight * ImageFormat.getBitsPerPixel(pixelFormat) / 8;
			for (int i = 0; i < CALLBACK_BUFFER_COUNT; i++) {
				camera.addCallbackBuffer(new byte[frameSize]);
			}
			camera.setPreviewCallbackWithBuffer(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "startPreview failed: " + e.getMessage());
			camera.release();
			camera = null;
			notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_START_PREVIEW);
			return false;
		}
		updateTargetVideoSize();
		previewRunning = true;
		Log.i(TAG, "Preview " + cameraVideoWidth + "x" + cameraVideoHeight + ", rotation=" + cameraRotation
				+ ", output " + getOutputFrameWidth() + "x" + getOutputFrameHeight());
		return true;
	}

	// 包含 cameraMaxFps 的最窄范围, 没有时取最大帧率的范围
	private int[] selectFpsRange(List<int[]> ranges) {
		if (ranges == null) {
			return null;
		}
		int[] best = null;
		int[] highest = null;
		for (int[] range : ranges) {
			if (range.length < 2) {
				continue;
			}
			if (range[0] <= cameraMaxFps && range[1] >= cameraMaxFps
					&& (best == null || range[1] - range[0] < best[1] - best[0])) {
				best = range;
			}
			if (highest == null || range[1] > highest[1]) {
				highest = range;
			}
		}
		return best != null ? best : highest;
	}

	private int getCameraDisplayOrientation(int rotation, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	@Override
	public void stopPreview() {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewRunning = false;
		firstFrameTime = -1;
		lastFrameIndex = -1;
	}

	@Override
	public boolean startRecording() {
		if (!previewRunning) {
			Log.e(TAG, "Please start preview first!");
			return false;
		}
		firstFrameTime = -1;
		lastFrameIndex = -1;
		recorderPaused = false;
		recorderRunning = true;
		return true;
	}

	@Override
	public void stopRecording() {
		recorderRunning = false;
		firstFrameTime = -1;
		lastFrameIndex = -1;
	}

	@Override
	public void pause() {
		recorderPaused = true;
	}

	@Override
	public void resume(long timestamp) {
		recorderPaused = false;
	}

	@Override
	public void setCameraZoom(int zoom) {
		if (camera == null || zoom < 0 || zoom > cameraZoomMax) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		params.setZoom(zoom);
		camera.setParameters(params);
	}

	@Override
	public int getCameraMaxZoom() {
		return cameraZoomMax;
	}

	@Override
	public void setColorEffect(String effect) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		params.setColorEffect(effect == null ? Camera.Parameters.EFFECT_NONE : effect);
		camera.setParameters(params);
	}

	@Override
	public List<String> getSupportedColorEffects() {
		if (camera == null) {
			return null;
		}
		return camera.getParameters().getSupportedColorEffects();
	}

	@Override
	public void takeSnapshot() {
		snapshotRequested = true;
	}

	@Override
	public void setSnapshotListener(IFlySnapshotListener listener) {
		snapshotListener = listener;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (data == null) {
			return;
		}
		if (snapshotRequested && snapshotListener != null && pixelFormat == ImageFormat.NV21) {
			snapshotRequested = false;
			YuvImage image = new YuvImage(data.clone(), ImageFormat.NV21, cameraVideoWidth, cameraVideoHeight, null);
			snapshotListener.onImageArrived(image, cameraRotation,
					cropVideo ? cameraVideoWidth - cameraVideoHeight : 0, 0);
		}
		if (recorderRunning && !recorderPaused && canReceiverProcessData()) {
			long now = System.currentTimeMillis();
			if (firstFrameTime < 0) {
				onBeginProcessCameraData(now);
				firstFrameTime = now;
				lastFrameIndex = 0;
				processCameraData(data);
			} else {
				// 按目标帧率丢掉多余的帧
				long index = (now - firstFrameTime) * cameraMaxFps / 1000000;
				if (index != lastFrameIndex) {
					lastFrameIndex = index;
					processCameraData(data);
				}
			}
		}
		cam.addCallbackBuffer(data);
	}

	protected void onBeginProcessCameraData(long curTime) {
		Log.i(TAG, "First video frame: " + curTime);
	}

	protected boolean canReceiverProcessData() {
		return dataReceiver.canReceiveVideoData();
	}

	protected boolean swapUVPlane() {
		return false;
	}

	// NV21 转 I420 (旋转/裁剪/镜像), 交给数据接收者
	protected void processCameraData(byte[] data) {
		int width = cropVideo ? cameraVideoHeight : cameraVideoWidth;
		int ySize = width * cameraVideoHeight;
		if (mTargetYSize < ySize) {
			mY = new byte[ySize];
			mCb = new byte[ySize / 4];
			mCr = new byte[ySize / 4];
			mTargetYSize = ySize;
		}
		boolean front = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
		int outWidth, outHeight;
		if (cameraRotation == 90) {
			rotateNV21Degree90ToYuv420(data, mY, mCb, mCr, cameraVideoWidth, cameraVideoHeight, cropVideo, front);
			outWidth = cameraVideoHeight;
			outHeight = width;
		} else if (cameraRotation == 270) {
			rotateNV21Degree270ToYuv420(data, mY, mCb, mCr, cameraVideoWidth, cameraVideoHeight, cropVideo, front);
			outWidth = cameraVideoHeight;
			outHeight = width;
		} else {
			boolean reverse = (front && cameraRotation == 0) || (!front && cameraRotation == 180);
			cropNV21ToYuv420(data, mY, mCr, mCb, cameraVideoWidth, cameraVideoHeight, width, reverse, cameraRotation == 180);
			outWidth = width;
			outHeight = cameraVideoHeight;
		}
		if (scaleToHalf) {
			scalePlaneToHalf(mY, outWidth, outHeight);
			scalePlaneToHalf(mCb, outWidth / 2, outHeight / 2);
			scalePlaneToHalf(mCr, outWidth / 2, outHeight / 2);
			outWidth /= 2;
			outHeight /= 2;
		}
		dataReceiver.onRecvVideoData(mY, mCb, mCr, outWidth, outHeight);
	}

	protected void notifyStatusChange(int type, int value) {
		if (messageHandler != null) {
			FlyMediaStatusMessage status = new FlyMediaStatusMessage(FlyMediaStatusMessage.ID_VIDEO_RECORDER);
			status.setMessageType(type);
			status.setIntValue(value);
			Message msg = messageHandler.obtainMessage();
			msg.obj = status;
			messageHandler.sendMessage(msg);
		}
	}

	// 反序复制 (水平镜像一行)
	protected void reverseCopy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		for (int i = 0; i < length; i++) {
			dst[dstPos + i] = src[srcPos + length - 1 - i];
		}
	}

	protected void rotateNV21Degree90ToYuv420(byte[] src, byte[] dstY, byte[] dstU, byte[] dstV,
			int width, int height, boolean crop, boolean front) {
		rotateNV21(src, width, height, crop, true, front, dstY, dstU, dstV, null);
	}

	protected void rotateNV21Degree270ToYuv420(byte[] src, byte[] dstY, byte[] dstU, byte[] dstV,
			int width, int height, boolean crop, boolean front) {
		rotateNV21(src, width, height, crop, false, front, dstY, dstU, dstV, null);
	}

	protected void rotateNV21Degree90ToNV12(byte[] src, byte[] dst, int width, int height, boolean crop, boolean front) {
		rotateNV21(src, width, height, crop, true, front, dst, null, null, dst);
	}

	protected void rotateNV21Degree270ToNV12(byte[] src, byte[] dst, int width, int height, boolean crop, boolean front) {
		rotateNV21(src, width, height, crop, false, front, dst, null, null, dst);
	}

	/**
	 * 旋转 NV21 帧 (顺时针 90 度或 270 度), 裁剪时只取中间 height 列; 输出宽 = height, 高 = 列数。
	 * 色度写入 dstU/dstV (I420) 或交错写入 dstNV12 (UV, swapUVPlane() 时为 VU)
	 */
	private void rotateNV21(byte[] src, int width, int height, boolean crop, boolean clockwise, boolean mirror,
			byte[] dstY, byte[] dstU, byte[] dstV, byte[] dstNV12) {
		if (doNotMirrorFrontCamera) {
			mirror = false;
		}
		int columns = width;
		int offset = 0;
		if (crop && width > height) {
			columns = height;
			offset = ((width - height) / 2) & ~1;
		}
		int outWidth = height;
		for (int oy = 0; oy < columns; oy++) {
			int col = clockwise ? offset + oy : offset + columns - 1 - oy;
			for (int ox = 0; ox < outWidth; ox++) {
				int x = mirror ? outWidth - 1 - ox : ox;
				int row = clockwise ? height - 1 - x : x;
				dstY[oy * outWidth + ox] = src[row * width + col];
			}
		}
		int ySize = width * height;
		int outYSize = outWidth * columns;
		int cOutWidth = outWidth / 2;
		int cRows = height / 2;
		for (int oy = 0; oy < columns / 2; oy++) {
			int col = clockwise ? offset / 2 + oy : (offset + columns) / 2 - 1 - oy;
			for (int ox = 0; ox < cOutWidth; ox++) {
				int x = mirror ? cOutWidth - 1 - ox : ox;
				int row = clockwise ? cRows - 1 - x : x;
				int pos = ySize + row * width + col * 2;
				byte v = src[pos];
				byte u = src[pos + 1];
				if (dstNV12 != null) {
					int out = outYSize + (oy * cOutWidth + ox) * 2;
					dstNV12[out] = swapUVPlane() ? v : u;
					dstNV12[out + 1] = swapUVPlane() ? u : v;
				} else {
					dstU[oy * cOutWidth + ox] = u;
					dstV[oy * cOutWidth + ox] = v;
				}
			}
		}
	}

	/**
	 * 裁剪 NV21 帧的中间 dstWidth 列成 I420 (注意参数顺序: 先 V 后 U, 同 NV21 的交错顺序)
	 */
	protected void cropNV21ToYuv420(byte[] src, byte[] dstY, byte[] dstV, byte[] dstU,
			int srcWidth, int srcHeight, int dstWidth, boolean front, boolean degree180) {
		if (doNotMirrorFrontCamera) {
			front = false;
		}
		int offset = ((srcWidth - dstWidth) / 2) & ~1;
		for (int i = 0; i < srcHeight; i++) {
			int dstRow = degree180 ? srcHeight - 1 - i : i;
			if (front) {
				reverseCopy(src, i * srcWidth + offset, dstY, dstRow * dstWidth, dstWidth);
			} else {
				System.arraycopy(src, i * srcWidth + offset, dstY, dstRow * dstWidth, dstWidth);
			}
		}
		int ySize = srcWidth * srcHeight;
		int cWidth = dstWidth / 2;
		int cRows = srcHeight / 2;
		for (int i = 0; i < cRows; i++) {
			int dstRow = degree180 ? cRows - 1 - i : i;
			for (int j = 0; j < cWidth; j++) {
				int x = front ? cWidth - 1 - j : j;
				int pos = ySize + i * srcWidth + offset + x * 2;
				dstV[dstRow * cWidth + j] = src[pos];
				dstU[dstRow * cWidth + j] = src[pos + 1];
			}
		}
	}

	// NV12 缩小一半 (原地, 隔点取样)
	protected void scaleNV12ToHalf(byte[] yuv, int width, int height) {
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		scalePlaneToHalf(yuv, width, height);
		int srcUV = width * height;
		int dstUV = halfWidth * halfHeight;
		for (int row = 0; row < halfHeight / 2; row++) {
			for (int pair = 0; pair < halfWidth / 2; pair++) {
				int s = srcUV + (row * 2) * width + pair * 4;
				int d = dstUV + row * halfWidth + pair * 2;
				yuv[d] = yuv[s];
				yuv[d + 1] = yuv[s + 1];
			}
		}
	}

	private void scalePlaneToHalf(byte[] plane, int width, int height) {
		int halfWidth = width / 2;
		for (int row = 0; row < height / 2; row++) {
			for (int col = 0; col < halfWidth; col++) {
				plane[row * halfWidth + col] = plane[(row * 2) * width + col * 2];
			}
		}
	}
}
