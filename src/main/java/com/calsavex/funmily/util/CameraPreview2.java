package com.calsavex.funmily.util;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calsavex.children.utils.ScreenOrientation;

import java.util.List;

/**
 * 练习时录制孩子的摄像头预览(默认前置摄像头)，录制尺寸按480P选
 */
public class CameraPreview2 extends SurfaceView implements SurfaceHolder.Callback, CameraPreviewInterface {

    private static final String TAG = "CameraPreview";

    private Activity mActivity;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private int mCameraId;
    private ScreenOrientation mScreenOrientation;
    private Camera.Size mRecordSize;

    private boolean isSurfaceCreated = false;
    private boolean isStarted = false;
    /**
     * 已请求预览，surface创建后开始
     */
    private boolean wantPreview = false;

    public CameraPreview2(Activity activity, ScreenOrientation screenOrientation) {
        super(activity);
        mActivity = activity;
        mScreenOrientation = screenOrientation;
        mCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * 录制视频的目标高度
     */
    protected int getTargetHeight() {
        return 480;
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
        return 0;
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (Exception e) {
            Log.e(TAG, "openCamera: " + e.toString());
            mCamera = null;
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
            if (sizes == null || sizes.isEmpty()) {
                sizes = parameters.getSupportedPreviewSizes();
            }
            mRecordSize = chooseSize(sizes);
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            if (mRecordSize != null && previewSizes != null && previewSizes.contains(mRecordSize)) {
                parameters.setPreviewSize(mRecordSize.width, mRecordSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(getDisplayOrientation());
        } catch (Exception e) {
            Log.e(TAG, "openCamera: set parameters " + e.toString());
        }
        if (mRecordSize == null) {
            mRecordSize = mCamera.new Size(getTargetHeight() * 16 / 9, getTargetHeight());
        }
    }

    /**
     * 选高度最接近目标高度的尺寸，同高度时选接近16:9的
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            int diff = Math.abs(size.height - getTargetHeight());
            int bestDiff = Math.abs(best.height - getTargetHeight());
            if (diff < bestDiff || (diff == bestDiff
                    && Math.abs(size.width * 9 - size.height * 16) < Math.abs(best.width * 9 - best.height * 16))) {
                best = size;
            }
        }
        return best;
    }

    /**
     * 按屏幕方向计算预览的旋转角度
     */
    private int getDisplayOrientation() {
        int degrees = 0;
        if (mActivity != null && mActivity.getWindowManager() != null) {
            switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;// 前置摄像头镜像
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public void startPreview() {
        wantPreview = true;
        if (isStarted) {
            return;
        }
        openCamera();
        if (mCamera == null || !isSurfaceCreated) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            isStarted = true;
        } catch (Exception e) {
            Log.e(TAG, "startPreview: " + e.toString());
        }
    }

    public void stopPreview() {
        wantPreview = false;
        if (mCamera != null && isStarted) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, "stopPreview: " + e.toString());
            }
        }
        isStarted = false;
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        isStarted = false;
    }

    /**
     * 前后摄像头切换
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        boolean started = isStarted || wantPreview;
        stopPreview();
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        mCameraId = findCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (started) {
            startPreview();
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        return mScreenOrientation;
    }

    @Override
    public Camera.Size getRecordSize() {
        return mRecordSize;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreated = true;
        if (wantPreview && !isStarted) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceCreated = false;
        if (mCamera != null && isStarted) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, "surfaceDestroyed: " + e.toString());
            }
        }
        isStarted = false;
    }
}
