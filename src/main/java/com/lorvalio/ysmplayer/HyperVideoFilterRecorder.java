/*
 * Drives a video recording session with a preview on a SurfaceView, pairing a FlyFileRecorder
 * built for that view, with software filtering on, with a FlySoxPlayer for optional background
 * music. Construct it, optionally call setSoftwareVideoEncoding, then initRecorder before start,
 * and use stop and destoryRecorder at the end. Preview, zoom and colour effect calls go straight
 * to the recorder. Start and stop reach the listener either from the player's callbacks when music
 * plays or, in solo mode, as internal messages posted to this object's own Handler and delivered
 * later through handleMessage. Both inner handlers share the outer flags and call back into stop.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.utils.FilenameUtils;

import java.util.List;

public class HyperVideoFilterRecorder implements Handler.Callback {
	private static String TAG = HyperVideoFilterRecorder.class.getName();
	
	private IFlyMediaCallback statusCallback = null;
	private boolean recorderRunning = false;
	private boolean recorderPaused = false;
	private boolean initialized = false;
	/**
	 * Read only inside initRecorder, so setSoftwareVideoEncoding must be called before it to have
	 * any effect.
	 */
	private boolean useSoftwareEncodingOnVideo = false;
	
	private FlySoxPlayer filePlayer = null;
	private FlyFileRecorder fileRecorder = null;
	private boolean recordPlayerAudio = false;
	private boolean soloRecording = false;
	
	/**
	 * Created in the constructor with this object as its callback, so it is bound to the Looper of
	 * the constructing thread, and internal status messages are handled on that thread.
	 */
	private Handler messageHandler = null;
	private PlayerStatusHandler playerStatusHandler = new PlayerStatusHandler(this);
	private RecorderStatusHandler recorderStatusHandler = new RecorderStatusHandler(this);

	public HyperVideoFilterRecorder(Activity currentActivity, SurfaceView screenView, boolean recordPlayerAudioToo) {
	
		messageHandler = new Handler(this);
		
		recordPlayerAudio = recordPlayerAudioToo;
		
		if (recordPlayerAudio)
			filePlayer = new FlySoxPlayerWithOutput(currentActivity);
		else
			filePlayer = new FlySoxPlayer(currentActivity);
		
		fileRecorder = new FlyFileRecorder(1, screenView, currentActivity);

		// Software filtering is switched on once, before initRecorder, for the recorder's whole
		// life.
		fileRecorder.enableSoftwareFilter(true);
	}
	
	public boolean initRecorder(int screenRotation) {
		if (!filePlayer.initPlayer())
			return false;
		filePlayer.setStatusCallback(playerStatusHandler);

		if (useSoftwareEncodingOnVideo)
			fileRecorder.setSoftwareEncode(true, false);

		// If the hardware-encoding init fails, the recorder is switched to software encoding and
		// tried once more. When software encoding was already requested there is no second try,
		// and false is returned.
		if (!fileRecorder.initRecorder(screenRotation)) {
			if (useSoftwareEncodingOnVideo) {
				Log.e(TAG, "initRecorder(sw) failed, abort!");
				return false;
			}
	
			Log.w(TAG, "initRecorder(hw) failed, try software encode.");
			fileRecorder.setSoftwareEncode(true, false);
			if (!fileRecorder.initRecorder(screenRotation)) {
				Log.e(TAG, "initRecorder(sw) failed, abort!");
				return false;
			}
		}
		// The recorder's callback is attached only after an init succeeds; on any failure
		// initialized stays false and start refuses.
		fileRecorder.setStatusCallback(recorderStatusHandler);
					
		initialized = true;
		return true;
	}
	
	public void destoryRecorder() {
		// Cleared first so that a later start is refused; the running flag and the preview are not
		// touched.
		initialized = false;
		filePlayer.destroyPlayer();
		fileRecorder.destroyRecorder();
	}
	
	public void setStatusChangeListener(IFlyMediaCallback callback) {
		this.statusCallback = callback;
	}

	public void setSoftwareVideoEncoding(boolean swEncoding) {
		Log.w(TAG, "Software encode: " + swEncoding);
		this.useSoftwareEncodingOnVideo = swEncoding;
	}
	
	public boolean isRunning() {
		return recorderRunning;
	}
	
	/**
	 * Solo sessions read the recorder's audio timestamp; music sessions read the player's.
	 */
	public long getAudioPts() {
		if (soloRecording)
			return fileRecorder.getAudioPts();
		else
			return filePlayer.getAudioTimestamp();
	}
	
	public int getVideoFps() {
		return fileRecorder.getVideoFps();
	}
	
	/**
	 * Uses the same naming rule as the audio recorder: the path part, then the base name, then the
	 * suffix .bgm.wav.
	 */
	public String getBgmOutputName(String fileName) {
		String path = FilenameUtils.getFullPath(fileName);
		String baseName = FilenameUtils.getBaseName(fileName);
		return path + baseName + ".bgm.wav";
	}
	
	public boolean enableMicEcho(boolean enable) {
		return fileRecorder.enableMicEcho(enable);
	}
	
	public boolean isMicEchoEnabled() {
		return fileRecorder.isMicEchoEnabled();
	}
	
	public void setScreenRotation(int rotation) {
		fileRecorder.setScreenRotation(rotation);
	}
	
	public void setSimulatedScreenRotation(boolean enable, int rotation) {
		fileRecorder.setSimulatedScreenRotation(enable, rotation);
	}

	public boolean startPreview(int width) {
		return fileRecorder.startPreview(width);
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
	
	public void changeCameraZoom(int zoomRatio) {
		fileRecorder.changeCameraZoom(zoomRatio);
	}
	
	public int getCameraMaxZoom() {
		return fileRecorder.getCameraMaxZoom();
	}

	public void stopPreview() {
		fileRecorder.stopPreview();
	}
	
	public List<String> getSupportedColorEffects() {
		return fileRecorder.getSupportedColorEffects();
	}
	
	public void setColorEffect(String effect) {
		fileRecorder.setColorEffect(effect);
	}
	
	// start recorder in either playback media mode or solo recording mode.
	public boolean start(String bgmFileName, String outputFileName) {
		
		if (!initialized) {
			Log.e(TAG, "Not initialized!");
			return false;
		}
		
		// A repeated start returns true without touching the engines, the mode or the internal
		// messages.
		if (recorderRunning) {
			Log.w(TAG, "Recorder already running!");
			return true;
		}
		
		// Set solo recording flag
		if (bgmFileName == null)
			soloRecording = true;
		else
			soloRecording = false;

		// Start recorder first, pass accompany flag directly to recorder.
		if (!fileRecorder.start(outputFileName, !soloRecording)) {
			Log.e(TAG, "Start recorder failed!");
			return false;
		}
		
		// If BGM file name is specified, start the player, and 
		// recorder will be start automatic after it arrived audio/video 
		// data from file player.
		if (bgmFileName == null) {
			recorderRunning = true;
		} else {
			recorderRunning = false; // Delay start
			
			if (recordPlayerAudio) {
				String bgmOutputName = getBgmOutputName(outputFileName);
				Log.i(TAG, "getBgmOutputName return: " + bgmOutputName);
				recorderRunning = ((FlySoxPlayerWithOutput) filePlayer).start(bgmFileName, bgmOutputName, 0);
			} else
				recorderRunning = filePlayer.start(bgmFileName, 0);
			// After a player failure the recorder is stopped again and start returns false.
			if (!recorderRunning) {
				Log.e(TAG, "Start player failed!");
				fileRecorder.stop();
			}
		}
		
		// Send an internal message to start status in solo recording model.
		// But in playback model (with player running), the start event will
		// be triggered by player start callback.
		if (soloRecording) {
			// In solo mode the start event is posted rather than called, so the listener hears
			// engineStart only after start has returned, on the Handler's thread.
			sendInternalStatusMessage(1);
		}
		return recorderRunning;
	}

	public void stop() {
		
		if (!recorderRunning) {
			Log.w(TAG, "Recorder not running!");
			return;
		}
		
		// The flags are cleared first, so the inner callbacks that call stop again return at the
		// check above and do not recurse. A solo session also posts the stop message after both
		// engines are told to stop.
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
			Log.w(TAG, "Stop player failed!");
		}
		
		// Send an internal message to stop status in solo recording model.
		// But in playback model (with player running), the stop event will
		// be triggered by the player stop callback.
		if (soloRecording)
			sendInternalStatusMessage(2);
	}
	
	public boolean isPaused() {
		return recorderPaused;
	}
	
	public void pause() {
		recorderPaused = true;
		filePlayer.pause();
		fileRecorder.pause();
	}
	
	public void resume() {
		recorderPaused = false;
		// The sync timestamp is taken while the player is still paused, and only then is the
		// player resumed.
		fileRecorder.resume(filePlayer.getSyncTimestamp());
		filePlayer.resume();
	}
	
	public void notifyStart() {
		if (statusCallback != null) {
			statusCallback.engineStart();
		}
	}

	/**
	 * No start-stop pairing flag is kept here, so every call forwards engineStop to the listener.
	 */
	public void notifyStop() {
		if (statusCallback != null) {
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
	 * Wraps the type in a FlyMediaStatusMessage with sender id 100, the only sender handleMessage
	 * dispatches, and sends it through a Message from obtainMessage. Type 1 means start and type 2
	 * means stop.
	 */
	private void sendInternalStatusMessage(int messageType) {
		FlyMediaStatusMessage message = new FlyMediaStatusMessage(100);
		message.setMessageType(messageType);

		Message statusMessage = messageHandler.obtainMessage();
		statusMessage.obj = message;
		messageHandler.sendMessage(statusMessage);
	}
	
	/**
	 * A foreign payload or a missing listener returns false, which leaves the message to the
	 * Handler, while other senders are reported as handled. Types 1 and 2 call the listener's
	 * engineStart and engineStop; any other type is only logged.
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
		default:
			Log.e(TAG, "Message not implemented: " + msg.getMessageType());
		}
		return true;
	}
	
	// Callback implementation for the player events
	class PlayerStatusHandler implements IFlyMediaCallback {
		
		HyperVideoFilterRecorder parent = null;
		public PlayerStatusHandler(HyperVideoFilterRecorder parentObj) { parent = parentObj; }
		
		/**
		 * In music sessions this is where the listener's engineStart comes from.
		 */
		@Override
		public void engineStart() {
			Log.i(TAG, "Audio player started!");
			parent.notifyStart();
		}

		@Override
		public void engineStop() {
			Log.i(TAG, "Audio player stopped!");
			// The outer stop stops the recorder, or returns early if the session already ended;
			// engineStop is then forwarded either way.
			parent.stop();
			parent.notifyStop();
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

		HyperVideoFilterRecorder parent = null;
		public RecorderStatusHandler(HyperVideoFilterRecorder parentObj) { parent = parentObj; }
		
		/**
		 * The recorder's start is ignored, because engineStart comes from the player callback or
		 * from the posted solo message.
		 */
		@Override
		public void engineStart() {}
		
		@Override
		public void engineStop() {
			// If we are in recording with player, need 
			// to stop player as well.
			Log.i(TAG, "File recorder stopped!");
			// The outer stop acts only if the session is still marked running. It then stops the
			// player too, whose callback notifies the listener, and in solo mode it posts the stop
			// message.
			parent.stop();
		}

		@Override
		public void engineError(int error, String message) {
			Log.e(TAG, "File recorder engine error: " + error);
			parent.notifyError(error, message);
		}

		@Override
		public void engineFirstDataArrived() {}

		@Override
		public void enginePause() {}
		
		@Override
		public void engineResume() {}
	};
}
