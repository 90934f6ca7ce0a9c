/*
 * Plays or renders to file a background track mixed with a voice track: a mixer adaptor produces
 * the audio and, in play mode, an audio player consumes it. initMixer must run before any other
 * call that uses the adaptor. It sets the adaptor to two channels at 44100 Hz, then builds the
 * player on the same handler and adaptor. startPlay or saveToFile records the mode and starts the
 * adaptor, but the player starts only when the adaptor later posts a start status message. Status
 * messages come through the shared handler and go to the listener, so runningFlag, pauseFlag and
 * mixerMode are shared between public calls and message handling.
 */
package com.lorvalio.ysmplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.mixer.FlyMixerAdaptor;
import com.lorvalio.ysmplayer.player.FlyAudioPlayer;

public class MultiFileAudioMixer implements Handler.Callback {

	public static final int EFFECT_NONE = 0;
	public static final int EFFECT_ECHO = 1;
	public static final int EFFECT_CHORUS = 2;
	public static final int EFFECT_REVERB = 3;

	public static final int EFFECT_PRESET_NONE = -1;
	public static final int EFFECT_PRESET_SMALL = 0;
	public static final int EFFECT_PRESET_MIDDLE = 1;
	public static final int EFFECT_PRESET_LARGE = 2;

	protected final String TAG = toString();

	protected Handler messageHandler = null;
	protected FlyMixerAdaptor mixerAdaptor = null;
	protected FlyAudioPlayer audioPlayer = null;
	protected int videoEnabled = 0;
	protected IFlyMediaCallback statusCallback = null;

	protected final static String STR_TEMP_VIDEO_FILENAME = "v_nofile.avi";
	protected final static String STR_TEMP_AUDIO_FILENAME = "nofile.wav";

	protected final static int PLAYER_SAMPLE_RATE = 44100;
	protected final static int PLAYER_CHANNEL_NUMBER = 2;

	protected final static int MIXER_MODE_UNKNOWN = 0;
	protected final static int MIXER_MODE_PLAY = 1;
	protected final static int MIXER_MODE_MIX = 2;
	/**
	 * Selects which stop steps run and gates pause and resume; stopInternally resets it to
	 * unknown.
	 */
	protected int mixerMode = MIXER_MODE_UNKNOWN;

	protected boolean runningFlag = false;
	protected boolean pauseFlag = false;

	public MultiFileAudioMixer() {
		// The handler binds to the looper of the constructing thread, so status messages are
		// handled on that thread.
		messageHandler = new Handler(this);
	}

	public boolean initMixer() {

		mixerAdaptor = new FlyMixerAdaptor(messageHandler, null);
		mixerAdaptor.setOutputChannelNumberAndSampleRate(
				PLAYER_CHANNEL_NUMBER, PLAYER_SAMPLE_RATE);
		if (!mixerAdaptor.initMixer()) {
			return false;
		}
		audioPlayer = new FlyAudioPlayer(messageHandler, mixerAdaptor);
		if (!audioPlayer.initPlayer(PLAYER_SAMPLE_RATE, PLAYER_CHANNEL_NUMBER)) {
			return false;
		}
		// The adaptor takes the player's count of bytes to ignore, which needs an initialised
		// player, so this follows initPlayer.
		mixerAdaptor.setAudioIgnoreBytes(audioPlayer.getBytesToIgnore(false));
		return true;
	}

	public void destroyMixer() {
		if (mixerAdaptor != null) {
			mixerAdaptor.destroyMixer();
		}
	}

	public void setStatusChangeListener(IFlyMediaCallback callbackTo) {
		statusCallback = callbackTo;
	}

	public void setForceUsingSoftwareAudioEncoder(boolean forced) {
		if (mixerAdaptor != null) {
			mixerAdaptor.forceUsingSoftwareAudioEncoder(forced);
		}
	}

	public boolean isRunning() {
		return runningFlag;
	}

	public void seekTo(long ts) {
		if (runningFlag) {
			mixerAdaptor.seekTo(ts);
		}
	}

	public boolean isPaused() {
		return pauseFlag;
	}

	public void pause() {
		// Pause only applies while running in play mode; in mix mode there is no playing player,
		// so the call does nothing.
		if (!runningFlag || mixerMode != MIXER_MODE_PLAY) {
			return;
		} else {
			audioPlayer.pause();
			mixerAdaptor.pause();
			pauseFlag = true;
		}
	}

	public void resume() {
		if (!runningFlag || mixerMode != MIXER_MODE_PLAY) {
			return;
		} else {
			audioPlayer.resume();
			mixerAdaptor.resume();
			pauseFlag = false;
		}
	}

	public int setVolume(int volWave, int volMic) {
		mixerAdaptor.setVolume(0, volWave); // 0 伴奏，1 人声
		return mixerAdaptor.setVolume(1, volMic);
	}

	public boolean setAudioEffect(int effect, int preset) {
		return mixerAdaptor.setAudioEffect(effect, preset);
	}
	
	public void setVoiceOffsetInMilliSeconds(int voiceOffsetInMilliSeconds) {
		mixerAdaptor.setVoiceOffsetInMilliSeconds(voiceOffsetInMilliSeconds);
	}

	public boolean startPlay(String bgmPath, String voicePath) {
		if (runningFlag) {
			Log.e(TAG, "Already running!");
			return false;
		}
		mixerMode = MIXER_MODE_PLAY;
		// runningFlag is set only after the adaptor accepts the start, so a failed start leaves
		// the mixer not running and allows another start.
		if (!mixerAdaptor.startPlay(bgmPath, voicePath)) {
			return false;
		}
		runningFlag = true;
		return true;
	}

	public boolean saveToFile(String avFilename, String bgmFilename,
			String voiceFilename) {
		if (runningFlag) {
			Log.e(TAG, "Already running!");
			return false;
		}
		mixerMode = MIXER_MODE_MIX;
		if (!mixerAdaptor.saveToFile(avFilename, bgmFilename, voiceFilename)) {
			return false;
		}
		runningFlag = true;
		return true;
	}

	public void stop() {
		if (!runningFlag) {
			Log.e(TAG, "Not running!");
			return;
		}

		// Flags are cleared before the internal stop, so a stop status message handled later finds
		// runningFlag false and does not run stopInternally again.
		runningFlag = false;
		pauseFlag = false;
		stopInternally();
	}
	
	public long getAudioPts() {
		return mixerAdaptor.getAudioPts();
	}

	protected void stopInternally() {
		// Only play mode has a started player, and it is stopped before the adaptor that feeds it.
		if (mixerMode == MIXER_MODE_PLAY) {
			audioPlayer.stopPlay();
		}
		mixerAdaptor.stop();
		mixerMode = MIXER_MODE_UNKNOWN;
	}

	public boolean handleMessage(Message message) {
		if (message.obj instanceof FlyMediaStatusMessage) {
			Log.i(TAG, "handleMessage:" + message.obj.toString());
			FlyMediaStatusMessage statusMessage = (FlyMediaStatusMessage) (message.obj);
			// Status messages from any other sender id are consumed with no action.
			if (statusMessage.getSenderId() != 14) {
				return true;
			}
			int msgType = statusMessage.getMessageType();
			switch (msgType) {
			case 1:
				if (mixerMode == MIXER_MODE_PLAY) {
					audioPlayer.startPlay();
				}
				statusCallback.engineStart();
				break;
			case 2:
				// An engine-reported stop while still running gets the same cleanup as stop(), and
				// the listener is told either way.
				if (runningFlag) {
					stopInternally();
					runningFlag = false;
				}
				statusCallback.engineStop();
				break;
			case 3:
				statusCallback.engineError(statusMessage.getIntValue(),
						statusMessage.getStrValue());
				break;
			default:
				Log.e(TAG, "Message not implemented: "
						+ statusMessage.getMessageType());
				break;
			}
			return true;
		} else {
			Log.e(TAG, "Unknown message received!");
		}
		// Returning false lets the Handler fall back to its own handleMessage for messages that
		// carry no status object.
		return false;
	}

}
