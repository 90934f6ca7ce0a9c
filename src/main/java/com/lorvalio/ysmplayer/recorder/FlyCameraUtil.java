package com.lorvalio.ysmplayer.recorder;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * 摄像头工具: 查找前/后置摄像头, 选择最接近期望尺寸的预览分辨率
 */
public class FlyCameraUtil {
	private static final String TAG = "FlyCameraUtil";

	// facing: Camera.CameraInfo.CAMERA_FACING_BACK(0) / CAMERA_FACING_FRONT(1)
	public static boolean hasCamera(int facing) {
		return findCamera(facing) >= 0;
	}

	public static int findFrontFacingCamera() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static int findBackFacingCamera() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private static int findCamera(int facing) {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 打开摄像头读取参数后选择分辨率, 失败返回 null
	 */
	public static Point getBestFitResolution(int cameraId, int wantedWidth, int wantedHeight) {
		Camera camera = null;
		try {
			camera = Camera.open(cameraId);
			return getBestFitResolution(camera.getParameters(), wantedWidth, wantedHeight);
		} catch (Exception e) {
			Log.e(TAG, "getBestFitResolution: open camera " + cameraId + " failed: " + e.getMessage());
			return null;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}

	/**
	 * 完全相同的尺寸优先; 否则取不小于期望尺寸中面积最小的; 都比期望小时取最大的
	 */
	public static Point getBestFitResolution(Camera.Parameters params, int wantedWidth, int wantedHeight) {
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Camera.Size bigger = null;
		Camera.Size largest = null;
		for (Camera.Size size : sizes) {
			if (size.width == wantedWidth && size.height == wantedHeight) {
				return new Point(size.width, size.height);
			}
			if (size.width >= wantedWidth && size.height >= wantedHeight
					&& (bigger == null || size.width * size.height < bigger.width * bigger.height)) {
				bigger = size;
			}
			if (largest == null || size.width * size.height > largest.width * largest.height) {
				largest = size;
			}
		}
		Camera.Size best = bigger != null ? bigger : largest;
		return new Point(best.width, best.height);
	}
}
