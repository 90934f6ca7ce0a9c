/*
 * Drives a hardware H.264 encoder from camera preview frames. In processCameraData, each frame is
 * converted from the camera's NV21 or YV12 layout into the color format the encoder reported at
 * init, and can be rotated, cropped to a square, mirrored or halved before it is offered to the
 * encoder. Encoded frames and SPS/PPS sets come back through the EncodedFrameListener callbacks
 * and go to the receiver given to the constructor, cast to its compressed-data interface.
 * initVideoRecorder must succeed before any method that touches mEncoder. startPreview decides, on
 * each start, whether frames bypass conversion.
 */
package com.lorvalio.ysmplayer.recorder;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

/**
 * The receiver passed to the constructor must also implement IFlyMediaCompressedDataReceiver,
 * because the cast there throws ClassCastException otherwise.
 */
public class FlyVideoRecorderHardware extends FlyVideoRecorder implements EncodedFrameListener {
    private static String TAG = FlyVideoRecorderHardware.class.getName();
    
    /**
     * Passed unchanged to initWriter; nothing in this class changes it.
     */
    private boolean encoderOnly = true;
    private AvcEncoder mEncoder = null;
    /**
     * MediaCodec color format read from the encoder after initWriter. It picks the conversion
     * branch in processCameraData and, when it is 19, the YV12 bypass in startPreview; it stays 0
     * until init succeeds.
     */
    private int encoderColorFormat = 0;
    /**
     * Reusable frame buffer for the bypass, NV12 and packed 4:2:2 paths. It is resized only when
     * the base-class mTargetYSize is smaller than the luma size needed.
     */
    private byte[] mYuv = null;
    private IFlyMediaCompressedDataReceiver compressedDataReceiver = null;
    /**
     * Set on each startPreview; when true, frames skip rotation, crop, mirroring and scaling.
     */
    private boolean bypassCameraDataToEncoder = false;
    /**
     * When true, inverts the encoder's own answer in swapUVPlane.
     */
    private boolean wrongUVColor = false;
    /**
     * Only changes what getOutputFrameWidth and getOutputFrameHeight report; the encoder size
     * still comes from setupEncoderParam.
     */
    private boolean useFixedOutputVideoSize = false;
    private int fixedOutputVideoWidth = 0;
    private int fixedOutputVideoHeight = 0;
    
    public FlyVideoRecorderHardware(Handler handler, IFlyMediaDataReceiver receiver, SurfaceView view) {
        super(handler, receiver, view);
        
        compressedDataReceiver = (IFlyMediaCompressedDataReceiver) receiver;
    }
    
    @Override
    public boolean initVideoRecorder(int orientation) {
        if (!super.initVideoRecorder(orientation)) {
            return false;
        }
        
        mEncoder = new AvcEncoder();
        
        // Orientations 0 and 2 swap the dimensions: a wanted 640x480 at orientation 0 opens the
        // encoder at 480x640.
        int encoderWidth = wantedVideoWidth;
        int encoderHeight = wantedVideoHeight;
        
        if (orientation == 0 || orientation == 2) {
            encoderWidth = wantedVideoHeight;
            encoderHeight = wantedVideoWidth;
        }
        
        // Integer division by 1000, so a cameraMaxFps of 30000 passes 30 to the encoder.
        if (!mEncoder.initWriter(encoderWidth, encoderHeight, cameraMaxFps / 1000, encoderOnly)) {
            Log.e(TAG, "initWriter failed!");
            return false;
        }
        
        // Read only after initWriter because the encoder fixes its format there; the frame
        // listener is attached last, once init has succeeded.
        encoderColorFormat = mEncoder.getColorFormat();
        mEncoder.setFrameListener(this);
        
        return true;
    }
    
    @Override
    public void destroyVideoRecorder() {
        // Both stop calls return early when already stopped, so the teardown order holds even if
        // preview or recording never started.
        stopPreview();
        stopRecording();
        super.destroyVideoRecorder();
        
        // mEncoder stays null when the base init failed before it was created.
        if (mEncoder != null) {
            mEncoder.destroyWriter();
        }
    }
    
    public void setUseFixedOutputVideoSize(boolean on, int width, int height) {
        useFixedOutputVideoSize = on;
        fixedOutputVideoWidth = width;
        fixedOutputVideoHeight = height;
    }
    
    @Override
    public int getOutputFrameWidth() {
        if (useFixedOutputVideoSize) {
            return fixedOutputVideoWidth;
        } else {
            return super.getOutputFrameWidth();
        }
    }
    
    @Override
    public int getOutputFrameHeight() {
        if (useFixedOutputVideoSize) {
            return fixedOutputVideoHeight;
        } else {
            return super.getOutputFrameHeight();
        }
    }
    
    @Override
    public void setCameraFps(int kbps) {
        super.setCameraFps(kbps);
        // Pushes the new fps into the encoder size settings, so mEncoder must already exist.
        setupEncoderParam();
    }
    
    @Override
    public void setTestMode(int mode) {
        mEncoder.setTestMode(mode);
    }
    
    @Override
    public void setBandwidth(int rate) {
        mEncoder.setBitrate(rate);
    }
    
    @Override
    protected void updateTargetVideoSize() {
        super.updateTargetVideoSize();
        setupEncoderParam();
    }
    
    /**
     * Sends the target size and fps to the encoder. With scaleToHalf a 640x480 target becomes
     * 320x240, the size scaleNV12ToHalf produces.
     */
    private void setupEncoderParam() {
        Log.w(TAG, "Encoder target size: " + mTargetWidth + "x" + mTargetHeight);
        if (scaleToHalf) {
            mEncoder.setEncoderSize(mTargetWidth / 2, mTargetHeight / 2, cameraMaxFps / 1000);
        } else {
            mEncoder.setEncoderSize(mTargetWidth, mTargetHeight, cameraMaxFps / 1000);
        }
    }
    
    @Override
    protected boolean swapUVPlane() {
        if (wrongUVColor) {
            return !mEncoder.needSwapUVPlaneOfNV12Format();
        } else {
            return mEncoder.needSwapUVPlaneOfNV12Format();
        }
    }
    
    @Override
    public void setWrongUVColor(boolean wrong) {
        wrongUVColor = wrong;
    }
    
    @Override
    public boolean startPreview(int cameraId) {
        // Repeated calls while preview runs return true without reconfiguring.
        if (previewRunning) {
            return true;
        }
        
        Log.i(TAG, "Setting: wild=" + wildScreenMode + ", dontMirror=" + doNotMirrorFrontCamera
                + ", scaleToHalf=" + scaleToHalf + ", cropVideo=" + cropVideo);
        
        // Bypass is chosen only when wildScreenMode is on and no mirroring, halving or cropping is
        // wanted, because the bypass path in processCameraData does none of those transforms.
        if (wildScreenMode && doNotMirrorFrontCamera && !scaleToHalf && !cropVideo) {
            bypassCameraDataToEncoder = true;
            Log.w(TAG, "ByPass data to encoder enabled!");
        } else {
            bypassCameraDataToEncoder = false;
            // Every conversion routine below reads NV21 input.
            pixelFormat = ImageFormat.NV21;
            Log.w(TAG, "ByPass data to encoder disabled!");
        }
        // For a planar encoder the camera is switched to YV12 with one callback buffer, so each
        // frame needs only a chroma-plane reorder.
        if (bypassCameraDataToEncoder && encoderColorFormat == 19) { // yuv420p
            pixelFormat = ImageFormat.YV12;
            CALLBACK_BUFFER_COUNT = 1;
        }
        
        if (!super.startPreview(cameraId)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public void stopPreview() {
        if (!previewRunning) {
            return;
        }
        
        super.stopPreview();
    }
    
    @Override
    public boolean startRecording() {
        // Already recording counts as success.
        if (recorderRunning) {
            Log.w(TAG, "Recording is going on...");
            return true;
        }
        
        if (!super.startRecording()) {
            return false;
        }
        
        // recorderRunning is set only if the encoder opens after the base start.
        if (mEncoder != null && mEncoder.open(null)) {
            recorderRunning = true;
            return true;
        }
        
        recorderRunning = false;
        Log.e(TAG, "Open Encoder failed!");
        return false;
    }
    
    @Override
    public void stopRecording() {
        if (!recorderRunning) {
            return;
        }
        
        super.stopRecording();
        // The encoder is closed after the base recorder has stopped.
        mEncoder.close();
        recorderRunning = false;
    }
    
    @Override
    public void resume(long nativeVideoStartTime) {
        // Only acts when paused.
        if (!recorderPaused) {
            return;
        }
        
        super.resume(nativeVideoStartTime);
        // The encoder gets the new start time after the base resume.
        mEncoder.updateStartTimestamp(nativeVideoStartTime);
    }
    
    @Override
    protected void onBeginProcessCameraData(long curTime) {
        // The receiver's video start time becomes the encoder's start timestamp.
        long nativeVideoStartTime = dataReceiver.getVideoStartTime();
        mEncoder.setStartTimestamp(nativeVideoStartTime);
        Log.w(TAG, "Can receive video: curTime=" + curTime + ", nativeVideoStartTime: " + nativeVideoStartTime);
    }
    
    @Override
    protected boolean canReceiverProcessData() {
        // Frames are processed only once the receiver accepts video and reports a start time above
        // 0.
        return dataReceiver.canReceiveVideoData() && (dataReceiver.getVideoStartTime() > 0);
    }
    
    @Override
    protected void processCameraData(byte[] data) {
        if (bypassCameraDataToEncoder) {
            if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                // The bypass uses the full camera frame: 1280x720 gives ySize 921600, chroma
                // planes of 230400 each and a 1382400-byte buffer.
                int ySize = cameraVideoWidth * cameraVideoHeight;
                int cbSize = ySize / 4;
                int crSize = cbSize;
                if (mTargetYSize < ySize) {
                    mYuv = new byte[ySize * 3 / 2];
                    mTargetYSize = ySize;
                }
                // YV12 stores V before U; swap the chroma planes into Y-U-V order
                System.arraycopy(data, 0, mYuv, 0, ySize);
                System.arraycopy(data, ySize, mYuv, ySize + cbSize, crSize);
                System.arraycopy(data, ySize + cbSize, mYuv, ySize, cbSize);
                mEncoder.offerEncoderYUV420(mYuv);
            } else {
                // Any other encoder format gets the camera bytes unchanged.
                mEncoder.offerEncoder(data);
            }
            return;
        }
        
        // With cropVideo the output is square, cameraVideoHeight on each side: a 640x480 crop
        // gives imagesize 230400 and cSize 57600.
        int videoWidth = cropVideo ? cameraVideoHeight : cameraVideoWidth;
        int imagesize = videoWidth * cameraVideoHeight;
        int cSize = imagesize / 4;
        
        if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) { // yuv420p
            // Planes are reallocated only for a larger frame; smaller frames reuse the bigger
            // buffers.
            if (mTargetYSize < imagesize) {
                mY = new byte[imagesize];
                mCb = new byte[cSize];
                mCr = new byte[cSize];
                mTargetYSize = imagesize;
            }
            byte[] dstY = mY;
            byte[] dstCb = mCb;
            byte[] dstCr = mCr;
            if (cameraRotation == 90) {
                // For 90 and 270 degrees, only camera 1 counts as front.
                boolean front = (cameraId == 1);
                rotateNV21Degree90ToYuv420(data, dstY, dstCb, dstCr, cameraVideoWidth, cameraVideoHeight, cropVideo, front);
            } else if (cameraRotation == 270) {
                boolean front = (cameraId == 1);
                rotateNV21Degree270ToYuv420(data, dstY, dstCb, dstCr, cameraVideoWidth, cameraVideoHeight, cropVideo, front);
            } else {
                // Any rotation other than 90 or 270 takes this path, and degree180 writes rows
                // bottom-up.
                boolean front = (cameraId == 1 && cameraRotation == 0) || (cameraId == 0 && cameraRotation == 180);
                boolean degree180 = (cameraRotation == 180);
                if (cropVideo) {
                    cropNV21ToYuv420(data, dstY, dstCr, dstCb, cameraVideoWidth, cameraVideoHeight, cameraVideoHeight, front, degree180);
                } else {
                    cropNV21ToYuv420(data, dstY, dstCr, dstCb, cameraVideoWidth, cameraVideoHeight, cameraVideoWidth, front, degree180);
                }
            }
            mEncoder.offerEncoder(dstY, dstCb, dstCr);
        } else if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) { // nv12
            if (mTargetYSize < imagesize) {
                // NV12 holds a full luma plane plus half as many interleaved chroma bytes.
                mYuv = new byte[imagesize * 3 / 2];
                mTargetYSize = imagesize;
            }
            if (cameraRotation == 90) {
                boolean front = (cameraId == 1);
                rotateNV21Degree90ToNV12(data, mYuv, cameraVideoWidth, cameraVideoHeight, cropVideo, front);
            } else if (cameraRotation == 270) {
                boolean front = (cameraId == 1);
                rotateNV21Degree270ToNV12(data, mYuv, cameraVideoWidth, cameraVideoHeight, cropVideo, front);
            } else {
                boolean front = (cameraId == 1 && cameraRotation == 0) || (cameraId == 0 && cameraRotation == 180);
                boolean degree180 = (cameraRotation == 180);
                if (cropVideo) {
                    cropNV21ToNV12(data, mYuv, cameraVideoWidth, cameraVideoHeight, cameraVideoHeight, front, degree180);
                    // Halving happens only on this 0/180 path; the rotated NV12 paths never scale.
                    if (scaleToHalf) {
                        scaleNV12ToHalf(mYuv, cameraVideoHeight, cameraVideoHeight);
                    }
                } else {
                    cropNV21ToNV12(data, mYuv, cameraVideoWidth, cameraVideoHeight, cameraVideoWidth, front, degree180);
                    if (scaleToHalf) {
                        scaleNV12ToHalf(mYuv, cameraVideoWidth, cameraVideoHeight);
                    }
                }
            }
            mEncoder.offerEncoder(mYuv);
        } else if (encoderColorFormat == 25) { // packed yuv422
            if (mTargetYSize < imagesize) {
                // Packed 4:2:2 stores one luma and one chroma byte per pixel, hence 2 * imagesize.
                mYuv = new byte[imagesize * 2];
                mTargetYSize = imagesize;
            }
            // Camera 1 uses the 270 routine and any other camera the 90 routine, whichever of 90
            // or 270 was reported.
            if (cameraRotation == 90 || cameraRotation == 270) {
                if (cameraId == 1) {
                    rotateNV21Degree270ToYuv422(data, mYuv, cameraVideoWidth, cameraVideoHeight);
                } else {
                    rotateNV21Degree90ToYuv422(data, mYuv, cameraVideoWidth, cameraVideoHeight);
                }
            } else {
                // Frames at other rotations are dropped without reaching the encoder.
                Log.e("onPreviewFrame:", "unsupported rotation: " + cameraRotation);
                return;
            }
            mEncoder.offerEncoderYuv422(mYuv);
        } else {
            Log.e("onPreviewFrame:", "unsupported color format: " + encoderColorFormat);
        }
    }
    
    /**
     * Copies the centered dstWidth columns of an NV21 frame into NV12, mirroring each row for the
     * front camera and writing rows bottom-up for 180 degrees. With srcWidth 640 and dstWidth 480,
     * offset is 80, so each 480-byte row starts 80 bytes in; dst needs dstWidth * srcHeight * 3 /
     * 2 bytes.
     */
    protected boolean cropNV21ToNV12(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, boolean front, boolean degree180) {
        // Portrait frames return false and leave dst untouched.
        if (srcHeight > srcWidth) {
            // avoid confusion...
            return false;
        }
        
        // doNotMirrorFrontCamera overrides the caller's front flag for luma and chroma alike.
        if (doNotMirrorFrontCamera) {
            front = false;
        }
        
        int offset = (srcWidth -  dstWidth) / 2;
        int cropnum = dstWidth;
        
        int srcPos = 0;
        int dstPos = 0;
        // For 180 degrees, source row 0 lands on the last destination row.
        int dstY = degree180 ? (srcHeight - 1) : 0;
        for (int i = 0; i < srcHeight; i++) {
            srcPos = srcWidth * i + offset;
            dstPos = cropnum * dstY;
            if (front) {// 前置摄像头需要左右翻转一下
                reverseCopy(src, srcPos, dst, dstPos, cropnum);
            } else {
                System.arraycopy(src, srcPos, dst, dstPos, cropnum);
            }
            if (degree180) {
                dstY--;
            } else {
                dstY++;
            }
        }
        
        // k is where the NV21 interleaved chroma starts, right after the full-width luma plane.
        int k = srcWidth * srcHeight;
        // An interleaved chroma row has one byte per luma column, so the byte offset equals the
        // luma column offset.
        int uvOffset = (offset * 2) / 2;
        int dstPos0 = cropnum * srcHeight;
        int halfnum = cropnum / 2;
        // Rounds the copied chroma width down to whole pairs: a cropnum of 481 copies 480 bytes
        // per row.
        int uvWidth = halfnum * 2;
        // UV source rows are read bottom-up when rotated by 180 degrees
        int uvRow;
        int uvRowEnd;
        if (degree180) {
            uvRow = srcHeight / 2 - 1;
            uvRowEnd = 0;
        } else {
            uvRow = 0;
            uvRowEnd = srcHeight / 2;
        }
        // Destination chroma rows are always written top-down; with degree180 and srcHeight 480,
        // source rows 239 down to 0 are read.
        do {
            int srcPos1 = k + srcWidth * uvRow + uvOffset;
            if (front) {
                // Pairs are read right to left so chroma mirrors along with luma, while the two
                // bytes of a pair keep their roles.
                for (int i = uvWidth - 2; i >= 0; i -= 2) { // VU *=> UV
                    if (swapUVPlane()) {
                        dst[dstPos0] = src[srcPos1 + i];
                        dst[dstPos0 + 1] = src[srcPos1 + i + 1];    
                    } else {
                        // nv21 need swap u and v
                        dst[dstPos0 + 1] = src[srcPos1 + i];
                        dst[dstPos0] = src[srcPos1 + i + 1];
                    }
                    dstPos0 += 2;
                }
            } else {
                for (int i = 0; i < uvWidth; i += 2) { // VU *=> UV
                    if (swapUVPlane()) {
                        dst[dstPos0] = src[srcPos1 + i];
                        dst[dstPos0 + 1] = src[srcPos1 + i + 1];    
                    } else {
                        // nv21 need swap u and v
                        dst[dstPos0 + 1] = src[srcPos1 + i];
                        dst[dstPos0] = src[srcPos1 + i + 1];
                    }
                    dstPos0 += 2;
                }
            }
        } while (degree180 ? --uvRow >= uvRowEnd : ++uvRow < uvRowEnd);
        
        return true;
    }
    
    
    /**
     * Walks source columns left to right, each from the bottom row up, so each column becomes one
     * output row. Every luma byte is followed by one chroma byte, taken from alternate halves of
     * the pair by row parity; dst needs srcHeight * columns * 2 bytes.
     */
    protected boolean rotateNV21Degree90ToYuv422(byte[] src, byte[] dst, int srcWidth, int srcHeight) {  
       int y, y_count = 0;
       int uv_value_index = srcWidth * srcHeight;  
       // Chroma row stride is srcWidth rounded down to even.
       int uv_stride = (srcWidth / 2) * 2;
       
       int offset = 0; // for crop lines
       int columns = srcWidth;
       if (cropVideo) {
           if (srcHeight > srcWidth)
               return false; // for crop lines, only support input height is great than width
           // The offset is forced even so that i / 2 starts on a chroma pair; 640x478 gives 81,
           // trimmed to 80, keeping one extra left column and one fewer on the right.
           offset = (srcWidth - srcHeight) / 2;
           if (offset > 0) {
               if (offset % 2 != 0) {
                   offset--; //少裁一点 XXX
               }
           }
           columns = srcHeight;
       }
       
       for (int i = offset; i < offset + columns; i++) {
           for (y = srcHeight - 1; y >= 0; y-- ) {  
               dst[y_count++] = src[i + y * srcWidth];
               if (swapUVPlane()) {
                   if (y % 2 == 0) {
                       dst[y_count++] = src[uv_value_index + (y / 2) * uv_stride + (i / 2) * 2];
                   } else {
                       dst[y_count++] = src[uv_value_index + (y / 2) * uv_stride + (i / 2) * 2 + 1];
                   }
               } else {
                   if (y % 2 == 0) {
                       dst[y_count++] = src[uv_value_index + (y / 2) * uv_stride + (i / 2) * 2 + 1];
                   } else {
                       dst[y_count++] = src[uv_value_index + (y / 2) * uv_stride + (i / 2) * 2];
                   }
               }
           }  
       }
       
       return true;
    }
    
    /**
     * Same layout as the 90 degree routine, but source columns are walked right to left, each
     * still from the bottom row up.
     */
    protected boolean rotateNV21Degree270ToYuv422(byte[] src, byte[] dst, int srcWidth, int srcHeight) {  
        int y, y_count = 0;
        
        int offset = 0; // for crop lines
        int columns = srcWidth;
        if (cropVideo) {
            if (srcHeight > srcWidth)
                return false; // for crop lines, only support input height is great than width
            offset = (srcWidth - srcHeight) / 2;
            if (offset > 0) {
                if (offset % 2 != 0) {
                    offset--; //少裁一点 XXX
                }
            }
            columns = srcHeight;
        }
        
        int u_index = srcWidth * srcHeight;
        int uv_stride = (srcWidth / 2) * 2;
        // Starts at the last kept column, offset + columns - 1.
        int i = columns + offset - 1;
        for (; i >= offset; i-- ) { // Y
            for (y = srcHeight - 1; y >= 0; y-- ) {  
                dst[y_count++] = src[i + y * srcWidth];  
                int vu = u_index + (y / 2) * uv_stride;
                if (swapUVPlane()) {
                    if (y % 2 == 0) {
                        dst[y_count++] = src[vu + ((i / 2) * 2)];
                    } else {
                        dst[y_count++] = src[vu + ((i / 2) * 2+1)];
                    }
                } else {
                    if (y % 2 == 0) {
                        dst[y_count++] = src[vu + ((i / 2) * 2+1)];
                    } else {
                        dst[y_count++] = src[vu + ((i / 2) * 2)];
                    }
                }
            }  
        }  
        return true;
     }

    @Override
    public void frameReceived(byte[] frame, int size, long timestamp, boolean keyFrame) {
        // Each encoded frame goes straight to the receiver with the encoder's size, timestamp and
        // key-frame flag.
        compressedDataReceiver.onRecvCompressedVideoData(frame, size, timestamp, keyFrame);
    }
    
    @Override
    public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
        // Missing sets are sent as empty arrays with length 0 instead of null.
        if (sps == null) {
            sps = new byte[0];
        }
        if (pps == null) {
            pps = new byte[0];
        }
        Log.i(TAG, String.format("avcParametersSetsEstablished: sps=%d, pps=%d", sps.length, pps.length));
        compressedDataReceiver.onRecvConfigurationData(sps, sps.length, pps, pps.length);
    }

    @Override
    public void encodeError(int errCode) {
        // Recording is stopped before the error is logged and the status change is sent.
        stopRecording();
        Log.e(TAG, String.format("encodeError: 0x%x(%d)", errCode, errCode));
        notifyStatusChange(3, -10);
    }
}
