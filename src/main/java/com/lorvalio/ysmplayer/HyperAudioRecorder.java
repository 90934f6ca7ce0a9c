/*
 * Drives an audio recording session that pairs a FlyFileRecorder, built without a view, with a
 * FlySoxPlayer that can play a background music file, and reports status to one IFlyMediaCallback
 * listener. The caller calls initRecorder, then start and stop, with pause and resume in between,
 * and destoryRecorder at the end. Each engine reports back through its own inner handler, and
 * these handlers read and write the outer object's running and paused flags. The session ends when
 * both engines have stopped: whichever stop callback finds the other engine already idle passes
 * the stop to the listener.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.utils.FilenameUtils;

public class HyperAudioRecorder implements Handler.Callback {
	private static String TAG = HyperAudioRecorder.class.getName();
	
	/**
	 * Each notify method checks this listener for null, so events raised before
	 * setStatusChangeListener are dropped.
	 */
	private IFlyMediaCallback statusCallback = null;
	/**
	 * Set by start only when the session really started, and cleared by stop and by both stop
	 * callbacks.
	 */
	private boolean recorderRunning = false;
	private boolean recorderPaused = false;
	private boolean initialized = false;
	
	private FlySoxPlayer filePlayer = null;
	private FlyFileRecorder fileRecorder = null;
	private boolean recordPlayerAudio = false;
	/**
	 * True when start got no music file name; it chooses whether getAudioPts reads the recorder's
	 * clock or the player's clock.
	 */
	private boolean soloRecording = false;
	
	/**
	 * Pairs engineStop with engineStart: notifyStop forwards only after notifyStart has forwarded,
	 * then resets the flag, so the listener gets at most one stop per start.
	 */
	private boolean isStartEventNotified = false;
	
	private PlayerStatusHandler playerStatusHandler = new PlayerStatusHandler(this);
	private RecorderStatusHandler recorderStatusHandler = new RecorderStatusHandler(this);

	public HyperAudioRecorder(Activity currentActivity, boolean recordPlayerAudioToo) {
		
		recordPlayerAudio = recordPlayerAudioToo;
		
		// With recordPlayerAudioToo the player is the output-writing subclass, and start casts to
		// that subclass to write the music to its own file.
		if (recordPlayerAudio)
			filePlayer = new FlySoxPlayerWithOutput(currentActivity);
		else
			filePlayer = new FlySoxPlayer(currentActivity);
		
		fileRecorder = new FlyFileRecorder(0, null, currentActivity);
	}
	
	public boolean initRecorder() {
		// The player is initialised before the recorder, so if the recorder fails the player stays
		// initialised while initialized remains false.
		if (!filePlayer.initPlayer())
			return false;
		filePlayer.setStatusCallback(playerStatusHandler);
	
		if (!fileRecorder.initRecorder(0))
			return false;
		fileRecorder.setStatusCallback(recorderStatusHandler);

		initialized = true;
		return true;
	}
	
	public void destoryRecorder() {
		// Cleared first so that a later start is refused; the running flag is not reset here.
		initialized = false;
		filePlayer.destroyPlayer();
		fileRecorder.destroyRecorder();
	}
	
	public void setStatusChangeListener(IFlyMediaCallback callback) {
		this.statusCallback = callback;
	}

	public boolean isRunning() {
		return recorderRunning;
	}
	
	public long getAudioPts() {
		if (soloRecording)
			return fileRecorder.getAudioPts();
		else
			return filePlayer.getAudioTimestamp();
	}
	
	/**
	 * Builds the music copy's name from the recording's name by appending the base name from
	 * FilenameUtils and the suffix .bgm.wav to the path part.
	 */
	public String getBgmOutputName(String fileName) {
		String path = FilenameUtils.getFullPath(fileName);
		String baseName = FilenameUtils.getBaseName(fileName);
		return path + baseName + ".bgm.wav";
	}

	public boolean enableMicEcho(boolean enable) {
		return fileRecorder.enableMicEcho(enable) ;
	}
	
	public boolean isMicEchoEnabled() {
		return fileRecorder.isMicEchoEnabled();
	}
	
	public void setAudioRecorderSampleRate(int sampleRate) {
		fileRecorder.setAudioRecorderSampleRate(sampleRate);
	}

	public void setMusicVolume(int volume)	{
		filePlayer.setPlayerVolume(volume);
	}
	
	public void setMicVolume(int volume) {
		fileRecorder.setMicVolume(volume);
	}
	
	public void setMusicPitchLevel(int level) {
		filePlayer.setPlayerPitchLevel(level);
	}
	
	public SurfaceView getVideoView(Point resolution) {
		return filePlayer.getVideoView(resolution);
	}
	
	public int getNumberOfAudioStreams() {
		return filePlayer.getNumberOfAudioStreams();
	}
	
	public int getSelectedAudioStreamIndex() {
		return filePlayer.getSelectedAudioStreamIndex();
	}
	
	public void selectAudioStream(int streamIndex) {
		filePlayer.selectAudioStream(streamIndex);
	}
	
	public boolean start(String bgmFileName, String outputFileName) {
		
		// Until initRecorder succeeds the engines have no callbacks attached, so start is refused.
		if (!initialized) {
			Log.e(TAG, "Not initialized!");
			return false;
		}
		
		// A second start while the session is running is not an error: it returns true without
		// touching the engines or the mode.
		if (recorderRunning) {
			Log.w(TAG, "Recorder already running!");
			return true;
		}
		
		// Set solo recording flag
		if (bgmFileName == null)
			soloRecording = true;
		else
			soloRecording = false;

		// Start recorder first, pass accompany flag directly to recorder
		if (!fileRecorder.start(outputFileName, !soloRecording)) {
			Log.e(TAG, "Start recorder failed!");
			return false;
		}
		
		// If BGM file name is specified, start the player, and 
		// recorder will be start automatic after it arrived first
		// data from file player.
		if (bgmFileName == null) {
			// Solo mode counts as running as soon as the recorder has started; the listener's
			// engineStart comes later from the recorder's callback.
			recorderRunning = true;
		} else {
			recorderRunning = false; // Delay start
			// The output-writing player gets the file name that getBgmOutputName derives from the
			// recording's output name.
			if (recordPlayerAudio) {
				String bgmOutputName = getBgmOutputName(outputFileName);
				Log.i(TAG, "getBgmOutputName return: " + bgmOutputName);
				recorderRunning = ((FlySoxPlayerWithOutput) filePlayer).start(bgmFileName, bgmOutputName, 0);
			} else
				recorderRunning = filePlayer.start(bgmFileName, 0);
			// If the player fails, the recorder that was already started is stopped again and
			// start returns false.
			if (!recorderRunning) {
				Log.e(TAG, "Start player failed!");
				if (!fileRecorder.stop())
					Log.w(TAG, "Stop recorder failed!");
			}
		}
		
		return recorderRunning;
	}

	public void stop() {
		
		// Returns early after a player failure in start, or after either engine has ended on its
		// own.
		if (!recorderRunning) {
			Log.w(TAG, "Recorder not running!");
			return;
		}
		
		// The flags are cleared before the engines are stopped, so the stop callbacks that follow
		// and any repeated stop call see an idle session.
		recorderRunning = false;
		recorderPaused = false;

		// Stop the recorder. If is's self-record model, it should
		// end with recorder engine stopped callback. But if player
		// exists, it should end with player could stop callback.
		if (!fileRecorder.stop()) {
			Log.w(TAG, "Stop recorder failed!");
		}
		
		// Stop the player if exist.
		if (!filePlayer.stop()) {
			// Both engines are stopped here, but the listener's engineStop comes from whichever
			// stop callback later finds the other engine not running.
			Log.w(TAG, "Stop player failed!");
		}
	}
	
	public boolean isPaused() {
		return recorderPaused;
	}
	
	public void pause() {
		// The paused flag is set even when no session runs; the player pauses before the recorder.
		recorderPaused = true;
		filePlayer.pause();
		fileRecorder.pause();
	}
	
	public void resume() {
		recorderPaused = false;
		// The player's sync timestamp is read while the player is still paused and handed to the
		// recorder, and only then does the player resume.
		fileRecorder.resume(filePlayer.getSyncTimestamp());
		filePlayer.resume();
	}
	
	/**
	 * isStartEventNotified is set only when a listener exists, so with no listener a later
	 * notifyStop also stays silent.
	 */
	public void notifyStart() {
		if (statusCallback != null) {
			isStartEventNotified = true;
			statusCallback.engineStart();
		}
	}

	public void notifyStop() {
		if (statusCallback != null && isStartEventNotified) {
			isStartEventNotified = false;
			statusCallback.engineStop();
		}
	}
	
	public void notifyPause() {
		if (statusCallback != null) {
			statusCallback.enginePause();
		}
	}
	
	public void notifyResume() {
		if (statusCallback != null) {
			statusCallback.engineResume();
		}
	}
	
	public void notifyError(int error, String message) {
		if (statusCallback != null) {
			statusCallback.engineError(error, message);
		}
	}
	
	/**
	 * Runs when the player reports its first data: the player's getIgnoreBytes(false) value goes
	 * to the recorder's setWriteFlag before the listener is told.
	 */
	public void playerFirstDataArrived() {
		Log.w(TAG, "engineFirstDataArrived: " + System.currentTimeMillis());
		
		// AVSync here
		fileRecorder.setWriteFlag(filePlayer.getIgnoreBytes(false));

		if (statusCallback != null) {
			statusCallback.engineFirstDataArrived();
		}
	}
	
	/**
	 * Only FlyMediaStatusMessage payloads from sender 100 are dispatched, and messages from other
	 * senders return true. A foreign payload or a missing listener returns false, which leaves the
	 * message to the Handler. Types 1 to 3 go straight to the listener and bypass the
	 * isStartEventNotified bookkeeping.
	 */
	@Override
	public boolean handleMessage(Message message) {
		
		if (!(message.obj instanceof FlyMediaStatusMessage)) {
			Log.e(TAG, "Unknown message received!");
			return false;
		}

		FlyMediaStatusMessage msg = (FlyMediaStatusMessage)message.obj;
		if (msg.getSenderId() != 100)
			return true; // Not to us?
		
		if (statusCallback == null) {
			Log.w(TAG, "statusCallback == null!");
			return false;
		}
		
		switch(msg.getMessageType()) {
		case 1:
			statusCallback.engineStart();
			break;
		case 2:
			statusCallback.engineStop();
			break;
		case 3:
			statusCallback.engineError(msg.getIntValue(), msg.getStrValue());
			break;
		default:
			Log.e(TAG, "Message not implemented: " + msg.getMessageType());
		}
		return true;
	}
	
	// Callback implementation for the player events
	class PlayerStatusHandler implements IFlyMediaCallback {
		
		HyperAudioRecorder parent = null;
		public PlayerStatusHandler(HyperAudioRecorder parentObj) { parent = parentObj; }
		
		@Override
		public void engineStart() {
			Log.i(TAG, "Audio player started!");
		}

		@Override
		public void engineStop() {
			Log.i(TAG, "Audio player stopped!");
			// If the recorder still runs it is stopped and its own stop callback notifies the
			// listener; otherwise the player is the last engine and notifies now.
			recorderRunning = false;
			if (fileRecorder.isRunning()) {
				// If recorder is still running, stop it. the
				// stop event will received by recorder callback.
				if (!fileRecorder.stop())
					Log.w(TAG, "Stop recorder failed!");
			} else {
				// Notify stop event to caller here...
				parent.notifyStop();
			}
		}

		@Override
		public void enginePause() {
			Log.i(TAG, "Audio player paused!");
			parent.notifyPause();
		}

		@Override
		public void engineResume() {
			Log.i(TAG, "Audio player resumed!");
			parent.notifyResume();
		}
		
		@Override
		public void engineFirstDataArrived() {
			Log.i(TAG, "Audio player data arrived!");
			parent.playerFirstDataArrived();
		}

		@Override
		public void engineError(int error, String message) {
			Log.e(TAG, "Audio player engine error: " + error);
			parent.notifyError(error, message);
		}
	};

	// Callback implementation for the recorder events
	class RecorderStatusHandler implements IFlyMediaCallback {

		HyperAudioRecorder parent = null;
		public RecorderStatusHandler(HyperAudioRecorder parentObj) { parent = parentObj; }
		
		@Override
		public void engineStop() {
			Log.i(TAG, "File recorder stopped!");
			// Mirrors the player's stop handling, so the listener's engineStop is sent by
			// whichever engine stops second.
			recorderRunning = false;
			recorderPaused = false;
			if (filePlayer.isRunning()) {
				// If player is still running, stop it. the
				// stop event will received by player callback.
				if (!filePlayer.stop())
					Log.w(TAG, "Stop player failed!");
			} else {
				// Notify stop event to caller here...
				parent.notifyStop();
			}
		}

		@Override
		public void engineError(int error, String message) {
			Log.e(TAG, "File recorder engine error: " + error);
			parent.notifyError(error, message);
		}

		/**
		 * The recorder's first-data, pause and resume events are ignored, because pause and resume
		 * reach the listener through the player's callbacks.
		 */
		@Override
		public void engineFirstDataArrived() {}

		@Override
		public void enginePause() {}
		
		@Override
		public void engineResume() {}
		
		/**
		 * This callback is the only source of the listener's engineStart in this class; the
		 * player's start is only logged.
		 */
		@Override
		public void engineStart() {
			parent.notifyStart();
		}
	};
}
