/*
 * Drives an Android camera through a GPUImage GL pipeline, applies a selectable lookup colour
 * filter, and hands filtered RGBA frames to an IFlyMediaDataReceiver at a throttled rate. Callers
 * must run initVideoRecorder first, then setCameraResolution, then startPreview. Sizing
 * dereferences the GPUImage instance, and the buffer pool is sized from the computed source size.
 * Three direct byte buffers circulate: the current filter fills them with read-back pixels and
 * reports them through onReadPixelData, and a background processing thread takes accepted frames
 * from a queue, delivers them to the receiver and gives them back to the filter. Filter changes
 * are queued and applied by that thread, with the new filter installed on the UI thread, and
 * timestamps are bucketed by a time unit derived from the camera frame rate so at most one frame
 * per unit is forwarded.
 */
package com.lorvalio.ysmplayer.recorder;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;
import com.lorvalio.ysmplayer.IFlySnapshotListener;
import com.lorvalio.ysmplayer.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.IVideoDataReceiver;
import jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.sample.utils.CameraHelper;

/**
 * Acts both as the GPUImage frame callback (IVideoDataReceiver) and as the recorder controller;
 * the fields below are shared by the caller's thread, the GPUImage callback and the processing
 * thread started by startPreview.
 */
public class GpuImageVideoRecorder implements IVideoDataReceiver, IFlyVideoRecorderController {
    public final static int CAMERA_BACK = 0;
    public final static int CAMERA_FRONT = 1;
    private static String TAG = GpuImageVideoRecorder.class.getName();

    protected boolean previewRunning = false;
    protected boolean recorderPaused = false;
    protected long pauseStartTime = 0;
    protected boolean recorderRunning = false;
    protected GPUImage mGPUImage;
    /**
     * Number of pixel buffers in circulation and also the capacity of mByteBufferPool, so a put
     * waits once that many are queued.
     */
    protected final int BYTE_BUFFER_SIZE = 3;
    protected GPUImageFilter mDefaultFilter;
    protected GPUImageFilter mFilter;
    protected GPUImageFilter mFilterToSwitch;
    protected Map<String, GPUImageFilter> mSupportedFilters = new HashMap<String, GPUImageFilter>();

    /**
     * Holds buffers that are idle (before offering or after take-back) and also frames accepted by
     * onReadPixelData that wait for the processing thread; which role applies depends on
     * canOfferBufferToFilter.
     */
    protected LinkedBlockingQueue<ByteBuffer> mByteBufferPool = new LinkedBlockingQueue<ByteBuffer>(BYTE_BUFFER_SIZE);
    /**
     * When true, buffers belong to the filter: returned buffers go to mFilter and the processing
     * thread polls the pool. When false, returned buffers go to the pool and polling yields null.
     */
    protected boolean canOfferBufferToFilter = false;

    protected int wantedVideoWidth = 480;
    protected int wantedVideoHeight = 480;
    protected int cameraVideoWidth = 0;
    protected int cameraVideoHeight = 0;
    protected int mSourceWidth = wantedVideoWidth;
    protected int mSourceHeight = wantedVideoHeight;
    protected int mTargetWidth = wantedVideoWidth;
    protected int mTargetHeight = wantedVideoHeight;
    protected boolean wildScreenMode = false;

    protected CameraHelper mCameraHelper;
    protected CameraLoader mCamera;
    protected int cameraId = -1;
    /**
     * Frame rate in thousandths of a frame per second, the unit Camera preview fps ranges use, so
     * 15000 means 15 fps.
     */
    protected int cameraMaxFps = 15000;
    protected int cameraZoomMax = 0;
    protected int cameraCurrentZoom = 0;

    protected long firstFrameTime = -1;
    /**
     * Index of the last forwarded time unit counted from firstFrameTime; -1 means none yet.
     */
    protected int lastFrameInTU = -1;
    /**
     * One time unit, computed with integer division before widening: 1000000 / (15000 + 1000) =
     * 62, so with millisecond timestamps there are roughly 16 slots per second.
     */
    protected float timebase = 1000000 / (cameraMaxFps + 1000);
    protected IFlyMediaDataReceiver dataReceiver = null;
    protected Handler messageHandler = null;
    private SurfaceView mSurfaceview = null;
    private Activity mActivity = null;
    protected int screenRotation = Surface.ROTATION_90;
    /**
     * Camera rotation derived from the simulated screen rotation; it is sent with each delivered
     * frame only while simulation is on.
     */
    protected int simulatedCameraRotation = 0;
    protected int simulatedScreenRotation = 0;
    protected boolean useSimulatedScreenRotation = false;
    protected boolean cropVideo = false;
    protected long totalFrameCount = 0;
    protected boolean mirrorImage = false;

    public GpuImageVideoRecorder(Handler handler, Activity activity, IFlyMediaDataReceiver receiver, SurfaceView surfaceView) {
        messageHandler = handler;
        dataReceiver = receiver;
        mSurfaceview = surfaceView;
        mActivity = activity;
        setupFilters();
    }

    /**
     * Registers eight lookup filters under the names that getSupportedColorEffects reports; each
     * one is built from a lookup image in the drawable resources.
     */
    private void setupFilters() {
        mSupportedFilters.put("lookup_amatorka", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_amatorka));
        mSupportedFilters.put("lookup_2475", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_2475));
        mSupportedFilters.put("lookup_2476", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_2476));
        mSupportedFilters.put("lookup_2478", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_2478));
        mSupportedFilters.put("lookup_2479", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_2479));
        mSupportedFilters.put("lookup_2480", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_2480));
        mSupportedFilters.put("lookup_2481", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_2481));
        mSupportedFilters.put("lookup_2482", GPUImageFilterTools.createLookupFilter(mActivity, R.drawable.lookup_2482));
    }

    @Override
    public boolean initVideoRecorder(int orientation) {
        setScreenRotation(orientation);
        // The view must be a GLSurfaceView or the cast throws ClassCastException; registering this
        // object makes GPUImage deliver read-back pixels to onReadPixelData.
        mGPUImage = new GPUImage(mActivity);
        mGPUImage.setGLSurfaceView((GLSurfaceView) mSurfaceview);
        mGPUImage.setVideoDataReceiver(this);
        // The filter GPUImage starts with becomes the fallback that setColorEffect uses when it
        // receives null.
        mDefaultFilter = mFilter = mGPUImage.getFilter();
        mFilterToSwitch = null;
        mCameraHelper = new CameraHelper(mActivity);
        mCamera = new CameraLoader();
        return true;
    }

    @Override
    public void destroyVideoRecorder() {

    }

    @Override
    public void setBandwidth(int bandwidth) {

    }

    public boolean isRunning() {
        return previewRunning;
    }

    /**
     * Wraps type and value in a status message and posts it, so it is handled on the handler's
     * thread; without a handler nothing is sent.
     */
    protected void notifyStatusChange(int type, int value) {
        if (null != messageHandler) {
            FlyMediaStatusMessage status = new FlyMediaStatusMessage(1);
            status.setMessageType(type);
            status.setIntValue(value);
            Message msg = messageHandler.obtainMessage();
            msg.obj = status;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void setSnapshotListener(IFlySnapshotListener listener) {

    }

    @Override
    public void takeSnapshot() {
        Log.e(TAG, "Not implemented!");
    }

    @Override
    public void setScreenRotation(int rotation) {
        screenRotation = rotation;
    }

    @Override
    public void setSimulatedScreenRotation(boolean enabled, int screenRotation) {
        useSimulatedScreenRotation = enabled;
        simulatedScreenRotation = screenRotation;
        // The simulated camera rotation is recomputed here only while a camera is open; otherwise
        // setUpCamera computes it on the next start.
        if (useSimulatedScreenRotation && previewRunning) {
            if (cameraId >= 0) {
                simulatedCameraRotation = mCameraHelper.getCameraDisplayOrientationValue(simulatedScreenRotation);
                Log.i(TAG, "Simulated CameraRotation: " + simulatedCameraRotation + " ScreenRotation:" + simulatedScreenRotation);
            }
        }
        // Dereferences mGPUImage, so this setter must follow initVideoRecorder.
        updateTargetVideoSize();
    }

    @Override
    public void setCameraFps(int fps) {
        // Any rate up to 15 becomes 15 fps. For example, setCameraFps(30) gives cameraMaxFps 30000
        // and timebase 1000000 / 31000 = 32, so frames closer than about 32 ms share a unit.
        if (fps <= 15) {
            cameraMaxFps = 15000;
        } else {
            cameraMaxFps = fps * 1000;
        }
        timebase = 1000000 / (cameraMaxFps + 1000);
    }

    @Override
    public void setWrongUVColor(boolean bWrongUV) {
    }

    @Override
    public void setTestMode(int mode) {

    }

    @Override
    public void setCameraResolution(int width, int height, boolean crop, boolean wildMode) {
        // Crop mode means only output neat video size, ie, width == height
        cropVideo = crop;
        wildScreenMode = wildMode;
        wantedVideoWidth = width;
        wantedVideoHeight = height;
        // Provisional values; startPreview replaces them with the supported size nearest the
        // wanted one.
        cameraVideoWidth = wantedVideoWidth;
        cameraVideoHeight = wantedVideoHeight;
        updateTargetVideoSize();
        // Runs after updateTargetVideoSize because each buffer is sized from mSourceWidth and
        // mSourceHeight; it does nothing while preview is running.
        allocByteBufferPool();
    }

    /**
     * Derives the output (target) size and the GPUImage read-back (source) size from the camera
     * size. For a 640x480 camera, crop gives 480x480. Without crop, ROTATION_0 makes both sizes
     * 480x640 with no mirroring, and ROTATION_90 keeps both at 640x480 with mirroring.
     */
    protected void updateTargetVideoSize() {
        int cw = cameraVideoWidth;
        int ch = cameraVideoHeight;
        // we always send neat video
        if (cropVideo) {
            if (cw > ch) {
                cw = ch;
            } else {
                ch = cw;
            }
        }
        // Target size and mirroring follow the simulated rotation when it is enabled, but the
        // source size below uses the real screenRotation. So with real ROTATION_0 and simulated
        // ROTATION_90, a 640x480 camera yields target 640x480 and source 480x640.
        int screenRotation_ = screenRotation;
        if (useSimulatedScreenRotation) {
            screenRotation_ = simulatedScreenRotation;
        }
        if (wildScreenMode) {
            mTargetWidth = cw;
            mTargetHeight = ch;
            mirrorImage = true;
        } else if (screenRotation_ == Surface.ROTATION_0 || screenRotation_ == Surface.ROTATION_180) {
            mTargetWidth = ch;
            mTargetHeight = cw;
            mirrorImage = false;
        } else {
            mTargetWidth = cw;
            mTargetHeight = ch;
            mirrorImage = true;
        }
        if (wildScreenMode) {
            mSourceWidth = mTargetWidth;
            mSourceHeight = mTargetHeight;
        } else if (screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180) {
            mSourceWidth = ch;
            mSourceHeight = cw;
        } else {
            mSourceWidth = cw;
            mSourceHeight = ch;
        }
        // GPUImage reads pixels back at the source size, which is also the size each pool buffer
        // was allocated for.
        mGPUImage.setTargetImageSize(mSourceWidth, mSourceHeight);
    }

    @Override
    public boolean canReceiveData() {
        if (null != dataReceiver) {
            return dataReceiver.canReceiveData();
        }
        return false;
    }

    @Override
    public int getCameraMaxZoom() {
        return cameraZoomMax;
    }

    @Override
    public void setCameraZoom(int percent) {
        Log.e(TAG, "setCameraZoom not implemented!");
    }

    @Override
    public void setScaleOutputSizeToHalf(boolean outputVideoSmall) {
        Log.e(TAG, "Not implemented!");
    }

    @Override
    public List<String> getSupportedColorEffects() {
        // Returns a fresh list in HashMap order, so callers can change it without touching the
        // filter table.
        return new ArrayList<String>(mSupportedFilters.keySet());
    }

    @Override
    public void setColorEffect(String effect) {
        // Null selects the default filter; an unknown name is only logged and leaves the current
        // filter in place.
        GPUImageFilter filter;
        if (effect == null) {
            filter = mDefaultFilter;
        } else {
            filter = mSupportedFilters.get(effect);
        }
        if (null != filter) {
            Log.i(TAG, "Set color effect: " + effect);
            switchFilterTo(filter);
        } else {
            Log.e(TAG, "Color effect not found: " + effect);
        }
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public int getOutputFrameWidth() {
        return mTargetWidth;
    }

    @Override
    public int getOutputFrameHeight() {
        return mTargetHeight;
    }

    @Override
    public void setNotMirrorFrontCamera(boolean bNotMirror) {
        Log.e(TAG, "Not implemented!");
    }

    /**
     * Replaces the pool with BYTE_BUFFER_SIZE direct buffers in native byte order, each four bytes
     * per pixel at the source size, for example 480x480x4 = 921600 bytes.
     */
    private void allocByteBufferPool() {
        if (previewRunning) return;
        mByteBufferPool.clear();
        Log.w(TAG, "allocByteBufferPool size=" + mSourceWidth + "x" + mSourceHeight);
        for (int i = 0; i < BYTE_BUFFER_SIZE; ++i) {
            ByteBuffer bb = ByteBuffer.allocateDirect(mSourceWidth * mSourceHeight * 4);
            bb.order(ByteOrder.nativeOrder());
            try {
                mByteBufferPool.put(bb);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands every pool buffer to the current filter before the loop starts, so the pool stays
     * empty until the first frame is accepted.
     */
    private void startProcessingThread() {
        offerImageBuffersToCurrentFilter();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("TAG", "Processing thread started!");
                // Loops until stopPreview clears previewRunning; pending filter switches are
                // applied here, so buffer take-back happens on the same thread that consumes
                // frames.
                while (previewRunning) {
                    if (mFilterToSwitch != null) {
                        doSwitchFilter();
                    }
                    processByteBuffer(getImageBufferFromPool());
                }
                // Once the loop ends, buffers are pulled back from the filter into the pool, where
                // allocByteBufferPool and the next start expect them.
                takebackAllImageByteBuffersFromCurrentFilter();
                Log.i("TAG", "Processing thread stopped!");
            }
        }).start();
    }

    // Note: called from processing thread
    protected ByteBuffer getImageBufferFromPool() {
        try {
            // While buffers are moving between filters this returns null at once, and
            // processByteBuffer ignores null.
            if (canOfferBufferToFilter) {
                // Block here to wait available buffers...
                return mByteBufferPool.poll(20, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a consumed or rejected buffer back to wherever buffers currently live: the filter when
     * offering is enabled, otherwise the pool. With no current filter the buffer goes to neither.
     */
    protected void returnImageBuffer(ByteBuffer buffer) {
        if (null != mFilter) {
            if (canOfferBufferToFilter) {
                mFilter.offerImageByteBuffer(buffer);
            } else {
                try {
                    mByteBufferPool.put(buffer);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void offerImageBuffersToCurrentFilter() {
        if (null == mFilter) return;
        // Fewer than BYTE_BUFFER_SIZE here means some buffers are held elsewhere; only a warning
        // is logged, and whatever is present is handed over.
        if (mByteBufferPool.size() < BYTE_BUFFER_SIZE) {
            Log.w(TAG, "Buffer pool corrupted: size=" + mByteBufferPool.size());
        }
        ByteBuffer bb = mByteBufferPool.poll();
        while (bb != null) {
            mFilter.offerImageByteBuffer(bb);
            bb = mByteBufferPool.poll();
        }
        // Set last, so the processing thread does not poll the pool while buffers are still being
        // drained into the filter.
        canOfferBufferToFilter = true;
    }

    protected void takebackAllImageByteBuffersFromCurrentFilter() {
        if (null == mFilter) return;
        // Cleared first, so any buffer returned during take-back lands in the pool rather than in
        // the filter being retired.
        canOfferBufferToFilter = false;
        ByteBuffer bb = mFilter.takeImageByteBuffer();
        while (bb != null) {
            try {
                mByteBufferPool.put(bb);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bb = mFilter.takeImageByteBuffer();
        }
        Log.i(TAG, "After takeback buffers: size=" + mByteBufferPool.size());
    }

    protected void processByteBuffer(ByteBuffer buffer) {
        if (null != buffer) {
            int cameraRotation = 0;
            // Without simulated rotation the receiver gets rotation 0; the sizes passed are the
            // source size the buffer was read back at.
            if (useSimulatedScreenRotation) {
                cameraRotation = simulatedCameraRotation;
            }
            dataReceiver.onRecvVideoDataRGBA(buffer.array(), mSourceWidth, mSourceHeight, mirrorImage, cameraRotation);
            // The buffer is returned right after delivery, so it can be refilled as soon as
            // onRecvVideoDataRGBA returns.
            returnImageBuffer(buffer);
        }
    }

    @Override
    public void stopPreview() {
        // Clearing previewRunning ends the processing loop; resetting firstFrameTime and
        // lastFrameInTU makes the next session pick a new time origin.
        if (!previewRunning) return;
        mCamera.onPause();
        previewRunning = false;
        recorderPaused = false;
        firstFrameTime = -1;
        lastFrameInTU = -1;
    }

    @Override
    public boolean startPreview(int cameraId) {
        if (previewRunning) return true;
        if (null != mFilter) {
            // Drops the image GPUImage holds before the camera is reopened.
            mGPUImage.deleteImage();
        }
        // A null or zero-sized answer aborts before the camera is opened and leaves previewRunning
        // false.
        Point sz = FlyCameraUtil.getBestFitResolution(cameraId, wantedVideoWidth, wantedVideoHeight);
        if (sz == null || sz.x == 0 || sz.y == 0) {
            Log.e(TAG, "Get best fit resolution failed for camera: " + cameraId);
            return false;
        }
        cameraVideoWidth = sz.x;
        cameraVideoHeight = sz.y;
        updateTargetVideoSize();
        this.cameraId = cameraId;

        try {
            mCamera.onResume(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Set before the thread starts because the thread's loop condition reads it.
        previewRunning = true;
        startProcessingThread();
        return true;
    }

    @Override
    public boolean startRecording() {
        // Only sets a flag; frames reach the receiver through onReadPixelData whenever the
        // receiver reports it can take data.
        if (!previewRunning) {
            Log.e(TAG, "Please start preview first!");
            return false;
        }
        recorderRunning = true;
        return true;
    }

    @Override
    public void pause() {
        if (recorderPaused) return;
        recorderPaused = true;
        // Only the start time of the pause is kept; while paused, onReadPixelData hands every
        // buffer straight back.
        pauseStartTime = System.currentTimeMillis();
    }

    @Override
    public void resume(long pauseTime) {
        if (!recorderPaused) return;
        recorderPaused = false;
    }

    @Override
    public void stopRecording() {
        // Resetting the time origin means the next accepted frame waits again for the receiver's
        // video start time.
        firstFrameTime = -1;
        lastFrameInTU = -1;
        recorderRunning = false;
    }

    public void switchCamera() {
        // Opens the next camera in sequence; see CameraLoader.switchCamera.
        cameraId = mCamera.switchCamera();
    }

    /**
     * Runs on the processing thread. Buffers are taken back from the old filter, then the UI
     * thread installs the new filter in GPUImage and offers the buffers to it; until that runs,
     * polling yields null.
     */
    private void doSwitchFilter() {
        if (null != mFilterToSwitch) {
            if (mFilter != mFilterToSwitch) {
                takebackAllImageByteBuffersFromCurrentFilter();
                mFilter = mFilterToSwitch;
                mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mGPUImage.setFilter(mFilter);
                                offerImageBuffersToCurrentFilter();
                            }
                        }
                );
            }
            // Cleared even when the requested filter is already current, so a stale request is
            // dropped.
            mFilterToSwitch = null;
        }
    }

    /**
     * Only records the request; the processing loop applies it, so a switch takes effect only
     * while preview is running.
     */
    public void switchFilterTo(final GPUImageFilter filter) {
        if (null != filter && mFilter != filter) {
            mFilterToSwitch = filter;
        }
    }

    /**
     * Called by GPUImage with a filled buffer. Accepted frames are queued in mByteBufferPool for
     * the processing thread, and every other path hands the buffer back so none of the buffers is
     * lost.
     */
    @Override
    public void onReadPixelData(ByteBuffer buffer, int w, int h, long tsglobal) {
        if (recorderPaused) {
            returnImageBuffer(buffer);
        } else if (null != dataReceiver && dataReceiver.canReceiveData()) {
            // A negative timestamp is replaced by wall-clock milliseconds.
            if (tsglobal < 0) {
                tsglobal = System.currentTimeMillis();
            }
            // Figure out suitable ts base
            if (firstFrameTime < 0) {
                // The first frame is kept only once the receiver reports a positive video start
                // time; that frame is forwarded and its timestamp becomes time zero.
                if (dataReceiver.getVideoStartTime() <= 0) {
                    // premature, data receiver not ready yet
                    returnImageBuffer(buffer);
                    return;
                }
                // dataReceiver is ready to accept video+audio, now let's start firstFrameTime
                firstFrameTime = tsglobal;
            } else {
                // Drop frames falling into the same time unit as the previous one
                int frameIndex = (int) ((tsglobal - firstFrameTime) / timebase);
                // Example: with timebase 62 and firstFrameTime 1000, frames at 1130 and 1170 both
                // give index 2, so the second is dropped, while a frame at 1190 gives index 3 and
                // is kept. A timestamp before the origin gives a negative index and is dropped.
                if (frameIndex == lastFrameInTU || frameIndex < 0) {
                    returnImageBuffer(buffer);
                    return;
                }
                lastFrameInTU = frameIndex;
            }
            try {
                // The pool doubles as the ready queue here; if the put is interrupted, the buffer
                // goes back through returnImageBuffer instead.
                mByteBufferPool.put(buffer);
            } catch (InterruptedException e) {
                returnImageBuffer(buffer);
                e.printStackTrace();
            }
        } else {
            returnImageBuffer(buffer);
        }
    }

    @Override
    public void onReadYuvData(byte[] data, int length, int rotation) {
        Log.e(TAG, "onReadYuvData not implemented!");
    }

    /**
     * Opens, configures and releases the android.hardware.Camera instance, and remembers the last
     * camera id used.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public void onResume(int cid) {
            // A negative id keeps the previously used camera.
            if (cid >= 0) {
                mCurrentCameraId = cid;
            }
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public int switchCamera() {
            releaseCamera();
            // Cycles through camera ids, so with two cameras id 1 wraps to 0; the video sizes are
            // not recomputed for the new camera.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
            return mCurrentCameraId;
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            Camera.Parameters parameters = mCameraInstance.getParameters();
            // A size is picked from the opened camera's parameters only when none has been chosen
            // yet.
            if (cameraVideoWidth == 0 || cameraVideoHeight == 0) {
                Point sz = FlyCameraUtil.getBestFitResolution(parameters, wantedVideoWidth, wantedVideoHeight);
                if (sz == null || sz.x == 0 || sz.y == 0) {
                    Log.e(TAG, "setUpCamera failed when get best fit resolution!");
                    return;
                }
                cameraVideoWidth = sz.x;
                cameraVideoHeight = sz.y;
                updateTargetVideoSize();
            }
            parameters.setPreviewSize(cameraVideoWidth, cameraVideoHeight);
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCameraInstance.setParameters(parameters);

            // Prefer the tightest range around cameraMaxFps, else fall back to the range with the highest max
            int fpsMin = 0, fpsMax = 0;
            int fpsLargestRangeMin = 0;
            int fpsLargestRangeMax = Integer.MAX_VALUE;
            List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
            for (int[] fps : fpsList) {
                if (fps.length > 1) {
                    // Example with cameraMaxFps 15000 and ranges [7500,30000], [15000,15000],
                    // [30000,30000]: the first range qualifies, [15000,15000] then narrows it, and
                    // [30000,30000] fails because its minimum exceeds 15000, giving 15000-15000.
                    // The fallback pair tracks the first range with the largest maximum, here
                    // 7500-30000.
                    if (fps[1] <= fpsLargestRangeMax && fps[1] >= cameraMaxFps && fps[0] >= fpsLargestRangeMin && fps[0] <= cameraMaxFps) {
                        fpsLargestRangeMax = fps[1];
                        fpsLargestRangeMin = fps[0];
                    }
                    if (fps[1] > fpsMax) {
                        fpsMax = fps[1];
                        fpsMin = fps[0];
                    }
                }
                Log.i("Supported FPS range: ", Arrays.toString(fps));
            }
            // Each bound falls back separately; with no matching range, both bounds come from the
            // range with the highest maximum.
            if (fpsLargestRangeMax == Integer.MAX_VALUE) {
                fpsLargestRangeMax = fpsMax;
            }
            if (fpsLargestRangeMin == 0) {
                fpsLargestRangeMin = fpsMin;
            }
            parameters.setPreviewFpsRange(fpsLargestRangeMin, fpsLargestRangeMax);
            Log.i(TAG, "Selected FPS range: " + fpsLargestRangeMin + "-" + fpsLargestRangeMax);

            // The camera image is oriented in GPUImage using the real screen rotation; the
            // simulated rotation only affects the value sent with each frame.
            int orientation = mCameraHelper.getCameraDisplayOrientation(mActivity, mCurrentCameraId, screenRotation);
            Log.i(TAG, "CameraRotation: " + orientation + " ScreenRotation:" + screenRotation);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // The horizontal flip is decided by the id being equal to CAMERA_FRONT (1).
            boolean flipHorizontal = (mCurrentCameraId == CAMERA_FRONT);
            boolean flipVertical = false;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, flipVertical);
            if (useSimulatedScreenRotation) {
                simulatedCameraRotation = mCameraHelper.getCameraDisplayOrientationValue(simulatedScreenRotation);
                Log.i(TAG, "Simulated CameraRotation: " + simulatedCameraRotation + " ScreenRotation:" + simulatedScreenRotation);
            }
        }

        /**
         * Returns null when openCamera throws.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                // Camera is not available (in use or does not exist)
                e.printStackTrace();
            }
            return c; // returns null if camera is unavailable
        }

        private void releaseCamera() {
            // Detaches the preview callback before the camera is released and the reference
            // cleared.
            mCameraInstance.setPreviewCallback(null);
            mCameraInstance.release();
            mCameraInstance = null;
        }
    }
}
