package com.calsavex.funmily.util;

import android.app.Activity;

import com.calsavex.children.utils.ScreenOrientation;

/**
 * 老师录制课件的摄像头预览，录制尺寸按720P选
 */
public class CameraPreviewVideo extends CameraPreview2 {

    public CameraPreviewVideo(Activity activity, ScreenOrientation screenOrientation) {
        super(activity, screenOrientation);
    }

    @Override
    protected int getTargetHeight() {
        return 720;
    }
}
