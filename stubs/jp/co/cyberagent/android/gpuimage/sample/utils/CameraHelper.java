// Stand-in for the GPUImage sample-app camera helper (jp.co.cyberagent.android.gpuimage.sample.utils.CameraHelper),
// modified in the fork the ysmplayer recorder uses; no registry serves it. Done with android.hardware.Camera.
package jp.co.cyberagent.android.gpuimage.sample.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraHelper {
    private int lastCameraId;

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        lastCameraId = id;
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /** rotation the preview needs for the given camera when the screen is at screenRotation (Surface.ROTATION_*) */
    public int getCameraDisplayOrientation(Activity activity, int cameraId, int screenRotation) {
        lastCameraId = cameraId;
        return getCameraDisplayOrientationValue(screenRotation);
    }

    /** same, for the camera last opened or asked about */
    public int getCameraDisplayOrientationValue(int screenRotation) {
        int degrees;
        switch (screenRotation) {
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
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(lastCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
