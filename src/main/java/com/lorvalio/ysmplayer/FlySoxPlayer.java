/*
 * Plays a media URL. start() hands the URL to a receiver that feeds the audio player and delivers
 * decoded YUV frames to onRecvVideoData. The receiver (sender 13) and the audio player (sender 12)
 * report status through a handler whose callback is this object. A receiver start message triggers
 * doPublisherStart, which reads the stream info, sizes the video and starts the audio player.
 * Stopping unwinds through these messages: the player stops first, then the receiver, and
 * engineStop is reported last. playerRunning, playerPaused, displayOn and frameSize are the state
 * these paths share.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.player.FlyAudioPlayer;
import com.lorvalio.ysmplayer.player.FlySoxReceiver;
import com.lorvalio.ysmplayer.player.IFlyMediaDataReceiver;
import com.lorvalio.ysmplayer.player.VideoRenderer;
import com.lorvalio.ysmplayer.player.VideoStreamsView;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FlySoxPlayer implements Handler.Callback, IFlyMediaDataReceiver {

	public static final int PLAYER_MODE_NORMAL = 0;
	public static final int PLAYER_MODE_AUDIO_ONLY = 1;

	private final Handler messageHandler;
	protected final FlySoxReceiver audioReceiver;
	protected final FlyAudioPlayer audioPlayer;
	protected boolean playerRunning = false;
	private IFlyMediaCallback statusCallback = null;
	private Activity mainActivity = null;
	private VideoStreamsView videoView = null;
	/**
	 * Stays 0x0 until stream info reports nonzero dimensions. getSourceVideoSize returns this same
	 * object, so callers see later updates.
	 */
	private Point frameSize = new Point(0, 0);
	private VideoRenderer.I420Frame blackImage = null;
	protected boolean displayOn = true;
	protected boolean playerPaused = false;
	protected int playerMode = PLAYER_MODE_NORMAL;

	public FlySoxPlayer(Activity parentActivity) {
		super();

		this.mainActivity = parentActivity;
		this.messageHandler = new Handler(this);
		this.audioReceiver = new FlySoxReceiver(this.messageHandler, this);
		this.audioPlayer = new FlyAudioPlayer(this.messageHandler, this.audioReceiver);
	}

	public void setStatusCallback(IFlyMediaCallback callback) {
		this.statusCallback = callback;
	}

	public boolean initPlayer() {
		// false means no output file; the output subclass passes true.
		if (!audioReceiver.initReceiver(false)) {
			return false;
		}
		return true;
	}

	public void destroyPlayer() {
		stop();

		if (audioReceiver != null) {
			audioReceiver.destroyReceiver();
		}
	}

	public boolean isRunning() {
		return playerRunning;
	}

	public long getPlayingFileDuration() {
		if (audioReceiver != null) {
			return audioReceiver.getPlayingFileDuration();
		} else {
			return -1;
		}
	}

	public static long getFileDuration(String url) {
		return FlySoxReceiver.getFileDuration(url);
	}

	public int getNumberOfAudioStreams() {
		return audioReceiver.getNumberOfAudioStreams();
	}

	public int getSelectedAudioStreamIndex() {
		return audioReceiver.getSelectedAudioStreamIndex();
	}

	public void selectAudioStream(int index) {
		this.audioReceiver.selectAudioStream(index);
	}

	/**
	 * Backs off twice the player's buffered time from the receiver PTS and clamps at 0. For
	 * example, a PTS of 5000 with a buffer time of 200 gives 4600, while a PTS of 300 would give
	 * -100 and returns 0.
	 */
	public long getSyncTimestamp() {
		long time = this.audioReceiver.getAudioPts();
		time -= this.audioPlayer.getBufferTime() * 2;
		return time <= 0 ? 0 : time;
	}

	public int getIgnoreBytes(boolean bSync) {
		return this.audioPlayer.getBytesToIgnore(bSync);
	}

	public boolean start(String url, int playerMode) {
		// The flag is set before the receiver starts and is cleared only when the receiver's stop
		// message arrives, so a second start fails until then.
		if (this.playerRunning) {
			Log.w("FlyRtmpPlayer", "Player still running, stop first!");
			return false;
		}
		this.playerRunning = true;
		this.displayOn = true;
		this.playerMode = playerMode;

		this.audioReceiver.start(url, playerMode);
		return true;
	}

	public boolean stop() {
		// While the player runs, stopping it begins the message chain that also stops the
		// receiver. Otherwise the receiver is stopped directly.
		if (this.audioPlayer.isRunning()) {
			this.audioPlayer.stopPlay();
		} else {
			this.audioReceiver.stop();
		}
		return true;
	}

	public void pause() {
		if (this.playerPaused) {
			return;
		}

		// Pausing goes player then receiver; resume uses the reverse order.
		this.audioPlayer.pause();
		this.audioReceiver.pause();
		this.playerPaused = true;
	}

	public boolean isPaused() {
		return this.playerPaused;
	}

	public void resume() {
		if (!this.playerPaused) {
			return;
		}

		this.audioReceiver.resume();
		this.audioPlayer.resume();
		this.playerPaused = false;
	}

	public void seekTo(long seekTime) {
		if (this.playerRunning) {
			this.audioReceiver.seekTo(seekTime);
		}
	}

	public long getAudioTimestamp() {
		return this.audioReceiver.getAudioPts();
	}

	public int getVideoFps() {
		if (this.videoView == null) {
			return 0;
		}
		return this.videoView.getLastFps();
	}

	public void turnOnDisplay(boolean turnOn) {
		this.displayOn = turnOn;
	}

	public void setPlayerVolume(int volume) {
		this.audioReceiver.setPlayerVolume(volume);
	}

	public void setPlayerPitchLevel(int level) {
		this.audioReceiver.setPlayerPitchLevel(level);
	}

	public void clearView() {
		if (this.videoView != null) {
			drawBackground();

			this.videoView.clearView();
		}
	}

	/**
	 * Returns false for anything that is not a status message, and for receiver messages when no
	 * callback is set.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.obj instanceof FlyMediaStatusMessage) {
			Log.i("FlyRtmpPlayer:handleMessage", msg.obj.toString());
			FlyMediaStatusMessage message = (FlyMediaStatusMessage) msg.obj;
			// sender 13: receiver, sender 12: audio player
			if (message.getSenderId() == 13) {
				if (this.statusCallback == null) {
					Log.e("FlyRtmpPlayer", "statusCallback == null!");
					return false;
				}

				switch (message.getMessageType()) {
				// The receiver has opened the stream; if setting up the audio player fails, the
				// whole chain is stopped.
				case 1:
					if (!doPublisherStart()) {
						stop();
					}
					break;
				// The receiver has stopped. If the player is still running, stopping it produces a
				// sender-12 stop message; otherwise the stop is reported here.
				case 2:
					playerRunning = false;
					playerPaused = false;
					if (this.audioPlayer.isRunning()) {
						this.audioPlayer.stopPlay();
					} else {
						this.statusCallback.engineStop();
					}

					clearView();
					break;
				case 3:
					this.statusCallback.engineError(message.getIntValue(), message.getStrValue());
					break;
				case 4:
					this.statusCallback.enginePause();
					break;
				case 5:
					this.statusCallback.engineResume();
					break;
				case 6:
					this.statusCallback.engineFirstDataArrived();
					break;
				default:
					Log.e("FlyRtmpPlayer", "Message not implemented: " + message.getMessageType());
					break;
				}
			} else if (message.getSenderId() == 12) {
				switch (message.getMessageType()) {
				case 1:
					this.statusCallback.engineStart();
					break;
				// The player has stopped. If playerRunning is still true, the receiver is stopped
				// next, and its own stop message clears the flags and reports the stop.
				case 2:
					if (playerRunning) {
						this.audioReceiver.stop();
					} else {
						this.statusCallback.engineStop();
					}
					break;
				default:
					Log.e("FlyRtmpPlayer", "Message not implemented: " + message.getMessageType());
					break;
				}
			}

		} else {
			Log.e("FlyRtmpPlayer", "Unknown message received!");
			return false;
		}
		return true;
	}

	/**
	 * avInfo[0] is checked as the sample rate and, with avInfo[1], goes to the audio player.
	 * avInfo[2] and avInfo[3] are used as the video width and height.
	 */
	private boolean doPublisherStart() {
		int[] avInfo = this.audioReceiver.getAudioVideoInfo();
		Log.i("FlyRtmpPlayer", "AudioVideoInfo: " + Arrays.toString(avInfo));
		if (avInfo == null) {
			Log.e("FlyRtmpPlayer", "initPlayer falied! avInfo == null!");
			return false;
		}
		if (avInfo[0] == 0) {
			Log.e("FlyRtmpPlayer", "initPlayer falied! Sample rate == 0!");
			return false;
		}

		if (!this.audioPlayer.initPlayer(avInfo[0], avInfo[1])) {
			Log.e("FlyRtmpPlayer", "initPlayer falied!");
			return false;
		}

		// The video size is left unchanged in audio-only mode or when either dimension is 0.
		if ((playerMode != PLAYER_MODE_AUDIO_ONLY) && (avInfo[2] != 0) && (avInfo[3] != 0)) {
			setSourceVideoSize(avInfo[2], avInfo[3]);
		}

		this.audioPlayer.startPlay();
		return true;
	}

	public SurfaceView getVideoView(Point maxDisplaySize) {
		if (this.videoView == null) {
			this.videoView = new VideoStreamsView(this.mainActivity, maxDisplaySize);
		}
		return this.videoView;
	}

	public void setVideoViewSize(int displayedWidth, int displayedHeight) {
		if (this.videoView != null) {
			// With the display off, incoming frames are dropped during the resize, and clearView's
			// drawBackground queues no black frame.
			turnOnDisplay(false);
			this.videoView.setScreenSize(displayedWidth, displayedHeight);
			clearView();
			turnOnDisplay(true);
		}
	}

	public Point getSourceVideoSize() {
		return this.frameSize;
	}

	private void setSourceVideoSize(final int videoWidth, final int videoHeight) {
		// Only a real size change rebuilds the black frame and resizes the view. The resize runs
		// on the view's queue and reads frameSize when it executes.
		if ((videoWidth != this.frameSize.x) || (videoHeight != this.frameSize.y)) {
			this.frameSize.x = videoWidth;
			this.frameSize.y = videoHeight;
			if (videoView != null) {
				this.blackImage = VideoRenderer.I420Frame.createBlackImage(videoWidth, videoHeight);

				this.videoView.queueEvent(new Runnable() {
					@Override
					public void run() {
						videoView.setSize(VideoStreamsView.Endpoint.REMOTE, frameSize.x, frameSize.y);
					}
				});
			}
		}
	}

	protected void drawBackground() {
		Log.i("FlyRtmpPlayer", "drawBackground called.");
		if (!this.displayOn) {
			return;
		}

		if (this.videoView != null) {
			videoView.queueFrame(VideoStreamsView.Endpoint.REMOTE, this.blackImage);
		}
	}

	@Override
	public void onRecvVideoData(byte[] dataY, byte[] dataU, byte[] dataV, int width, int height) {
		// The I420 planes are a full-size Y plane plus U and V at a quarter of that size each. For
		// 640x480 that is 307200, 76800 and 76800 bytes, with strides 640, 320 and 320.
		ByteBuffer[] bufferYuv = new ByteBuffer[3];
		bufferYuv[0] = ByteBuffer.wrap(dataY, 0, width * height);
		bufferYuv[1] = ByteBuffer.wrap(dataU, 0, width * height / 4);
		bufferYuv[2] = ByteBuffer.wrap(dataV, 0, width * height / 4);
		int[] strides = new int[] { width, width / 2, width / 2 };
		if (!this.displayOn) {
			return;
		}

		if (this.videoView != null) {
			videoView.queueFrame(VideoStreamsView.Endpoint.REMOTE,
					new VideoRenderer.I420Frame(width, height, strides, bufferYuv));
		}
	}
}
