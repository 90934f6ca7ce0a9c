/*
 * Probes a device's camera and AVC video encoding support and grades the outcome in one shared
 * severity value: 0 when nothing was flagged, 1 for warnings and 2 for errors. startTest runs the
 * stages in a fixed order. First it reads static parameters of the front and back cameras, then
 * the codec list and AVC encoder capabilities. Next, only when a SurfaceView was set, it runs a
 * short live preview per camera that records preview frame sizes. Last, it encodes a synthetic
 * test image to MP4 files in two color formats. Findings collect in videoInfo, while mCamera and
 * surfaceCreated are shared between the test methods and the SurfaceHolder and preview callbacks;
 * setSurfaceView and setVideoOutputPath must be called before startTest to take effect.
 */
package com.lorvalio.ysmplayer.test;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.recorder.AvcEncoder;
import com.lorvalio.ysmplayer.recorder.FlyCameraUtil;
import com.lorvalio.ysmplayer.utils.SimpleLogUtil;
import com.lorvalio.ysmplayer.utils.YuvTools;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own SurfaceHolder callback, which drives the surfaceCreated flag, and as the
 * camera preview callback, which fills frameSizeList.
 */
public class VideoEncodingTest implements SurfaceHolder.Callback, PreviewCallback {

    /**
     * Accumulates every result of the run; callers read it through getVideoInfo after startTest
     * returns.
     */
    private VideoInfo videoInfo = new VideoInfo();

    private SimpleLogUtil logger = new SimpleLogUtil("VideoTest");

    /**
     * Uses the camera API's frames-per-second times 1000 unit, so 30000 means 30 fps; the encoder
     * methods divide it by 1000 to get a frame rate of 30.
     */
    private int cameraMaxFps = 30*1000;
    /**
     * Requested preview size only; getBestFitResolution may choose a different supported size.
     */
    private int wantedVideoWidth = 640;
    private int wantedVideoHeight = 480;

    private Camera mCamera = null;
    private SurfaceView mSurfaceview = null;
    private SurfaceHolder mSurfaceHolder = null;

    private List<Integer> frameSizeList = null;
    private boolean surfaceCreated = false;

    /**
     * Size of the synthetic encoded frames: 480x480 gives a Y plane of 230400 bytes and U and V
     * planes of 57600 bytes each.
     */
    private int encodingVideoWidth = 480;
    private int encodingVideoHeight = 480;

    /**
     * Highest level reached so far. Nothing in the class lowers it back to 0, so a second
     * startTest on the same instance starts from the previous result.
     */
    private int severity = 0;
    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * initCamera fails unless the camera lists this preview format among its supported ones.
     */
    protected int pixelFormat = ImageFormat.NV21;

    private String videoOutputPath = null;

    public SimpleLogUtil getLogger() {
        return logger;
    }

    public int getSeverity() {
        return severity;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Registering this object as holder callback is what later sets surfaceCreated; without a
     * view, startTest skips the preview stage entirely.
     */
    public void setSurfaceView(SurfaceView surfaceview) {
        mSurfaceview = surfaceview;
        if (null != mSurfaceview) {
            mSurfaceHolder = mSurfaceview.getHolder();
            mSurfaceHolder.addCallback(this);
        }
    }

    public void setVideoOutputPath(String videoOutputPath) {
        this.videoOutputPath = videoOutputPath;
    }

    /**
     * Blocks the calling thread for several seconds: each preview test can wait up to 3 s for the
     * surface and then previews for 3 s, and each encoding run sleeps 24 times 50 ms.
     */
    public int startTest() {

        getStaticVideoInfo(Camera.CameraInfo.CAMERA_FACING_FRONT);

        getStaticVideoInfo(Camera.CameraInfo.CAMERA_FACING_BACK);

        getVideoCodecInfo();

        if (null != mSurfaceview) {
            // The surface may already be valid before the callback was added, in which case
            // surfaceCreated would not be reported again, so its state is checked directly here.
            if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
                surfaceCreated = true;
            }
            testRecording(Camera.CameraInfo.CAMERA_FACING_FRONT);

            testRecording(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getDefaultColorFormat returns 0 when the encoder cannot be set up, and nextColFmt
            // then stays semi-planar. Only the first call below passes specialFmt false, so only
            // its failures raise severity; the others merely log.
            int defColFmt = getDefaultColorFormat();
            int nextColFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

            // Makes the second round use a different format: if the default is semi-planar the
            // alternative becomes planar; any other default, including 0, keeps semi-planar.
            if (defColFmt == nextColFmt) {
                nextColFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            }

            // use default format: testcase 1
            testAvcEncoding(defColFmt, 0, false);

            // use default format: testcase 2
            testAvcEncoding(defColFmt, 1, true);

            // use default format: testcase 3
            testAvcEncoding(defColFmt, 2, true);


            // Checks against the color formats stored by getVideoCodecInfo, so that stage must
            // have run first.
            if (isColorFormatSupported(nextColFmt)) {
                // use next default format: testcase 1
                testAvcEncoding(nextColFmt, 0, true);

                // use next default format: testcase 2
                testAvcEncoding(nextColFmt, 1, true);

                // use next default format: testcase 3
                testAvcEncoding(nextColFmt, 2, true);
            } else {
                logger.error("Next format %d not supported", nextColFmt);
            }
        }

        return severity;
    }

    /**
     * Releases a camera left open by an interrupted preview test; the short-lived cameras opened
     * elsewhere are already released.
     */
    public void stopTest() {
        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Get static camera information
     */
    @SuppressWarnings("deprecation")
    private int getStaticVideoInfo(int cameraId) {

        // A missing camera is only a warning (1), while a failed open or parameter read is an
        // error (2).
        logger.info("Enter getStaticVideoInfo, cameraId=%d", cameraId);

        if (!FlyCameraUtil.hasCamera(cameraId)) {
            logger.error("Camera %d not exist", cameraId);
            severity = Math.max(severity, 1);
            return severity;
        }

        Camera camera = null;

        // open the camera, make sure no other component is using the camera
        try {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // cameraId is a facing constant, not a camera index; FlyCameraUtil maps it to the
                // index that Camera.open needs.
                camera = Camera.open(FlyCameraUtil.findFrontFacingCamera());
            } else {
                camera = Camera.open(FlyCameraUtil.findBackFacingCamera());
            }

        } catch (Exception e) {
            camera = null;
            logger.error("Open camera %d failed", cameraId);
            severity = 2;
        }

        if (null == camera) {
            return severity;
        }

        // CameraInfo is an inner class of VideoInfo, so it is created through the videoInfo
        // instance it will later be added to.
        VideoInfo.CameraInfo cameraInf = videoInfo.new CameraInfo();

        cameraInf.setCameraId(cameraId);

        try {
            Camera.Parameters params = camera.getParameters();

            // Get supported color effects
            cameraInf.setSupportedEffects(params.getSupportedColorEffects());

            // Get supported camera preview formats
            cameraInf.setPreviewFormats(params.getSupportedPreviewFormats());

            // Get supported camera resolutions
            cameraInf.setSupportedResolutions(params.getSupportedPreviewSizes());

            // Get the best-fit camera resolutions
            Point bestSize = FlyCameraUtil.getBestFitResolution(
                    params, wantedVideoWidth, wantedVideoHeight);

            // Camera.Size is an inner class of Camera and needs a camera instance; a null bestSize
            // throws here and is graded 2 by the catch below.
            cameraInf.setBestFitSesolution(
                    camera.new Size(bestSize.x, bestSize.y));

            // Get FPS ranges
            cameraInf.setFpsRanges(params.getSupportedPreviewFpsRange());

            // Get focus modes
            cameraInf.setFocusModes(params.getSupportedFocusModes());

            // Get flash modes
            cameraInf.setFlashModes(params.getSupportedFlashModes());

        } catch (Exception e) {
            logger.error("Camera %d getParameters failed", cameraId);
            severity = 2;
        } finally {
            if (null != camera) {
                // Released in finally so that testRecording can open the same camera again later.
                camera.release();
            }
        }

        // Added even after a parameter read failed, so the entry may hold only the fields set
        // before the exception.
        videoInfo.addCameraInfo(cameraInf);

        return severity;
    }


    /**
     * Get codec information, if SDK_INT >= 16
     *
     */
    @SuppressLint("NewApi")
    private int getVideoCodecInfo() {

        // MediaCodecList and MediaCodecInfo need API level 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return severity;
        }

        logger.info("Enter getVideoCodecInfo");

        List<String> encoderList = new ArrayList<String>();
        List<String> decoderList = new ArrayList<String>();
        MediaCodecInfo supportedMediaCodecInfo = null;
        boolean found = false;

        // Each entry records the codec name followed by its bracketed type list from
        // Arrays.toString; encoders and decoders go to separate lists.
        int count = MediaCodecList.getCodecCount();
        for(int k=0; k<count; k++) {
            MediaCodecInfo cdcInf = MediaCodecList.getCodecInfoAt(k);
            String cdcName = cdcInf.getName();

            String [] typList = cdcInf.getSupportedTypes();

            if (null != typList) {
                cdcName += Arrays.toString(typList);
            }

            if (cdcInf.isEncoder()) {
                String[] typs = cdcInf.getSupportedTypes();

                // The found flag stops the search after the first match, so the first AVC encoder
                // in list order is the one inspected below.
                for (int j=0; j<typs.length && !found; j++) {
                    if (typs[j].equals(mimeType)) {
                        supportedMediaCodecInfo = cdcInf;
                        found = true;
                    }
                }

                // add all encoders info
                encoderList.add(cdcName);

            } else {
                // add all decoders info
                decoderList.add(cdcName);
            }
        }

        String []encodList = new String[encoderList.size()];
        String []decodList = new String[decoderList.size()];

        videoInfo.setVideoMediaEncoderInfo(encoderList.toArray(encodList));
        videoInfo.setVideoMediaDecoderInfo(decoderList.toArray(decodList));

        try {
            if (supportedMediaCodecInfo != null) {
                videoInfo.setVideoEncoderName(supportedMediaCodecInfo.getName());

                MediaCodec codec = null;

                codec = MediaCodec.createByCodecName(supportedMediaCodecInfo.getName());

                if (codec == null) {
                    logger.error("MediaCodec.createByCodecName return null: %s",
                            supportedMediaCodecInfo.getName());
                    severity = 2;
                } else {
                    // getCodecInfo needs API level 18; older versions record toString of the codec
                    // instead.
                    if (Build.VERSION.SDK_INT >= 18) {
                        videoInfo.setAvcMediaCodecInfoByName(codec.getCodecInfo().getName());
                    } else {
                        videoInfo.setAvcMediaCodecInfoByName(codec.toString());
                    }
                    codec.release();
                }
            }

            // Also records which encoder the framework picks by MIME type, which can be compared
            // with the first encoder found by name.
            MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
            if (null == codec) {
                logger.error("MediaCodec.createEncoderByType return null: %s", mimeType);
                severity = 2;
            } else {
                if (Build.VERSION.SDK_INT >= 18) {
                    videoInfo.setAvcMediaCodecInfoByType(codec.getCodecInfo().getName());
                } else {
                    videoInfo.setAvcMediaCodecInfoByType(codec.toString());
                }
                codec.release();
            }

            // get codec capabilities
            try {
                // When no AVC encoder was found, supportedMediaCodecInfo is null and this call
                // throws, which the inner catch grades as 2.
                MediaCodecInfo.CodecCapabilities caps =
                        supportedMediaCodecInfo.getCapabilitiesForType(mimeType);
                if (null != caps) {

                    videoInfo.setSupportedColorFormats(caps.colorFormats);

                    List<String> levels = new ArrayList<String>(caps.profileLevels.length);

                    for (int k=0; k<caps.profileLevels.length; k++) {
                        // Each entry is the profile and level values joined by a dash.
                        levels.add(caps.profileLevels[k].profile + "-" + caps.profileLevels[k].level);
                    }

                    videoInfo.setSupportedProfileLevels(levels);
                } else {
                    logger.warn("No capabilities found for codec: %s", supportedMediaCodecInfo.getName());
                    severity = Math.max(severity, 1);
                }
            } catch (Exception e) {
                logger.error("getCapabilitiesForType exception: %s", e.getMessage());
                severity = 2;
            }
        } catch (Exception e) {
            logger.error("Get MediaCodec failed: %s", e.getMessage());
            severity = 2;
        }

        return severity;
    }

    /**
     * Preview a given camera and record the sizes of its first 3 frames
     *
     */
    private int testRecording(int cameraId) {

        logger.info("Enter testRecording, cameraId=%d", cameraId);

        // Waits at most 3 seconds in one-second steps for the surface callback to set
        // surfaceCreated.
        int waitSurface = 3;
        while (!surfaceCreated && (waitSurface-- > 0)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!surfaceCreated) {
            logger.warn("surfaceCreated false! cameraId=%d", cameraId);
            severity = Math.max(severity, 1);
            return severity;
        }

        if (!initCamera(cameraId)) {
            return severity;
        }

        // A fresh list per camera; onPreviewFrame appends to it while the preview runs.
        frameSizeList = new ArrayList<Integer>(3);

        // Frames are delivered to onPreviewFrame during the 3-second sleep.
        mCamera.startPreview();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Clearing the callback before stopping and releasing keeps late frames from reaching
        // onPreviewFrame.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;

        // An empty list means no frame arrived within 3 seconds; this is graded as a warning, not
        // an error.
        if (frameSizeList.size() < 1) {
            logger.warn("no frame captured: cameraId=%d", cameraId);
            severity = Math.max(severity, 1);
        } else {
            videoInfo.setCameraFirstThreeFrames(cameraId, frameSizeList);
        }

        return severity;
    }

    /**
     * Open the given camera on the preview surface and configure format, size and FPS range
     */
    @SuppressWarnings("deprecation")
    private boolean initCamera(int cameraId) {

        if (!FlyCameraUtil.hasCamera(cameraId) || mSurfaceview == null) {
            return false;
        }

        // Releases any previous handle so the same physical camera can be opened again.
        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }

        try {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera = Camera.open(FlyCameraUtil.findFrontFacingCamera());
            } else {
                mCamera = Camera.open(FlyCameraUtil.findBackFacingCamera());
            }

            // The display must be attached before testRecording calls startPreview.
            mCamera.setPreviewDisplay(mSurfaceHolder);

        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }

            logger.error("setPreviewDisplay failed: %s", e.getMessage());
            severity = 2;
            return false;
        }

        if (mCamera != null) {
            try {
                Camera.Parameters cameraParams = mCamera.getParameters();
                Point bestPreviewSize = FlyCameraUtil.getBestFitResolution(cameraParams, wantedVideoWidth, wantedVideoHeight);
                // A null or zero-sized result is treated as an error and releases the camera
                // before returning.
                if (bestPreviewSize == null || bestPreviewSize.x == 0 || bestPreviewSize.y == 0) {
                    mCamera.release();
                    mCamera = null;
                    logger.error("Get getBestFitResolution failed: %d x %d",
                            bestPreviewSize==null?0:bestPreviewSize.x, bestPreviewSize==null?0:bestPreviewSize.y);
                    severity = 2;
                    return false;
                }

                boolean fmtSupported = false;
                List<Integer> list = cameraParams.getSupportedPreviewFormats();

                // Scans every listed format; fmtSupported becomes true if any equals pixelFormat.
                for (Integer fmt : list) {
                    if (fmt.intValue() == pixelFormat) {
                        logger.info("Selected pixel format: %d for camera: %d", fmt, cameraId);
                        fmtSupported = true;
                    }
                }

                if (!fmtSupported) {
                    mCamera.release();
                    mCamera = null;
                    logger.error("initCamera failed when get supported formats!");
                    severity = 2;
                    return false;
                }

                // Picks the range with the smallest maximum that still reaches cameraMaxFps and
                // whose minimum is at most that target, preferring larger minimums as it goes;
                // otherwise falls back to the range with the largest maximum. For [15000,30000],
                // [30000,30000] and [7500,60000], the first sets 30000/15000, the second raises
                // the minimum to 30000, and the third is skipped, giving [30000-30000].
                List<int[]> fpsrngs = cameraParams.getSupportedPreviewFpsRange();

                int minMaxFps = Integer.MAX_VALUE;
                int targMaxFps = cameraMaxFps;
                int maxFps = 0;
                int minFps = 0;

                int selectMinFps = 0;

                Iterator<int[]> iter = fpsrngs.iterator();
                while (iter.hasNext()) {

                    int[] fprng = iter.next();

                    if (fprng.length > 1) {
                        if ((fprng[1] <= minMaxFps && fprng[1] >= targMaxFps)
                                && (fprng[0] >= selectMinFps && fprng[0] <= targMaxFps)) {
                            minMaxFps = fprng[1];
                            selectMinFps = fprng[0];
                        }

                        if (fprng[1] > maxFps) {
                            maxFps = fprng[1];
                            minFps = fprng[0];
                        }
                    }
                }

                // No range reached the target, so the largest maximum seen is used.
                if (minMaxFps == Integer.MAX_VALUE) {
                    minMaxFps = maxFps;
                }

                // A selected minimum of 0 is treated as none chosen, so the minimum is taken from
                // the largest-maximum range.
                if (selectMinFps == 0) {
                    selectMinFps = minFps;
                }

                logger.info("Selected FPS range: [%d-%d] for camera: %d", selectMinFps, minMaxFps, cameraId);

                // Set flash mode
                List<String> flashModes = cameraParams.getSupportedFlashModes();

                if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                // Set continuous focus
                List<String> focusModes = cameraParams.getSupportedFocusModes();

                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                // Add all parameters
                cameraParams.setPreviewFormat(pixelFormat);
                cameraParams.setPreviewSize(bestPreviewSize.x, bestPreviewSize.y);
                cameraParams.setPreviewFpsRange(selectMinFps, minMaxFps);

                // Rotates only the on-screen preview; the byte arrays passed to onPreviewFrame are
                // not rotated.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewCallback(this);
                // All parameter changes are applied in this one call; an unsupported value throws
                // and is graded 2 by the catch below.
                mCamera.setParameters(cameraParams);

            } catch (Exception e) {
                logger.error("initCamera exception: " + e.getMessage());
                severity = 2;
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Null frame data is graded as an error; the buffer is still handed back before returning.
        if (null == data) {
            logger.error("onPreviewFrame get null data!");
            severity = 2;
            camera.addCallbackBuffer(data);
            return;
        }

        try {
            // Get max 3 frames
            if (frameSizeList.size() < 3) {
                frameSizeList.add(data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the buffer to the camera so it can be reused for later frames.
        camera.addCallbackBuffer(data);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        logger.info("surfaceCreated");

        surfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

        logger.info("surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        logger.info("surfaceDestroyed");

        // Clearing the flag makes later preview tests wait for a new surface, and any open camera
        // is stopped and released because its display is gone.
        surfaceCreated = false;

        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private int getDefaultColorFormat() {

        // Sets up an AvcEncoder at 480x480 and 30 fps only to read back the color format it
        // picked, then closes it. It returns 0 before API 16 or when setup fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 0;
        }

        int freq = cameraMaxFps / 1000;
        int wid = encodingVideoWidth;
        int hei = encodingVideoHeight;
        int ret = 0;
        AvcEncoder avcEncoder;

        avcEncoder = new AvcEncoder();

        try {
            if (!avcEncoder.initWriter(wid, hei, freq, false)) {
                logger.warn("getDefaultColorFormat init failed!");
                severity = Math.max(severity, 1);
                return ret;
            }

            ret = avcEncoder.getColorFormat();
        } catch (Exception ex) {
            logger.error("testAvcEncoding exception: %s", ex.getMessage());
            severity = 2;
        }

        avcEncoder.close();

        return ret;
    }

    private boolean isColorFormatSupported(int cmpfmt) {
        // Linear scan over the formats stored by getVideoCodecInfo; it returns false when no
        // stored format matches.
        if (videoInfo != null) {
            for (int fmt : videoInfo.getSupportedColorFormats()) {
                if (fmt == cmpfmt) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Encode the test YUV frame(s) into a file
     *
     */
    private int testAvcEncoding(int colorFormat, int testMode, boolean specialFmt) {

        // Encodes the same synthetic frame 24 times, 50 ms apart (about 1.2 seconds). With
        // specialFmt true, every failure is only logged at info level and severity is left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return severity;
        }

        logger.info("Enter testAvcEncoding, colorFormat=%d, testMode=%d", colorFormat, testMode);

        int freq = cameraMaxFps / 1000;
        int count = 3 * 8;
        int wid = encodingVideoWidth;
        int hei = encodingVideoHeight;

        AvcEncoder avcEncoder;

        avcEncoder = new AvcEncoder();

        try {
            avcEncoder.setTestColorFormat(colorFormat);
            avcEncoder.setTestMode(testMode);

            if (!avcEncoder.initWriter(wid, hei, freq, false)) {
                if (specialFmt) {
                    logger.info("AvcEncoder initWriter failed!");
                } else {
                    logger.error("AvcEncoder initWriter failed!");
                    severity = 2;
                }
                return severity;
            }

            int encoderColorFormat = avcEncoder.getColorFormat();

            // Only planar I420 and semi-planar NV12 buffers can be built below, so any other
            // format ends the test here.
            if (encoderColorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar &&
                    encoderColorFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                if (specialFmt) {
                    logger.info("encoderColorFormat not supported: %d", encoderColorFormat);
                } else {
                    logger.error("encoderColorFormat not supported: %d", encoderColorFormat);
                    severity = 2;
                }
                avcEncoder.close();
                return severity;
            }

            // Writes a file named video_<colorFormat>_<testMode>.mp4 directly after the root path,
            // so the path must end with a separator.
            String path = String.format("%svideo_%d_%d.mp4", getVideoRootPath(), encoderColorFormat, testMode);
            boolean result = avcEncoder.open(path);

            if (!result) {
                if (specialFmt) {
                    logger.info("AvcEncoder open failed: file=%s, colorFmt=%d", path, encoderColorFormat);
                } else {
                    logger.error("AvcEncoder open failed: file=%s, colorFmt=%d", path, encoderColorFormat);
                    severity = 2;
                }

                return severity;
            }

            // The start time is set before the first frame is offered.
            avcEncoder.setStartTimestamp(System.currentTimeMillis());

            // Create a test YUV image
            if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                // For 480x480: Y is 230400 bytes and U and V are 57600 bytes each, as I420
                // subsamples chroma by 2 in both directions.
                int ysize = wid * hei;
                int usize = ysize / 4;
                byte[] y = new byte[ysize];
                byte[] u = new byte[usize];
                byte[] v = new byte[usize];

                createYuv420TestImage(y, u, v);

                while (count-- > 0) {
                    avcEncoder.offerEncoder(y, u, v);
                    Thread.sleep(50);
                }
            } else if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                byte[] nv12 = createNV12TestImage();
                while (count-- > 0) {
                    avcEncoder.offerEncoder(nv12);
                    Thread.sleep(50);
                }
            }

            // An empty or missing SPS/PPS after 24 frames is graded only as a warning, and only in
            // the default-format run.
            byte[] data = avcEncoder.getSpsAndPps();

            if (data == null || data.length < 1) {
                if (specialFmt) {
                    logger.info("sps not found!");
                } else {
                    logger.error("sps not found!");
                    severity = Math.max(severity, 1);
                }
            }

        } catch (Exception ex) {
            if (specialFmt) {
                logger.info("testAvcEncoding exception: %s", ex.getMessage());
            } else {
                logger.error("testAvcEncoding exception: %s", ex.getMessage());
                severity = 2;
            }
        }

        // Reached after success, after the unsupported-format and sps checks, and after a caught
        // exception; the setup and open failure paths return earlier.
        avcEncoder.close();
        avcEncoder.destroyWriter();

        return severity;
    }

    private String getVideoRootPath() {
        // A path set through setVideoOutputPath is used unchanged; the default adds a trailing
        // slash to the external storage directory.
        if (videoOutputPath != null) {
            return videoOutputPath;
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
    }

    /**
     * Converts the test bitmap to I420 and splits it into caller-supplied planes, which must hold
     * at least wid*hei and wid*hei/4 bytes.
     */
    private void createYuv420TestImage(byte[] y, byte[] u, byte[] v) {

        int wid = encodingVideoWidth;
        int hei = encodingVideoHeight;

        // Create test bitmap
        Bitmap bitmap = createTestBitmap(wid, hei);

        // Convert the bitmap into YUV data
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());

        // ARGB_8888 uses 4 bytes per pixel, so for 480x480 the buffer holds 480*4*480 = 921600
        // bytes.
        bitmap.copyPixelsToBuffer(buf);

        int ysize = wid * hei;
        // Despite its name, this array receives the YUV output; only its first ysize*3/2 bytes are
        // used by the copies below.
        byte[] argb = new byte[ysize * 4];

        YuvTools.ARGBtoYUVI420(buf.array(), wid, hei, argb);

        // Devide YUV data, the y length is wid*hei,
        // and uv each is wid*hei/4
        int uvlen = ysize / 4;

        System.arraycopy(argb, 0, y, 0, ysize);
        // For 480x480, U starts at offset 230400 and V at 230400 + 57600 = 288000.
        System.arraycopy(argb, ysize, u, 0, uvlen);
        System.arraycopy(argb, (ysize + uvlen), v, 0, uvlen);
    }

    /**
     * Builds an NV12 frame: the I420 Y plane is copied unchanged, and then the U and V planes are
     * interleaved into UVUV pairs.
     */
    private byte[] createNV12TestImage() {

        int wid = encodingVideoWidth;
        int hei = encodingVideoHeight;

        // Create test bitmap
        Bitmap bitmap = createTestBitmap(wid, hei);

        // Convert the bitmap into YUV data
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());

        bitmap.copyPixelsToBuffer(buf);

        int ysize = wid * hei;
        byte[] argb = new byte[ysize * 4];

        YuvTools.ARGBtoYUVI420(buf.array(), wid, hei, argb);

        int uvlen = ysize / 4;
        int w = wid / 2;
        int h = hei / 2;
        int offst = ysize + uvlen;
        int inpos = 0;
        int outpos = ysize;

        // Sized like the conversion buffer, so only the first ysize*3/2 bytes are filled and the
        // rest stay zero.
        byte[] nv12 = new byte[argb.length];

        System.arraycopy(argb, inpos, nv12, 0, ysize);

        // Interleave the U and V planes
        for (int k=0; k<h; k++) {
            for (int j=0; j<w; j++) {
                // For k=0, j=0 with 480x480, nv12[230400] takes U from argb[230400] and
                // nv12[230401] takes V from argb[288000].
                nv12[outpos++] = argb[ysize + w*k + j];
                nv12[outpos++] = argb[offst + w*k + j];
            }
        }

        return nv12;
    }

    private Bitmap createTestBitmap(int wid, int hei) {
        // Draws six flat color blocks in two columns of thirds: red, green and blue on the left,
        // white, gray and black on the right. Two text lines sit near the second and third bands;
        // for 480 high, the band edges are at 160 and 320 and the text baselines at 172 and 332.
        Bitmap bitmap = Bitmap.createBitmap(wid, hei, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Rect rect1 = new Rect(0, 0, wid / 2, hei / 3);
        Rect rect2 = new Rect(0, hei / 3, wid / 2, (hei * 2) / 3);
        Rect rect3 = new Rect(0, (hei * 2) / 3, wid / 2, hei);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.RED);
        canvas.drawRect(rect1, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(rect2, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(rect3, paint);

        rect1 = new Rect(wid / 2, 0, wid, hei / 3);
        rect2 = new Rect(wid / 2, hei / 3, wid, (hei * 2) / 3);
        rect3 = new Rect(wid / 2, (hei * 2) / 3, wid, hei);

        paint.setColor(Color.WHITE);
        canvas.drawRect(rect1, paint);

        paint.setColor(Color.GRAY);
        canvas.drawRect(rect2, paint);

        paint.setColor(Color.BLACK);
        canvas.drawRect(rect3, paint);

        paint.setTextSize(24);
        paint.setStrokeWidth(2);

        paint.setColor(Color.WHITE);
        canvas.drawText("This is test line 1", 10, hei / 3 + 12, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawText("This is test line 2", 10, (hei * 2) / 3 + 12, paint);

        return bitmap;
    }
}
