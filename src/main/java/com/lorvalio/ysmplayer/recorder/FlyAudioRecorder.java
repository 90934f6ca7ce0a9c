package com.lorvalio.ysmplayer.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;

import java.util.Arrays;

/**
 * 麦克风录音: AudioRecord 采集 16bit PCM, 交给数据接收者 (推流器/文件写入器)
 * 状态消息 senderId = 2: 1 开始, 2 停止, 3 出错(-20 无音频)
 */
public class FlyAudioRecorder implements Runnable {
	private static String TAG = FlyAudioRecorder.class.getName();

	protected Handler messageHandler = null;
	protected IFlyMediaDataReceiver dataReceiver = null;

	protected int sampleRate = 44100;
	protected int channelNumber = 1;
	protected int recBufferCount = 1;
	protected int minBufferSize = 0;
	protected int recBufferSize = 0;
	protected int volume = 100;	// 百分比

	private AudioRecord audioRecord = null;
	private AudioTrack echoTrack = null;
	private boolean micEchoEnabled = false;
	private volatile boolean recorderRunning = false;
	private volatile boolean threadRunning = false;
	private volatile boolean recorderPaused = false;
	private Thread recordThread = null;

	public FlyAudioRecorder(Handler handler, IFlyMediaDataReceiver receiver) {
		this.messageHandler = handler;
		this.dataReceiver = receiver;
	}

	public boolean initRecorder(int sampleRate) {
		setSampleRate(sampleRate);
		return initRecorder();
	}

	// 检查当前采样率/声道是否可录音
	public boolean initRecorder() {
		minBufferSize = AudioRecord.getMinBufferSize(sampleRate, getChannelConfig(),
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize <= 0) {
			Log.e(TAG, "getMinBufferSize failed: " + minBufferSize + ", sampleRate=" + sampleRate);
			return false;
		}
		Log.i(TAG, "initRecorder: sampleRate=" + sampleRate + ", channels=" + channelNumber + ", minSize=" + minBufferSize);
		return true;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	// 录音缓冲区为最小缓冲区的倍数
	public void setUseDoubleRecBuffer(int count) {
		this.recBufferCount = count < 1 ? 1 : count;
	}

	public boolean enableMicEcho(boolean enable) {
		micEchoEnabled = enable;
		return true;
	}

	public boolean isMicEchoEnabled() {
		return micEchoEnabled;
	}

	public void setVolume(int percent) {
		this.volume = percent < 0 ? 0 : percent;
	}

	public boolean isRunning() {
		return recorderRunning || threadRunning;
	}

	// 录音机缓存的字节数 (音视频同步时需要跳过)
	public int getAudioOutputBuffer() {
		return recBufferSize;
	}

	protected boolean isRecording() {
		return recorderRunning;
	}

	protected boolean waitPreviousThread() {
		Thread oldThread = recordThread;
		if (threadRunning && oldThread != null && oldThread != Thread.currentThread()) {
			try {
				oldThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return !threadRunning;
	}

	public boolean startRecording() {
		if (isRecording()) {
			Log.w(TAG, "Recorder already running!");
			return true;
		}
		if (!waitPreviousThread()) {
			Log.w(TAG, "Previous record thread still finishing!");
			return false;
		}
		if (minBufferSize <= 0 && !initRecorder()) {
			notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_NO_AUDIO);
			return false;
		}
		recBufferSize = minBufferSize * recBufferCount;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, getChannelConfig(),
					AudioFormat.ENCODING_PCM_16BIT, recBufferSize);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "new AudioRecord failed: " + e.getMessage());
			audioRecord = null;
		}
		if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "AudioRecord not initialized!");
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_NO_AUDIO);
			return false;
		}
		recorderPaused = false;
		recorderRunning = true;
		threadRunning = true;
		recordThread = new Thread(this, "FlyAudioRecorder");
		recordThread.start();
		return true;
	}

	public void stopRecording() {
		recorderRunning = false;
	}

	public void pause() {
		recorderPaused = true;
	}

	public void resume() {
		recorderPaused = false;
	}

	public void destroy() {
		stopRecording();
		Thread thread = recordThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Log.w(TAG, "destroy interrupted");
			}
		}
		recordThread = null;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[minBufferSize];
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			Log.e(TAG, "startRecording failed: " + e.getMessage());
			recorderRunning = false;
			releaseRecorder();
			threadRunning = false;
			notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_NO_AUDIO);
			return;
		}
		notifyStatusChange(FlyMediaStatusMessage.MSG_START, 0);

		while (recorderRunning) {
			int len = audioRecord.read(buffer, 0, buffer.length);
			if (len == AudioRecord.ERROR_INVALID_OPERATION || len == AudioRecord.ERROR_BAD_VALUE) {
				Log.e(TAG, "AudioRecord read error: " + len);
				recorderRunning = false;
				notifyStatusChange(FlyMediaStatusMessage.MSG_ERROR, FlyMediaStatusMessage.ERROR_NO_AUDIO);
				break;
			}
			if (len <= 0 || recorderPaused) {
				continue;
			}
			byte[] pcm = Arrays.copyOf(buffer, len);
			if (volume != 100) {
				applyVolume(pcm, len);
			}
			if (micEchoEnabled) {
				playEcho(pcm, len);
			}
			if (dataReceiver != null && dataReceiver.canReceiveData()) {
				onAudioData(pcm, len);
			}
		}

		releaseRecorder();
		onRecordingStopped();
		threadRunning = false;
		notifyStatusChange(FlyMediaStatusMessage.MSG_STOP, 0);
	}

	// 录到的一段 PCM 数据
	protected void onAudioData(byte[] pcm, int len) {
		dataReceiver.onRecvAudioData(pcm, len);
	}

	// 录音线程结束前调用
	protected void onRecordingStopped() {
	}

	private void releaseRecorder() {
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			Log.w(TAG, "AudioRecord stop: " + e.getMessage());
		}
		audioRecord.release();
		audioRecord = null;
		if (echoTrack != null) {
			echoTrack.release();
			echoTrack = null;
		}
	}

	private void applyVolume(byte[] pcm, int len) {
		for (int i = 0; i + 1 < len; i += 2) {
			int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sample = sample * volume / 100;
			if (sample > Short.MAX_VALUE) sample = Short.MAX_VALUE;
			if (sample < Short.MIN_VALUE) sample = Short.MIN_VALUE;
			pcm[i] = (byte) sample;
			pcm[i + 1] = (byte) (sample >> 8);
		}
	}

	// 耳返: 把录到的声音同时播放出来
	private void playEcho(byte[] pcm, int len) {
		if (echoTrack == null) {
			int outChannel = channelNumber > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			int size = Math.max(minBufferSize,
					AudioTrack.getMinBufferSize(sampleRate, outChannel, AudioFormat.ENCODING_PCM_16BIT));
			try {
				echoTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, outChannel,
						AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
				echoTrack.play();
			} catch (Exception e) {
				Log.e(TAG, "Mic echo failed: " + e.getMessage());
				echoTrack = null;
				micEchoEnabled = false;
				return;
			}
		}
		echoTrack.write(pcm, 0, len);
	}

	private int getChannelConfig() {
		return channelNumber > 1 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
	}

	protected void notifyStatusChange(int type, int value) {
		if (messageHandler != null) {
			FlyMediaStatusMessage status = new FlyMediaStatusMessage(FlyMediaStatusMessage.ID_AUDIO_RECORDER);
			status.setMessageType(type);
			status.setIntValue(value);
			Message msg = messageHandler.obtainMessage();
			msg.obj = status;
			messageHandler.sendMessage(msg);
		}
	}
}
