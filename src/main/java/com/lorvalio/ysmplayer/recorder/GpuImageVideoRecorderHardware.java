/*
 * Feeds camera frames into a hardware AVC encoder and hands the encoded output to the data
 * receiver. initVideoRecorder builds the encoder and reads its colour format. Changes to target
 * size or fps push new parameters to the encoder. startPreview opens encoding and stopPreview
 * closes it. onReadPixelData queues a pixel buffer in mByteBufferPool only when the recorder is
 * not paused, the receiver has given a positive start time, and the frame falls in a new time
 * unit; every other buffer goes straight back. processByteBuffer converts a pixel buffer into mYuv
 * as I420 or NV12 for the encoder, and the encoder callbacks pass frames, SPS/PPS and errors back
 * out.
 */
package com.lorvalio.ysmplayer.recorder;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.utils.YuvTools;

import java.nio.ByteBuffer;

public class GpuImageVideoRecorderHardware extends GpuImageVideoRecorder implements EncodedFrameListener {

	private static String TAG = GpuImageVideoRecorderHardware.class.getName();
	
	private AvcEncoder mEncoder = null;
	private boolean mEncoderRunning = false;
	/**
	 * Scratch array that receives each converted frame and is passed to offerEncoder.
	 * updateTargetVideoSize grows it to width*height*4 bytes when the target size needs more room.
	 */
	private byte[] mYuv = new byte[1280 * 720];
	
	/**
	 * Copied from the encoder after initWriter succeeds. Only COLOR_FormatYUV420Planar selects
	 * I420 conversion; any other value, including the initial 0, selects NV12.
	 */
	private int encoderColorFormat = 0;
	
	private IFlyMediaCompressedDataReceiver compressedDataReceiver = null;
	
	public GpuImageVideoRecorderHardware(Handler handler, Activity activity, IFlyMediaDataReceiver dataReceiver, SurfaceView sv) {
		super(handler, activity, dataReceiver, sv);
		
		// The receiver must implement IFlyMediaCompressedDataReceiver, because the encoder
		// callbacks below deliver their output through this cast reference; a receiver of any
		// other type makes this cast throw ClassCastException.
		compressedDataReceiver = (IFlyMediaCompressedDataReceiver)dataReceiver;
	}
	
	@Override
	public boolean initVideoRecorder(int cameraId) {
		if (!super.initVideoRecorder(cameraId)) {
			return false;
		}

		mEncoder = new AvcEncoder();

		// cameraMaxFps is divided by 1000 with integer division, so 30000 becomes 30 fps and 29970
		// becomes 29.
		if (!mEncoder.initWriter( wantedVideoWidth, wantedVideoHeight, cameraMaxFps / 1000, true)) {
			Log.e(TAG, "initWriter failed!");
			return false;
		}
		encoderColorFormat = mEncoder.getColorFormat();
		
		// Without this registration, frameReceived, avcParametersSetsEstablished and encodeError
		// are not called on this recorder.
		mEncoder.setFrameListener(this);
		
		return true;
	}

	public void destroyVideoRecorder() {
		// Preview and encoding are stopped before the base recorder is torn down, and the encoder
		// writer is destroyed last.
		stopPreview();
		super.destroyVideoRecorder();
		
		if (mEncoder != null) {
			mEncoder.destroyWriter();
		}
	}
	
	/**
	 * 设置摄像头采集的帧率
	 * @param fps
	 * @hide
	 */
	@Override
	public void setCameraFps(int fps) {
		// Like setTestMode and setBandwidth, this uses mEncoder, which stays null until
		// initVideoRecorder has succeeded.
		super.setCameraFps(fps);
		setupEncoderParam();
	}
	
	/**
	 * 设置视频的编码测试模式
	 * @param mode
	 */
	public void setTestMode(int mode) {
		mEncoder.setTestMode(mode);
	}
	
	/**
	 * 设置视频的码率
	 * @param bandwidth
	 */
	public void setBandwidth(int bandwidth) {
		mEncoder.setBitrate(bandwidth);
	}
	
	@Override
	protected void updateTargetVideoSize() {
		super.updateTargetVideoSize();
		// target size is ready, update mYuv size
		if (mYuv.length < mTargetWidth * mTargetHeight * 4) {
			mYuv = new byte[mTargetWidth * mTargetHeight * 4];
		}
		setupEncoderParam();
	}

	private void setupEncoderParam() {
		Log.w(TAG, "Encoder target size: " + mTargetWidth + "x" + mTargetHeight);
		mEncoder.setEncoderSize(mTargetWidth, mTargetHeight, cameraMaxFps / 1000);
	}

	public boolean startEncoding(String videoSavePath) {
		// A repeated call while encoding is running is a no-op that still reports success.
		if (mEncoderRunning) {
			Log.w(TAG, "Encoder is running...");
			return true;
		}
		if (!mEncoder.open(videoSavePath)) {
			Log.e(TAG, "Open file failed: " + videoSavePath);
			return false;
		}	
		mEncoderRunning = true;
		return true;
	}

	public void stopEncoding() {
		if (!mEncoderRunning) {
			return;
		}
		mEncoder.close();
		mEncoderRunning = false;
	}

	public void stopPreview() {
		if (!previewRunning) {
			return;
		}
		stopEncoding();
		super.stopPreview();
	}
	
	@Override
	public boolean startPreview(int cameraId) {
		if (previewRunning) {
			return true;
		}
		if (!super.startPreview(cameraId)) {
			return false;
		}
		// Encoding opens with a null path. If it fails, the preview that was just started is
		// stopped again, so the preview never runs without the encoder.
		if (!startEncoding(null)) {
			stopPreview(); 
			Log.e(TAG, "startRecord failed!");
			return false;
		}
		return true;
	}
	
	
	public void resume(long timestamp) {
		// Only acts when the recorder is paused. The encoder's start timestamp is moved to the
		// resume time.
		if (!recorderPaused) {
			return;
		}
		super.resume(timestamp);
		mEncoder.updateStartTimestamp(timestamp);
	}
	
	@Override
	protected void processByteBuffer(ByteBuffer buffer) {
		if (null == buffer) return;
		
		// Rotation stays 0 unless simulated screen rotation is on.
		int rotation = 0;
		if (useSimulatedScreenRotation){
			rotation = simulatedCameraRotation;
		}
		
		try {
			if (encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
				// buffer.array() needs a buffer with an accessible backing array. mSourceWidth and
				// mSourceHeight describe the input, and the output goes into mYuv.
				YuvTools.RBGAtoYUVI420withRotation(buffer.array(), mSourceWidth, mSourceHeight, mYuv, rotation, mirrorImage);
			} else {
				YuvTools.RBGAtoNV12withRotation(buffer.array(), mSourceWidth, mSourceHeight, mYuv, rotation, mirrorImage);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
			
		// The pixels have already been copied into mYuv, so the buffer can go back to the pool
		// before encoding.
		returnImageBuffer(buffer);
		mEncoder.offerEncoder(mYuv);
	}
	
	@Override
	public void onReadPixelData(ByteBuffer buffer, int width, int height, long timestamp) {
		if (recorderPaused) {
			returnImageBuffer(buffer);
			return;
		}
		
		if ((dataReceiver != null) && (dataReceiver.canReceiveData())){
			boolean needPush = true;

			long nowTime = System.currentTimeMillis();
			int diffTime = 0;
			// Until the receiver reports a start time above 0, every frame is dropped. The first
			// frame accepted sets firstFrameTime and the encoder's start timestamp, and it is
			// pushed itself.
			if (firstFrameTime < 0) {
			    long startOffset = dataReceiver.getVideoStartTime();
			    if(startOffset<=0){
				    returnImageBuffer(buffer);
				    return;
                }
				firstFrameTime = nowTime;
				mEncoder.setStartTimestamp(startOffset);
			} else {
				// Elapsed milliseconds divided by timebase gives a time-unit index, and only one
				// frame per index is pushed. With timebase 33, frames at 40, 60 and 70 ms give 1,
				// 1 and 2, so the second is dropped. A negative index, when the clock steps back,
				// is also dropped.
				diffTime = (int) ((nowTime - firstFrameTime) / timebase);
				if ((diffTime != lastFrameInTU) && (diffTime>= 0)) {
					lastFrameInTU = diffTime;
				} else {   
					needPush = false;
				}
			}

			if (needPush){
				try {
					// If put is interrupted, the buffer is returned so it is not lost from the
					// pool.
					mByteBufferPool.put(buffer);
				} catch (InterruptedException e) {
					returnImageBuffer(buffer);
					e.printStackTrace();
				}
			} else {
				returnImageBuffer(buffer);
			}

		} else {
			returnImageBuffer(buffer);
		}
	}
	
	@Override
	public void onReadYuvData(byte [] yuvBuffer, int width, int height) {
		// Follows the same pause and time-unit rules as onReadPixelData, but the YUV array goes
		// straight to the encoder with no conversion and no buffer to return.
		if (recorderPaused) {
			return;
		}

		if ((dataReceiver != null) && (dataReceiver.canReceiveData())){
			boolean needPush = true;

			long nowTime = System.currentTimeMillis();
			if (firstFrameTime < 0) {
			    long startOffset = dataReceiver.getVideoStartTime();
			    if(startOffset<=0){
				    return;
                }
				firstFrameTime = nowTime;
				mEncoder.setStartTimestamp(startOffset);
			} else {
				int diffTime = (int) ((nowTime - firstFrameTime) / timebase);
				if ((diffTime != lastFrameInTU) && (diffTime >= 0)) {
					lastFrameInTU = diffTime;
				} else {   
					needPush = false;
				}
			}

			if (needPush){
				mEncoder.offerEncoder(yuvBuffer);
			}
		}
	}
	
	
	@Override
	public void frameReceived(byte[] frame, int len, long timestamp, boolean isKeyFrame) {
		// Negative timestamps are clamped to 0 before forwarding.
		if (timestamp<0) {
			timestamp = 0;
		}
		compressedDataReceiver.onRecvCompressedVideoData(frame, len, timestamp, isKeyFrame);
	}

	@Override
	public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
		// A missing parameter set is replaced by an empty array, so the receiver gets length 0
		// rather than null.
		if (null == sps) {
			sps = new byte[0];
		}
		if (null == pps) {
			pps = new byte[0];
		}
		Log.i(TAG, 
				String.format("avcParametersSetsEstablished: sps=%d, pps=%d", sps.length, pps.length));
		compressedDataReceiver.onRecvConfigurationData(sps, sps.length, pps, pps.length);
	}

	@Override
	public void encodeError(int errCode) {
		// Encoding is stopped before the status change is reported.
		stopEncoding();
		Log.e(TAG, String.format("encodeError: 0x%x(%d)", errCode, errCode));
		notifyStatusChange(3, -10);
	}
}
