package com.lorvalio.ysmplayer.recorder;

import android.os.Handler;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;

/**
 * 录音 + MediaCodec AAC 硬编码, 编码后的数据交给推流器 (IFlyMediaCompressedDataReceiver)
 */
public class FlyAudioRecorderHardware extends FlyAudioRecorder implements EncodedFrameListener {
	private static String TAG = FlyAudioRecorderHardware.class.getName();

	private AacEncoder aacEncoder = null;
	private boolean encoderOpened = false;
	private int bitrate = 64000;
	private IFlyMediaCompressedDataReceiver compressedDataReceiver = null;

	public FlyAudioRecorderHardware(Handler handler, IFlyMediaDataReceiver receiver) {
		super(handler, receiver);
		compressedDataReceiver = (IFlyMediaCompressedDataReceiver) receiver;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	@Override
	public boolean startRecording() {
		if (isRecording()) {
			return true;
		}
		if (!waitPreviousThread()) {
			return false;
		}
		aacEncoder = new AacEncoder();
		aacEncoder.setSampleRate(sampleRate);
		aacEncoder.setChannelCount(channelNumber);
		aacEncoder.setOutputBitrate(bitrate);
		aacEncoder.setFrameListener(this);
		if (!aacEncoder.initWriter() || !aacEncoder.open(null)) {
			Log.e(TAG, "AAC encoder open failed!");
			notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_ENCODER);
			return false;
		}
		encoderOpened = true;
		if (!super.startRecording()) {
			closeEncoder();
			return false;
		}
		return true;
	}

	@Override
	protected void onAudioData(byte[] pcm, int len) {
		aacEncoder.offerEncoder(pcm);
	}

	@Override
	protected void onRecordingStopped() {
		closeEncoder();
	}

	private void closeEncoder() {
		if (encoderOpened) {
			encoderOpened = false;
			aacEncoder.close();
		}
	}

	@Override
	public void frameReceived(byte[] data, int size, long pts, boolean keyFrame) {
		compressedDataReceiver.onRecvCompressedAudioData(data, size, pts);
	}

	@Override
	public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
		Log.w(TAG, "avcParametersSetsEstablished: should not receive this!");
	}

	@Override
	public void encodeError(int errorCode) {
		Log.e(TAG, String.format("encodeError: 0x%x(%d)", errorCode, errorCode));
		stopRecording();
		notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_ENCODER);
	}
}
