package com.lorvalio.ysmplayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

public class FlyMediaUtils {
	private static final String TAG = "FlyMediaUtils";

	// 依次尝试的录音采样率
	private static final int[] AUDIO_SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};

	/**
	 * 返回麦克风可用的采样率: 优先使用期望值, 不支持时按常用采样率从高到低选取
	 */
	public static int findBestFitAudioSampeRate(int wantedRate) {
		if (isSampleRateSupported(wantedRate)) {
			return wantedRate;
		}
		for (int rate : AUDIO_SAMPLE_RATES) {
			if (isSampleRateSupported(rate)) {
				Log.w(TAG, "Sample rate " + wantedRate + " not supported, use " + rate);
				return rate;
			}
		}
		return wantedRate;
	}

	private static boolean isSampleRateSupported(int rate) {
		if (rate <= 0) {
			return false;
		}
		int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		return size > 0;
	}

	/**
	 * 蓝牙耳机是否已连接 (连接时音频走通话通道)
	 */
	public static boolean isBluetoothConnected() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null || !adapter.isEnabled()) {
				return false;
			}
			return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		} catch (Exception e) {
			Log.w(TAG, "isBluetoothConnected: " + e.getMessage());
			return false;
		}
	}
}
