// Stand-in for the modified GPUImage 1.x (jp.co.cyberagent.android.gpuimage.GPUImage) the ysmplayer recorder was
// written against; no registry serves that fork (the served 2.1.0 lacks setVideoDataReceiver, getFilter,
// setTargetImageSize and the old-package filter). No renderer: it keeps what it is given (view, filter, receiver,
// target size, camera) so the recorder runs through its calls; no frame is drawn or read back.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

public class GPUImage {
    private final Context context;
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter = new GPUImageFilter();
    private IVideoDataReceiver videoDataReceiver;
    private int targetWidth, targetHeight;
    private Camera camera;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        this.glSurfaceView = view;
    }

    public void setVideoDataReceiver(IVideoDataReceiver receiver) {
        this.videoDataReceiver = receiver;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setTargetImageSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
    }

    public void deleteImage() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }
}
