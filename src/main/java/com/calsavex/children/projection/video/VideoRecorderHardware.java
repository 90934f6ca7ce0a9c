/*
 * Captures camera preview frames, converts them into the pixel layout that a hardware AVC encoder
 * asks for, and passes the encoder's compressed output and parameter sets on to a receiver.
 * initVideoRecorder creates and sizes the encoder and reads its color format. startPreview decides
 * whether frames can skip conversion. startRecording computes the camera rotation and opens the
 * encoder. After that, every frame given to processCameraData is cropped, mirrored, flipped or
 * rotated into a buffer that is reused, and the encoder calls back into frameReceived,
 * avcParametersSetsEstablished and encodeError. mEncoder stays null until initVideoRecorder runs,
 * so the methods that use it without a check need that call first.
 */
package com.calsavex.children.projection.video;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.recorder.AvcEncoder;
import com.lorvalio.ysmplayer.recorder.EncodedFrameListener;
import com.lorvalio.ysmplayer.recorder.FlyVideoRecorder;
import com.lorvalio.ysmplayer.recorder.IFlyMediaCompressedDataReceiver;
import com.lorvalio.ysmplayer.recorder.IFlyMediaDataReceiver;

/**
 * Registers itself as the encoder's frame listener, so encoded output, parameter sets and errors
 * all come back through this object.
 */
public class VideoRecorderHardware extends FlyVideoRecorder implements EncodedFrameListener {
    private static String TAG = VideoRecorderHardware.class.getName();

    /**
     * Keeps its initial value in this class and is passed as the last argument of initWriter.
     */
    private boolean encoderOnly = true;
    private AvcEncoder mEncoder = null;
    /**
     * Stays 0 until initVideoRecorder succeeds. It selects the conversion branch in
     * processCameraData, and 0 matches none of the branches, so frames are only logged as
     * unsupported.
     */
    private int encoderColorFormat = 0;
    /**
     * Shared output buffer for the bypass, semi-planar and YCbYCr paths. It only grows, when
     * mTargetYSize is smaller than the Y size that a frame needs.
     */
    private byte[] mYuv = null;
    /**
     * Holds the same object as the receiver passed to the constructor; the cast there throws
     * ClassCastException if that receiver does not implement the compressed-data interface.
     */
    private IFlyMediaCompressedDataReceiver compressedDataReceiver = null;

    // bypass camera data directly to encoder without conversions
    private boolean bypassCameraDataToEncoder = false;
    /**
     * When set, it inverts the result of swapUVPlane for encoders that report the wrong chroma
     * order.
     */
    private boolean wrongUVColor = false;

    // fixed output video size that overrides the computed one
    private boolean useFixedOutputVideoSize = false;
    /**
     * Read only while useFixedOutputVideoSize is true; otherwise the parent's computed size is
     * returned.
     */
    private int fixedOutputVideoWidth = 0;
    private int fixedOutputVideoHeight= 0;


    public VideoRecorderHardware(Handler cmdHandler, IFlyMediaDataReceiver receiver,
                                 SurfaceView displayView) {
        super(cmdHandler, receiver, displayView);
        // The downcast happens at construction, so a receiver of the wrong type fails here and not
        // at the first encoded frame.
        compressedDataReceiver = (IFlyMediaCompressedDataReceiver) receiver;
    }

    public boolean initVideoRecorder(int screenRotation) {

        // The parent must succeed first, because wantedVideoWidth, wantedVideoHeight and
        // cameraMaxFps are read from it afterwards.
        if (!super.initVideoRecorder(screenRotation)) {
            return false;
        }

        mEncoder = new AvcEncoder();


        // For example, a wanted size of 640x480 at ROTATION_0 or ROTATION_180 gives an encoder
        // size of 480x640.
        int encoderWidth = wantedVideoWidth;
        int encoderHeight = wantedVideoHeight;
        // swap width/height for portrait mode
        if (screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180) {
            encoderWidth = wantedVideoHeight;
            encoderHeight = wantedVideoWidth;
        }

        // cameraMaxFps is divided by 1000 with integer division, so 30000 becomes 30 and any value
        // below 1000 becomes 0.
        if (!mEncoder.initWriter(encoderWidth, encoderHeight, cameraMaxFps / 1000, encoderOnly)) {
            Log.e(TAG, "initWriter failed!");
            return false;
        }

        // The format is read once here. It decides both the bypass pixel format in startPreview
        // and the per-frame conversion path.
        encoderColorFormat = mEncoder.getColorFormat();
        mEncoder.setFrameListener(this);

        return true;
    }


    /**
     * Preview and recording stop before the parent tears down, and stopRecording closes the
     * encoder before destroyWriter releases it.
     */
    public void destroyVideoRecorder() {
        stopPreview();
        stopRecording();
        super.destroyVideoRecorder();
        if (mEncoder != null) {
            mEncoder.destroyWriter();
        }
    }

    /**
     * The width and height are stored even when enable is false, but the getters ignore them until
     * it is true.
     */
    public void setUseFixedOutputVideoSize(boolean enable, int width, int height) {
        useFixedOutputVideoSize = enable;
        fixedOutputVideoWidth = width;
        fixedOutputVideoHeight = height;
    }

    public int getOutputFrameWidth() {
        if (useFixedOutputVideoSize) {
            return fixedOutputVideoWidth;
        }

        return super.getOutputFrameWidth();
    }

    public int getOutputFrameHeight() {
        if (useFixedOutputVideoSize) {
            return fixedOutputVideoHeight;
        }

        return super.getOutputFrameHeight();
    }

    /**
     * Pushes the encoder size again, since setupEncoderParam also passes the frame rate derived
     * from cameraMaxFps.
     */
    public void setCameraFps(final int fps) {
        super.setCameraFps(fps);
        setupEncoderParam();
    }

    /**
     * This and setBandwidth use mEncoder without a null check, so a call before initVideoRecorder
     * throws NullPointerException.
     */
    public void setTestMode(int testMode) {
        mEncoder.setTestMode(testMode);
    }
    public void setBandwidth(final int bw) {
        mEncoder.setBitrate(bw);
    }
    /**
     * Runs after the parent recomputes mTargetWidth and mTargetHeight, so the encoder always
     * receives the new values.
     */
    protected void updateTargetVideoSize() {
        super.updateTargetVideoSize();
        setupEncoderParam();
    }
    /**
     * Does nothing until the encoder exists. With scaleToHalf, a 1280x720 target is sent to the
     * encoder as 640x360.
     */
    private void setupEncoderParam() {
        Log.w(TAG, "Encoder target size: " + mTargetWidth + "x" + mTargetHeight);

        if (mEncoder == null) {
            return;
        }

        if (scaleToHalf) {
            mEncoder.setEncoderSize(mTargetWidth / 2, mTargetHeight / 2, cameraMaxFps / 1000);
        } else {
            mEncoder.setEncoderSize(mTargetWidth, mTargetHeight, cameraMaxFps / 1000);
        }
    }

    /**
     * Works as an exclusive-or between the encoder's own need and wrongUVColor. The conversion
     * loops call it once per chroma sample.
     */
    protected boolean swapUVPlane() {
        if (wrongUVColor) {
            return !mEncoder.needSwapUVPlaneOfNV12Format();
        }

        return mEncoder.needSwapUVPlaneOfNV12Format();
    }
    public void setWrongUVColor(boolean wrongColor) {
        wrongUVColor = wrongColor;
    }

    /**
     * Returns early while preview is running, so the bypass decision is made only when preview
     * starts from a stopped state.
     */
    public boolean startPreview(int surfaceWidth) {

        if (previewRunning) {
            return true;
        }

        Log.i(TAG, "Setting: wild=" + wildScreenMode + ", dontMirror=" + doNotMirrorFrontCamera + ", scaleToHalf=" + scaleToHalf + ", cropVideo=" + cropVideo);
        // Bypass is only possible when the frame needs no mirroring, halving or cropping, so the
        // camera bytes can reach the encoder after at most a plane reorder.
        if (wildScreenMode && doNotMirrorFrontCamera && !scaleToHalf && !cropVideo) {
            bypassCameraDataToEncoder = true;
            Log.w(TAG, "ByPass data to encoder enabled!");
        } else {
            bypassCameraDataToEncoder = false;
            Log.w(TAG, "ByPass data to encoder disabled!");
        }

        // For a planar encoder in bypass mode, the preview is switched to YV12 with a single
        // callback buffer, and processCameraData then reorders its planes to Y, U, V.
        if (bypassCameraDataToEncoder && encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            pixelFormat = ImageFormat.YV12; // Y V U
            CALLBACK_BUFFER_COUNT = 1;
        }

        if (!super.startPreview(surfaceWidth)) {
            return false;
        }

        return true;
    }
    public void stopPreview() {
        if (!previewRunning) {
            return;
        }

        super.stopPreview();
    }

    /**
     * Returns true without reopening if recording is already running. Otherwise it recomputes
     * cameraRotation, which then steers every conversion in processCameraData.
     */
    public boolean startRecording() {
        if (recorderRunning) {
            Log.w(TAG, "Recording is going on...");
            return true;
        }

        cameraRotation = getCameraDisplayOrientation(screenRotation, cameraId);

        // A missing encoder, meaning initVideoRecorder was not run, fails the same way as an
        // encoder that will not open.
        if (mEncoder == null || mEncoder.open(null) == false) {
            recorderRunning = false;
            Log.e(TAG, "Open Encoder failed!");
            return false;
        }

        recorderRunning = true;
        return true;
    }

    public void setCameraId(int id){
        cameraId = id;
    }
    /**
     * Combines the sensor orientation with the screen rotation. For example, a back sensor at 90
     * with ROTATION_0 gives (90 - 0 + 360) % 360 = 90. A front sensor at 270 with ROTATION_90
     * gives (270 + 90) % 360 = 0, and then (360 - 0) % 360 = 0. An unknown screenRotation counts
     * as 0.
     */
    private int getCameraDisplayOrientation(int screenRotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = 0;
        switch (screenRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - rotation + 360) % 360;
        }

        return result;
    }

    /**
     * The parent stops first and then the encoder is closed. encodeError also reaches this method,
     * and the recorderRunning guard makes a second call do nothing.
     */
    public void stopRecording() {
        if (!recorderRunning) {
            return;
        }

        super.stopRecording();
        mEncoder.close();

        recorderRunning = false;
    }
    /**
     * Only acts while paused. The new start time goes to both the parent and the encoder, so
     * encoder timestamps stay relative to the resumed start.
     */
    public void resume(long startTime) {
        if (!recorderPaused) {
            return;
        }

        super.resume(startTime);
        mEncoder.updateStartTimestamp(startTime);
    }


    /**
     * The timestamp argument is ignored. The encoder start time is copied from the receiver on
     * every frame.
     */
    protected void onBeginProcessCameraData(long timestamp) {
        long startTime = dataReceiver.getVideoStartTime();
        mEncoder.setStartTimestamp(startTime);
    }
    /**
     * A start time of zero or below means the receiver has not begun video yet, so frames are not
     * processed.
     */
    protected boolean canReceiverProcessData() {
        return dataReceiver.canReceiveVideoData() && dataReceiver.getVideoStartTime() > 0;
    }

    /**
     * Each call pushes at most one frame to the encoder. A frame is dropped, with a log entry,
     * when the rotation or color format is unsupported.
     */
    public void processCameraData(byte[] data) {
        onBeginProcessCameraData(System.currentTimeMillis());
        if (bypassCameraDataToEncoder) {
            if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                // camera YV12 layout: Y plane, V plane, U plane
                int ySize = cameraVideoWidth * cameraVideoHeight;
                // For a 640x480 frame, ySize is 307200, uvSize is 76800 and the buffer is 460800
                // bytes.
                int uvSize = ySize / 4;

                // The buffer only grows, so a smaller frame reuses the larger array and only its
                // leading bytes are written.
                if (mTargetYSize < ySize) {
                    mYuv = new byte[ySize * 3/2];
                    mTargetYSize = ySize;
                }

                // encoder layout: Y plane, U plane, V plane
                // Y: copied as is
                // U,V: swap their position
                System.arraycopy(data, 0, mYuv, 0, ySize);
                // In YV12 the U plane starts one uvSize after the V plane, so it is copied first
                // into the slot directly after Y.
                System.arraycopy(data, ySize+uvSize, mYuv, ySize, uvSize);
                System.arraycopy(data, ySize, mYuv, ySize+uvSize, uvSize);
                mEncoder.offerEncoderYUV420(mYuv);
            } else {
                mEncoder.offerEncoder(data);
            }

            return;
        }

        // Cropping makes the output square. A 640x480 frame becomes 480x480, giving ySize 230400
        // and uvSize 57600.
        int targetWidth = cameraVideoWidth;
        if (cropVideo) {
            targetWidth = cameraVideoHeight;
        }
        int ySize = targetWidth * cameraVideoHeight;
        int uvSize = ySize / 4;
        // The planar path writes into three separate arrays, and these are reused under the same
        // growth rule based on mTargetYSize.
        if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ) {

            if (mTargetYSize < ySize) {
                mY = new byte[ySize];
                mCb = new byte[uvSize];
                mCr = new byte[uvSize];

                mTargetYSize = ySize;
            }

            byte[] yuvCb = mCb;
            byte[] yuvCr = mCr;
            if (cameraRotation == 90) {
                rotateNV21Degree90ToYuv420(data, mY, yuvCb, yuvCr,
                        cameraVideoWidth, cameraVideoHeight, cropVideo, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
            }  else if (cameraRotation == 270) {
                rotateNV21Degree270ToYuv420(data, mY, yuvCb, yuvCr,
                        cameraVideoWidth, cameraVideoHeight, cropVideo, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else if ((cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraRotation == 0) ||
                    cameraId == Camera.CameraInfo.CAMERA_FACING_BACK && cameraRotation == 180) {
                if (cropVideo) {
                    // flipHorizontal is always passed as true here, but cropNV21ToNV12 clears it
                    // when doNotMirrorFrontCamera is set. flipVertical is true only for a rotation
                    // of 180.
                    cropNV21ToYuv420(data, mY, yuvCr, yuvCb,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoHeight, true, cameraRotation==180);
                } else {
                    cropNV21ToYuv420(data, mY, yuvCr, yuvCb,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoWidth, true, cameraRotation==180);
                }
            } else {
                if (cropVideo) {
                    cropNV21ToYuv420(data, mY, yuvCr, yuvCb,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoHeight, true, cameraRotation==180);
                } else {
                    cropNV21ToYuv420(data, mY, yuvCr, yuvCb,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoWidth, true, cameraRotation==180);
                }
            }

            mEncoder.offerEncoder(mY, yuvCb, yuvCr);

        } else if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // Semi-planar output needs 1.5 bytes per pixel: the Y plane followed by interleaved
            // chroma pairs.
            if (mTargetYSize < ySize) {
                mYuv = new byte[ySize * 3/2];
                mTargetYSize = ySize;
            }

            if (cameraRotation == 90) {
                rotateNV21Degree90ToNV12(data, mYuv,
                        cameraVideoWidth, cameraVideoHeight, cropVideo, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
            }  else if (cameraRotation == 270) {
                rotateNV21Degree270ToNV12(data, mYuv,
                        cameraVideoWidth, cameraVideoHeight, cropVideo, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else if ((cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraRotation == 0) ||
                        cameraId == Camera.CameraInfo.CAMERA_FACING_BACK && cameraRotation == 180) {
                if (cropVideo) {
                    cropNV21ToNV12(data, mYuv,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoHeight, true, cameraRotation==180);
                } else {
                    cropNV21ToNV12(data, mYuv,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoWidth, true, cameraRotation==180);
                }

            } else {
                if (cropVideo) {
                    cropNV21ToNV12(data, mYuv,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoHeight, true, cameraRotation==180);
                } else {
                    cropNV21ToNV12(data, mYuv,
                            cameraVideoWidth, cameraVideoHeight, cameraVideoWidth, true, cameraRotation==180);
                }
            }

            mEncoder.offerEncoder(mYuv);
        } else if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr) {
            if (mTargetYSize < ySize) {
                // Interleaved 4:2:2 output takes 2 bytes per pixel, so a 480x480 crop needs 460800
                // bytes.
                mYuv = new byte[ySize * 2];
                mTargetYSize = ySize;
            }

            // Only quarter turns are handled. Which helper is used depends on whether cameraId
            // equals the front-facing constant, and not on which of the two rotations is active.
            if (cameraRotation == 90 ||cameraRotation == 270) {

                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotateNV21Degree270ToYuv422(data, mYuv, cameraVideoWidth, cameraVideoHeight);
                } else {
                    rotateNV21Degree90ToYuv422(data, mYuv, cameraVideoWidth, cameraVideoHeight);
                }

            } else {
                Log.e("onPreviewFrame:", "unsupported rotation: " + cameraRotation);
                return;
            }

            mEncoder.offerEncoderYuv422(mYuv);
        } else {
            // A color format of 0, as seen when initVideoRecorder never succeeded, also ends here
            // and drops the frame.
            Log.e("onPreviewFrame:", "unsupported color format: " + encoderColorFormat);
        }
    }

    /**
     * Copies a horizontally centered window of cropWidth columns from every row, with optional
     * mirroring and vertical flipping, and then writes the interleaved chroma. It returns false
     * without writing when height exceeds srcWidth. For example, srcWidth 640, height 480 and
     * cropWidth 480 give startPadding 80.
     */
    protected boolean cropNV21ToNV12(byte[] src, byte[] dest, int srcWidth, int height, int cropWidth, boolean flipHorizontal, boolean flipVertical) {

        if (height > srcWidth) {
            return false;
        }

        if (doNotMirrorFrontCamera) {
            flipHorizontal = false;
        }

        // crop & flip y-plane
        int startPadding = (srcWidth - cropWidth) / 2;
        // kk is the destination row. It starts at the last row when flipping vertically, so source
        // row 0 lands at the bottom.
        int kk = 0;
        if (flipVertical) {
            kk = height - 1;
        }
        for (int i = 0; i < height; i++) {

            if (flipHorizontal) {
                reverseCopy(src, i * srcWidth + startPadding, dest, kk * cropWidth, cropWidth);
            } else {
                System.arraycopy(src, i * srcWidth + startPadding, dest, kk * cropWidth, cropWidth);
            }

            if (flipVertical) {
                kk--;
            } else {
                kk++;
            }
        }

        // crop & swap u/v plane
        int srcIndex = srcWidth * height;

        startPadding = (startPadding * 2) / 2;
        int dstIndex = cropWidth * height;
        // cropWidth is rounded down to an even count, because each byte pair covers two pixels. A
        // width of 480 gives 240 pairs per chroma row.
        int len = (cropWidth / 2) * 2;

        int j = 0;
        if (flipVertical) {
            // There are height / 2 chroma rows. For a flipped frame they are walked from the last
            // row, index height / 2 - 1, down to 0.
            j = (height/2) - 1;
        }
        int maxCount = height / 2 ;

        do {
            //copy uv plane one by one
            if (flipHorizontal) {

                // When mirroring, whole byte pairs are read from the right edge leftwards, which
                // keeps the two chroma bytes of each pair together.
                for (int k = startPadding + len - 2; k >= startPadding; k -= 2) { // swap v and u

                    // True copies the two bytes of each pair in source order; false exchanges them
                    // in the destination.
                    if (swapUVPlane()) {
                        dest[dstIndex] = src[srcIndex + j * srcWidth + k];
                        dest[dstIndex + 1] = src[srcIndex + j * srcWidth + k + 1];
                    } else {
                        dest[dstIndex + 1] = src[srcIndex + j * srcWidth + k];
                        dest[dstIndex] = src[srcIndex + j * srcWidth + k + 1];
                    }

                    dstIndex += 2;
                }
            } else {
                for (int k = startPadding; k < startPadding + len; k += 2) { // swap v and u

                    if (swapUVPlane()) {
                        dest[dstIndex] = src[srcIndex + j * srcWidth + k];
                        dest[dstIndex + 1] = src[srcIndex + j * srcWidth + k + 1];
                    } else {
                        dest[dstIndex + 1] = src[srcIndex + j * srcWidth + k];
                        dest[dstIndex] = src[srcIndex + j * srcWidth + k + 1];
                    }

                    dstIndex += 2;
                }
            }

            // The do-while always processes one chroma row before it checks the bounds, and it
            // ends after row 0 when flipped or after row maxCount - 1 when not.
            if (flipVertical) {
                j--;
                if (j < 0) {
                    break;
                }
            } else {
                j++;
                if (j >= maxCount) {
                    break;
                }
            }


        } while (true);

        return true;
    }

    /**
     * Rotates by writing source columns, left to right, as output rows, reading each column from
     * the bottom row up. Each output pixel is one Y byte followed by one chroma byte. When
     * cropping, a centered window of height columns is taken and startPadding is made even, so a
     * window always starts on a chroma pair boundary. With 640x480 and cropping, startPadding is
     * 80 and len is 480.
     */
    protected boolean rotateNV21Degree90ToYuv422(byte[] src, byte[] dest, int srcWidth, int height) {

        int startPadding = 0;
        int len = srcWidth;

        if (cropVideo) {
            if (height > srcWidth) {
                return false;
            }

            startPadding = (srcWidth - height) / 2;
            if (startPadding > 0 && startPadding % 2 != 0) {
                startPadding--;
            }
            len = height;
        }

        int ySize = srcWidth * height;
        // This is the chroma row stride in bytes: srcWidth rounded down to even.
        int len2 = (srcWidth / 2) * 2;
        int dstIndex = 0;
        // swap u/v plane
        for (int m = startPadding; m < startPadding + len; m++) {

            int nn = m / 2;
            for (int n = height - 1; n >= 0; n--) {

                dest[dstIndex] = src[n * srcWidth + m];

                if (swapUVPlane()) {  // swap y1 y2 v u y3
                    // Output pixels alternate between the two bytes of the chroma pair for that
                    // column and row, chosen by the parity of the source row n, which gives the
                    // alternating chroma of the 4:2:2 layout.
                    if (n % 2 == 0) { // rotate 90 degree
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2];
                    } else {
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2 + 1];
                    }
                } else {
                    if (n % 2 == 0) { // rotate 90 degree
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2 + 1];
                    } else {
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2];
                    }
                }

                dstIndex += 2;
            }
        }

        return true;
    }

    /**
     * Matches the 90-degree variant except that source columns are walked from right to left, so
     * output rows come out in the opposite order.
     */
    protected boolean rotateNV21Degree270ToYuv422(byte[] src, byte[] dest, int srcWidth, int height) {
        int startPadding = 0;
        int len = srcWidth;

        if (cropVideo) {
            if (height > srcWidth) {
                return false;
            }

            // An odd padding is moved down by one, so the first column read is still the first
            // byte of a chroma pair.
            startPadding = (srcWidth - height) / 2;
            if (startPadding > 0 && startPadding % 2 != 0) {
                startPadding--;
            }
            len = height;
        }

        int ySize = srcWidth * height;
        int len2 = (srcWidth / 2) * 2;
        int dstIndex = 0;
        // swap u/v plane
        for (int m = startPadding + len - 1; m >= startPadding; m--) {

            int nn = m / 2;
            for (int n = height - 1; n >= 0; n--) {

                dest[dstIndex] = src[n * srcWidth + m];

                if (swapUVPlane()) {
                    if (n % 2 == 0) {
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2];
                    } else {
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2 + 1];
                    }
                } else {
                    if (n % 2 == 0) {
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2 + 1];
                    } else {
                        dest[dstIndex + 1] = src[ySize + n / 2 * len2 + nn * 2];
                    }
                }

                dstIndex += 2;
            }
        }

        return true;
    }

    /**
     * Receives encoder output because initVideoRecorder registered this object as the listener,
     * and forwards each buffer unchanged.
     */
    public void frameReceived(byte[] buffer, int size, long timestamp, boolean keyFrame) {
        compressedDataReceiver.onRecvCompressedVideoData(buffer, size, timestamp, keyFrame);
    }

    public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
        // Missing parameter sets are replaced with empty arrays, so the receiver gets a length of
        // 0 instead of a null reference.
        if (sps == null) {
            sps = new byte[0];
        }

        if (pps == null) {
            pps = new byte[0];
        }

        Log.i(TAG, String.format("avcParametersSetsEstablished: sps=%d, pps=%d", sps.length, pps.length));
        compressedDataReceiver.onRecvConfigurationData(sps, sps.length, pps, pps.length);
    }

    /**
     * Stops recording first, which also closes the encoder, then logs the code in both hex and
     * decimal (for example 0x1f(31)) and reports a status change with the two values shown.
     */
    public void encodeError(int errCode) {

        stopRecording();

        Log.e(TAG,String.format("encodeError: 0x%x(%d)", errCode, errCode));

        notifyStatusChange(3, -10);
    }
}
