package com.calsavex.funmily.util;

import android.hardware.Camera;

import com.calsavex.children.utils.ScreenOrientation;

/**
 * 摄像头预览，录制时 RecordUtil/RecordVideoUtil 从这里取摄像头和录制尺寸
 */
public interface CameraPreviewInterface {

    Camera getCamera();

    int getCameraId();

    ScreenOrientation getScreenOrientation();

    /**
     * 录制的视频尺寸
     */
    Camera.Size getRecordSize();
}
