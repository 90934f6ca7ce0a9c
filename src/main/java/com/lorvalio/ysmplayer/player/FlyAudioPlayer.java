/*
 * Plays 16-bit PCM through an AudioTrack on a dedicated thread. Samples are pulled from an
 * IFlyMediaDataProvider in readSize chunks. initPlayer sizes the buffers and must run before
 * startPlay. The helpers then derive buffer latency and bytes-to-skip from those sizes. Start and
 * stop of the thread are posted to a Handler as status codes 1 and 2.
 */
package com.lorvalio.ysmplayer.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;
import com.lorvalio.ysmplayer.FlyMediaUtils;

public class FlyAudioPlayer implements Runnable, android.media.AudioTrack.OnPlaybackPositionUpdateListener {

	/**
	 * Cleared by stopPlay to ask the loop to end.
	 */
	private boolean playerRunning = false;
	/**
	 * Stays true until the thread has released the track, so isRunning and startPlay see a
	 * stopping thread as still active.
	 */
	private boolean threadRunning = false;
	private AudioTrack audioTrack = null;
	private int sampleRate = 11025;
	private int channelFormat = AudioFormat.CHANNEL_OUT_MONO;
	
	// Buffer sizes in bytes; the playback buffer is scaled by the channel count
	private static final int AUDIO_BUFFER_SIZE = 8192;
	private static final int AUDIO_BUFFER_READ_SIZE = 8192;
	private static final int MAX_AUDIO_BUFFER_READ_SIZE = 32768;
	private int bufSize = AUDIO_BUFFER_SIZE;
	private int readSize = 4096;
	private Handler messageHandler = null;
	private IFlyMediaDataProvider dataProvider = null;

	public FlyAudioPlayer(Handler messageHandler, IFlyMediaDataProvider dataProvider) {
		this.messageHandler = messageHandler;
		this.dataProvider = dataProvider;
	}
	
	public boolean initPlayer(int sampleRate, int channelCount) {
		this.sampleRate = sampleRate;
		this.channelFormat = (channelCount > 1) ? 
				AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

		// Calculate the minimum size of audio buffer
		int minSize = AudioTrack.getMinBufferSize(this.sampleRate, channelFormat,
				AudioFormat.ENCODING_PCM_16BIT);
		// Example: stereo gives 8192 * 2 = 16384 bytes; if the platform minimum were 20000,
		// bufSize becomes 20000.
		bufSize = AUDIO_BUFFER_SIZE * channelCount;
		bufSize = Math.max(bufSize, minSize);
		// readSize is at least 8192 and at most 32768, whatever minSize is.
		readSize = Math.max(AUDIO_BUFFER_READ_SIZE, minSize);
		if (readSize > MAX_AUDIO_BUFFER_READ_SIZE) {
			readSize = MAX_AUDIO_BUFFER_READ_SIZE;
		}

		Log.i("Init FlyAudioPlayer", String.format("minSize=%d, " +
				"readSize=%d, bufSize=%d, sr=%d, ch=%d", 
				minSize, readSize, bufSize, sampleRate, channelCount));

		return true;
	}
	
	public int getBufferTime() {
		// assumes 16bit samples
		int bytesPerSecond = sampleRate * 2;
		if (channelFormat == AudioFormat.CHANNEL_OUT_STEREO) {
			bytesPerSecond *= 2;
		}
		// Example: 44100 Hz stereo gives 176400 bytes per second, so 16384 bytes yields 92 ms.
		// Mono at 11025 with 8192 bytes yields 371 ms.
		return 1000 * bufSize / bytesPerSecond;
	}
	
	public int getAudioBufferSize() {
		return bufSize;
	}
	
	/**
	 * Example: bufSize 16384 and readSize 8192 give 8192 when re-registering, otherwise the full
	 * 16384. Negative results are clamped to 0.
	 */
	public int getBytesToIgnore(boolean reRegisterAudioFrames) {
		int ignoreBytes = bufSize;
		if (reRegisterAudioFrames) {
			ignoreBytes -= readSize;
		}
		if (ignoreBytes < 0) ignoreBytes = 0;
		return ignoreBytes;
	}
	
	public boolean isRunning() {
		return (playerRunning || threadRunning);
	}

	/**
	 * Refuses to start while a previous thread is still winding down.
	 */
	public void startPlay() {
		if (isRunning()) return;

		playerRunning = true;
		Thread playerThread = new Thread(this);
		playerThread.start();
	}

	/**
	 * Only signals the loop; the track is released later on the player thread.
	 */
	public void stopPlay() {
		if (!playerRunning) return;
		playerRunning = false;
	}

	public void pause() {
		// Copied locally because the player thread may set audioTrack to null at any moment.
		AudioTrack track = audioTrack;
		if (playerRunning && track != null) {
			track.pause();			
		}
	}

	public void resume() {
		AudioTrack track = audioTrack;
		if (playerRunning && track != null) {
			track.play();			
		}
	}

	@Override
	public void run() {
		threadRunning = true;
		// Maximum priority helps keep the track fed without gaps.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		try {
			// The voice-call stream is used when FlyMediaUtils.isBluetoothConnected() returns
			// true, the music stream otherwise.
			if (FlyMediaUtils.isBluetoothConnected()) {
				audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
						sampleRate, channelFormat,
						AudioFormat.ENCODING_PCM_16BIT, bufSize,
						AudioTrack.MODE_STREAM);
			} else {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, channelFormat,
						AudioFormat.ENCODING_PCM_16BIT, bufSize,
						AudioTrack.MODE_STREAM);
			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			Log.e("FlyAudioPlayer", iae.getMessage());
			playerRunning = false;
			threadRunning = false;
			return;
		}

		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e("FlyAudioPlayer", "AudioTrack not initialized");
			audioTrack.release();
			audioTrack = null;
			playerRunning = false;
			threadRunning = false;
			return;
		}

		// A fresh array is all zeros, which in 16-bit PCM is silence. Writing it primes the track
		// before real data arrives.
		byte[] tempAudio = new byte[bufSize];

        notifyStatusChange(1);
		audioTrack.play();
		audioTrack.flush();		
		audioTrack.write(tempAudio, 0, tempAudio.length);

		// While paused, or when the provider has no data, the loop sleeps 20 ms instead of
		// spinning.
		while (playerRunning) {
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				if (!fillBuffer(audioTrack)) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						Log.w("FlyAudioPlayer", e.getMessage());
					}					
				}
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Log.w("FlyAudioPlayer", e.getMessage());
				}
			}
		}

		// Teardown runs on this thread, after which threadRunning clears and stop is reported.
		audioTrack.pause();
		audioTrack.flush();  
		audioTrack.release();
		audioTrack = null;

		threadRunning = false;
        notifyStatusChange(2);
	}
	
	@Override
	public void onMarkerReached(AudioTrack track) {
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
	}

	private boolean fillBuffer(AudioTrack aTrack) {
		// A null or empty result counts as no data. A short result is still written, but a warning
		// is logged.
		byte[] audio = dataProvider.getAudioData(readSize);
		if ((audio != null) && (audio.length > 0)) {
			if (readSize != audio.length) {
				Log.w("FlyAudioPlayer", "Wanted size: " + readSize + 
						" not equal return: " + audio.length);
			}
			int ret = aTrack.write(audio, 0, audio.length);
			// Only these two error codes count as failure; any other return, including a partial
			// count, is treated as success.
			if ((ret == AudioTrack.ERROR_INVALID_OPERATION) ||
					(ret == AudioTrack.ERROR_BAD_VALUE)) {
				Log.e("FlyAudioPlayer", "write data failed: " + ret);
				return false;
			}
		} else {
			Log.w("FlyAudioPlayer", "getAudioData return 0");
			return false;
		}
		return true;
	}
	
	private void notifyStatusChange(int Code) {
		if (messageHandler != null) {
			FlyMediaStatusMessage mess = new FlyMediaStatusMessage(12);
			mess.setMessageType(Code);

			Message msg = messageHandler.obtainMessage();
			msg.obj = mess;
			messageHandler.sendMessage(msg);
        }
    }
}
