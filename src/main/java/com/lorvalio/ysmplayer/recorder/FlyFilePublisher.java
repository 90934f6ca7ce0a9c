/*
 * Records audio and video to a file through a native publisher identified by an integer handle.
 * initPublisher obtains the handle. setCodecInfo stores settings in fields, and startPublish
 * pushes them to native code before opening the file. The receiver callbacks then forward raw or
 * compressed frames until stopPublish closes the file and destroyPublisher releases the handle.
 * The video callbacks drop frames while isStart is false, and the two canReceive methods latch to
 * true once native code first reports it can write.
 */
package com.lorvalio.ysmplayer.recorder;

import android.util.Log;

public class FlyFilePublisher implements IFlyMediaCompressedDataReceiver {

	private static String TAG = FlyFilePublisher.class.getName();

	/**
	 * Native handle, where -1 means no publisher exists or it has been destroyed. Every native
	 * call passes it as the first argument.
	 */
	private int publisherId = -1;

	/**
	 * Defaults used when setCodecInfo is not called. These values reach native code only inside
	 * startPublish.
	 */
	private int sampleRate = 44100;
	private int numChannels = 2;
	private int videoWidth = 320;
	private int videoHeight = 240;
	private int frameRate = 20;
	private int keyFrameInterval = 60;
	private int videoQuality = 6;

	private boolean isStart = false;
	/**
	 * Latches set by canReceiveData and canReceiveVideoData and cleared only by stopPublish.
	 */
	private boolean dataFlowStart = false;
	private boolean videoDataFlowStart = false;

	static {
		try {
			System.loadLibrary("audiomixer");
		} catch (Exception e) {
			Log.i(TAG, "loadLibrary failed: " + e.getMessage());
		}
	}

	public boolean initPublisher(int flags) {
		// A negative handle signals failure, and publisherId then keeps that negative value.
		publisherId = n_CreatePublisher(flags);
		if (publisherId < 0) {
			Log.i(TAG, "n_CreatePublisher return: " + publisherId);
			return false;
		}
		return true;
	}

	public boolean destroyPublisher() {
		n_DestroyPublisher(publisherId);
		publisherId = -1;
		return true;
	}

	public long getWriterAudioPts()
	{
		return n_GetWriterAudioPts(publisherId);
	}

	@Override
	public long getVideoStartTime() {
		// The native value is divided by 1000 with integer truncation, so 2500999 yields 2500.
		return n_GetVideoStartTime(publisherId) / 1000;
	}

	public int getVideoFps() {
		return n_GetFps(publisherId);
	}

	public double getBW() {
		return n_GetBandwidth(publisherId);
	}

	public void setAudioBitrate(int bitrate) {
		n_SetAudioBitrate(publisherId, bitrate);
	}

	/**
	 * Only stores the values, which take effect on the next startPublish, so this must be called
	 * before it. No value is range-checked.
	 */
	public void setCodecInfo(int sampleRate, int numChannels, int videoWidth,
			int videoHeight, int frameRate, int gop, int quality) {
		this.sampleRate = sampleRate;
		this.numChannels = numChannels;
		this.videoHeight = videoHeight;
		this.videoWidth = videoWidth;
		this.frameRate = frameRate;
		this.keyFrameInterval = gop;
		this.videoQuality = quality;
	}

	public void setWriteFlag(int flag) {
		n_SetWriteFlag(publisherId, flag);
	}
	
	public void setAudioIgnoreBytes(int ignore_bytes) {
		n_SetAudioIgnoreBytes(publisherId, ignore_bytes);
	}

	public boolean startPublish(String filename) {
		if (filename == null)
			return false;
		
		// The flipped argument is always passed as true from here.
		n_SetCodecInfo(publisherId, sampleRate, numChannels, videoWidth,
				videoHeight, frameRate, keyFrameInterval, true);
		n_SetVideoQuality(publisherId, videoQuality);

		int ret = n_OpenFile(publisherId, filename);
		if (ret != 0) {
			Log.e(TAG, "ConnectToServer failed: " + ret);
			return false;
		}

		isStart = true;

		return true;
	}

	public void stopPublish() {
		// After the file is closed all flags are reset, so the next session queries native code
		// again before reporting readiness.
		n_CloseFile(publisherId);
		isStart = false;
		dataFlowStart = false;
		videoDataFlowStart = false;
	}

	public void pause() {
		n_Pause(publisherId);
	}

	public void resume(long offsetMS) {
		n_Resume(publisherId, offsetMS);
	}

	@Override
	public void onRecvAudioData(byte[] data, int timestamp) {
		// Audio is forwarded without checking isStart, unlike the video callbacks.
		n_SendAudioData(publisherId, data, timestamp);
	}

	@Override
	public void onRecvVideoData(byte[] data_y, byte[] data_u, byte[] data_v,
			int width, int height) {
		if (isStart)
			n_SendVideoData(publisherId, data_y, data_u, data_v, width, height);
	}

	@Override
	public void onRecvVideoDataNV21(byte[] data, int width, int height,
			boolean flip, int timestamp) {
		if (isStart)
			n_SendVideoDataNV21(publisherId, data, width, height, flip,
					timestamp);
	}

	@Override
	public void onRecvVideoDataRGBA(byte[] data, int width, int height,
			boolean flip, int timestamp) {
		if (isStart) {
			// Only the pixel count is compared, so a 240x320 frame is accepted with a 320x240
			// setting. A 640x480 frame is logged and dropped.
			if (videoWidth * videoHeight != width * height) {
				Log.e(TAG, "onRecvVideoDataRGBA: "
						+ "scale not implemented!");
			} else {
				n_SendVideoDataRGBA(publisherId, data, width, height,
						timestamp, flip);
			}
		}
	}

	@Override
	public boolean canReceiveData() {
		// Once native code reports it can write, the result is cached, and later calls skip the
		// native query until stopPublish clears it. Before startPublish succeeds this always
		// returns false.
		if (dataFlowStart) {
			return true;
		} else if (isStart) {
			dataFlowStart = n_CanWrite(publisherId);
			return dataFlowStart;
		} else {
			return false;
		}
	}

	@Override
	public boolean canReceiveVideoData() {
		if (videoDataFlowStart) {
			return true;
		} else if (isStart) {
			videoDataFlowStart = n_CanWriteVideo(publisherId);
			return videoDataFlowStart;
		} else {
			return false;
		}
	}

	@Override
	public void onRecvCompressedVideoData(byte[] data, int size,
			long timestamp, boolean isKeyFrame) {
		if (isStart) {
			n_WriteCompressedVideoData(publisherId, data, size, timestamp, isKeyFrame);
		}
	}

	@Override
	public void onRecvCompressedAudioData(byte[] data, int size,
			long timestamp) {
		Log.e(toString(), "onRecvCompressedAudioData not implemented!");
	}

	@Override
	public void onRecvConfigurationData(byte[] data, int size,
			byte[] extradata, int extrasize) {
		if (isStart) {
			n_WriteH264VideoHead(publisherId, data, size,
					extradata, extrasize);
		}
	}

	private native int n_CreatePublisher(int flags);

	private native void n_DestroyPublisher(int pubId);

	private native void n_SetCodecInfo(int pubId, int sampleRate,
			int numChannels, int videoWidth, int videoHeight, int frameRate,
			int keyFrameInterval, boolean flipped);

	private native void n_SetVideoQuality(int pubId, int quality);

	private native void n_SetAudioBitrate(int pubId, int bitrate);

	private native void n_SetWriteFlag(int pubId, int flag);
	private native void n_SetAudioIgnoreBytes(int pubId, int ignore_bytes);

	private native int n_OpenFile(int pubId, String filename);

	private native void n_CloseFile(int pubId);

	private native void n_Pause(int pubId);

	private native void n_Resume(int pubId, long offsetMS);

	private native boolean n_CanWrite(int pubId);

	private native boolean n_CanWriteVideo(int pubId);

	private native void n_SendAudioData(int pubId, byte[] data, int timestamp);

	private native void n_SendVideoData(int pubId, byte[] data_y,
			byte[] data_u, byte[] data_v, int width, int height);

	private native void n_SendVideoDataRGBA(int pubId, byte[] data1,
			int width, int height, int timestamp, boolean flip);

	private native void n_SendVideoDataNV21(int pubId, byte[] data1,
			int width, int height, boolean flip, int timestamp);

	private native void n_WriteCompressedVideoData(int pubId, byte[] data,
			int size, long timestamp, boolean keyFrame);

	private native void n_WriteH264VideoHead(int pubId, byte[] data, int size,
			byte[] extraData, int extraDataSize);

	private native int n_GetFps(int pubId);

	private native double n_GetBandwidth(int pubId);

	private native long n_GetWriterAudioPts(int pubId);
	private native long n_GetVideoStartTime(int pubId);

}
