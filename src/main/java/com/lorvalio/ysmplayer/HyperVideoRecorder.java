/*
 * Runs a background-file player and a FlyFileRecorder as one recording session, or the recorder
 * alone when no track is given. initRecorder must succeed before start. It initializes the player,
 * then the recorder with a software-encoding fallback, and attaches the inner status handlers. The
 * public methods and those handlers share the running and paused flags. When one side reports
 * stopping, its handler stops the other side if that side still runs; otherwise it forwards a
 * single stop to the listener.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.utils.FilenameUtils;

import java.util.List;

public class HyperVideoRecorder implements Handler.Callback {
	
	private static String TAG = HyperVideoRecorder.class.getName();
	
	private IFlyMediaCallback statusCallback = null;
	private boolean recorderRunning = false;
	private boolean recorderPaused = false;
	private boolean initialized = false;
	private boolean useSoftwareEncodingOnVideo = false;
	/**
	 * notifyStart sets this and notifyStop forwards engineStop only while it is set, then clears
	 * it, so the listener never gets a stop without a forwarded start, nor two stops in one
	 * session.
	 */
	private boolean isStartEventNotified = false;
	
	private FlySoxPlayer filePlayer = null;
	private FlyFileRecorder fileRecorder = null;
	
	/**
	 * Fixed at construction, where it picks FlySoxPlayerWithOutput over FlySoxPlayer; start relies
	 * on that pairing when it casts filePlayer.
	 */
	private  boolean recordPlayerAudio = false;
	
	/**
	 * True when the last start had no play file; getAudioPts then reads the recorder's own clock
	 * instead of the player's.
	 */
	private  boolean soloRecording = false;
	
	private PlayerStatusHandler playerStatusHandler = new PlayerStatusHandler(this);
	private RecorderStatusHandler recorderStatusHandler = new RecorderStatusHandler(this);
	
	public HyperVideoRecorder( 
			Activity mainActivity, SurfaceView localView,
			boolean recordPlayerAudio) {
		this.recordPlayerAudio = recordPlayerAudio;
		if ( recordPlayerAudio )//sox 播放时，录制音频。
		{
			filePlayer = new FlySoxPlayerWithOutput( mainActivity );
		}
		else
		{
			filePlayer = new FlySoxPlayer( mainActivity );
		}

		fileRecorder = new FlyFileRecorder(1, localView, mainActivity);
	}
	
	public void enableSoftwareFilter( boolean isEnable )
	{
		fileRecorder.enableSoftwareFilter( isEnable );
	}
	
	/**
	 * Initializes the player first, then the recorder. Unless setSoftwareVideoEncoding(true) was
	 * called earlier, a failed hardware init is retried once in software, and software encoding
	 * stays set on the recorder. Handlers are attached and initialized is set only after both
	 * succeed.
	 */
	public boolean initRecorder(int nErrorStrategy) {
		if (!filePlayer.initPlayer()) {
			return false;
		}
		filePlayer.setStatusCallback(playerStatusHandler);

		if (useSoftwareEncodingOnVideo) {
			fileRecorder.setSoftwareEncode(true, false);
		}
		if (!fileRecorder.initRecorder(nErrorStrategy)) {
			if (useSoftwareEncodingOnVideo) {
				Log.e(TAG, "initRecorder(sw) failed, abort!");
				return false;
			} else {
				Log.w(TAG, "initRecorder(hw) failed, try software encode.");
				fileRecorder.setSoftwareEncode(true, false);
				if (!fileRecorder.initRecorder(nErrorStrategy)) {
					Log.e(TAG, "initRecorder(sw) failed, abort!");
					return false;
				}
			}
		}
		fileRecorder.setStatusCallback(recorderStatusHandler);
		initialized = true;
		
		return true;
	}

	public void destoryRecorder() {
		initialized = false;
		filePlayer.destroyPlayer();
		fileRecorder.destroyRecorder();
	}

	public void setStatusChangeListener(IFlyMediaCallback callbackTo) {
		statusCallback = callbackTo;
	}

	public void setSoftwareVideoEncoding(boolean isSoftwareEncoding) {
		Log.w(TAG, "Software encode: " + isSoftwareEncoding);
		useSoftwareEncodingOnVideo = isSoftwareEncoding;
	}
	
	public boolean isRunning() {
		return recorderRunning;
	}

	/**
	 * With a play file the session's timestamp comes from the player, so recorded media is timed
	 * against playback; solo sessions use the recorder's audio clock.
	 */
	public long getAudioPts() {
		if (soloRecording) {
			return fileRecorder.getAudioPts();
		} else {
			return filePlayer.getAudioTimestamp();
		}
	}

	public int getVideoFps() {
		return fileRecorder.getVideoFps();
	}
	
	/**
	 * Concatenates the path and base name from FilenameUtils with no separator added, then appends
	 * .bgm.wav; start writes the player's extra audio output there when recordPlayerAudio is set.
	 */
	public String getBgmOutputName(String audioAviFileOutputName)
	{
		String path = FilenameUtils.getFullPath(audioAviFileOutputName);
		String baseName = FilenameUtils.getBaseName(audioAviFileOutputName);
		
		String bgmFileName = path + baseName + ".bgm.wav";;
		return bgmFileName;
	}
	
	
	public boolean enableMicEcho( boolean isEnable )
	{
		return fileRecorder.enableMicEcho( isEnable );
	}
	
	public boolean isMicEchoEnabled()
	{
		return fileRecorder.isMicEchoEnabled( );
	}
	
	public void setAudioRecorderSampleRate(int sampleRate) {
		fileRecorder.setAudioRecorderSampleRate( sampleRate );
	}
	
	public void setScreenRotation( int rotation )
	{
		fileRecorder.setScreenRotation(rotation);
	}
	
	public void setSimulatedScreenRotation(boolean enabled, int rotation) {
		fileRecorder.setSimulatedScreenRotation( enabled, rotation);
	}
	
	public void setWildScreenModeAndNoCrop()
	{
		fileRecorder.setWildScreenPortraitMode(true);
		fileRecorder.setCropOutputImage(false);
	}
	
	public boolean startPreview(int maxVideoBitrate) {
		return fileRecorder.startPreview( maxVideoBitrate );
	}
	
	public void setMusicVolume( int volume )
	{
		filePlayer.setPlayerVolume( volume );
	}
	public void setMicVolume( int volume )
	{
		fileRecorder.setMicVolume( volume );
	}
	public void setMusicPitchLevel( int pitchOffset )
	{
		// 调节音乐音调
		filePlayer.setPlayerPitchLevel(pitchOffset);
	}
	
	public void changeCameraZoom(int nZoomLevel) {
		fileRecorder.changeCameraZoom( nZoomLevel );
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
	
	public void setColorEffect(String strEffectName) {
		fileRecorder.setColorEffect(strEffectName);
	}
	
	public void setWrongUVColor(boolean changeUV) {
		fileRecorder.setWrongUVColor(changeUV);
	}
	
	public SurfaceView getVideoView( Point frameSize )
	{
		return filePlayer.getVideoView( frameSize );
	}

	public int getNumberOfAudioStreams() {
		return filePlayer.getNumberOfAudioStreams();
	}

	public int getSelectedAudioStreamIndex() {
		return filePlayer.getSelectedAudioStreamIndex();
	}

	public void selectAudioStream(int idx) {
		filePlayer.selectAudioStream(idx);
	}
	
	/**
	 * Refuses when uninitialized, and returns true without restarting if already running. A null
	 * playFile makes a solo session that counts as running once the recorder starts; otherwise the
	 * player must start too.
	 */
	public boolean start(String playFile, String savePath) {
		
		if (!initialized) {
			Log.e(TAG, "Not initialized!");
			return false;
		}
		if (recorderRunning) {
			Log.w(TAG, "Recorder already running!");
			return true;
		}

		if (playFile == null) {
			soloRecording = true;
		} else {
			soloRecording = false;
		}
		if (!fileRecorder.start(savePath, !soloRecording)) {
			Log.e(TAG, "Start recorder failed!");
			return false;
		}
		if (playFile == null) {
			recorderRunning = true;
		} else {
			recorderRunning = false;
			if (recordPlayerAudio) {
				String bgmFileName = getBgmOutputName(savePath);
				Log.i(TAG, "getBgmOutputName return: " + bgmFileName);
				recorderRunning = ((FlySoxPlayerWithOutput) filePlayer).start(
						playFile, bgmFileName, 0);
			}
			else
			{
				recorderRunning = filePlayer.start(playFile, 0);
			}
			// A failed player start undoes the recorder start, so no recording is left running
			// without playback.
			if (!recorderRunning) {
				Log.e(TAG, "Start player failed!");
				if (!fileRecorder.stop()) {
					Log.w(TAG, "Stop recorder failed!");
				}
			}
		}
		return recorderRunning;
	}

	/**
	 * Flags are reset before the engines stop, so engineStop callbacks from either side see the
	 * session already ended. Stop failures are only logged, and the player is stopped even after a
	 * solo session.
	 */
	public void stop() {
		if (!recorderRunning) {
			Log.w(TAG, "Recorder not running!");
			return;
		}
		recorderRunning = false;
		recorderPaused = false;
		if (!fileRecorder.stop()) {
			Log.w(TAG, "Stop recorder failed!");
		}
		if (!filePlayer.stop()) {
			Log.w(TAG, "Stop player failed!");
		}
	}

	public boolean isPaused() {
		return recorderPaused;
	}

	public void pause() {
		recorderPaused = true;
		filePlayer.pause();
		fileRecorder.pause();
	}

	/**
	 * The recorder is resumed first, with the player's sync timestamp read while the player is
	 * still paused; only then does playback continue.
	 */
	public void resume() {
		recorderPaused = false;
		fileRecorder.resume(filePlayer.getSyncTimestamp());
		filePlayer.resume();
	}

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

	public void notifyError(int code, String description) {
		if (statusCallback != null) {
			statusCallback.engineError(code, description);
		}
	}

	/**
	 * Passes the byte count from the player's getIgnoreBytes(false) to the recorder's setWriteFlag
	 * before the listener hears of the first data.
	 */
	public void playerFirstDataArrived() {
		Log.w(TAG, "engineFirstDataArrived: " + System.currentTimeMillis());
		fileRecorder.setWriteFlag(filePlayer.getIgnoreBytes(false));
		if (statusCallback != null) {
			statusCallback.engineFirstDataArrived();
		}
	}

	/**
	 * Non-static inner class, so it writes the outer running and paused flags directly; parent is
	 * the same outer object.
	 */
	class PlayerStatusHandler implements IFlyMediaCallback {
		HyperVideoRecorder parent = null;

		public PlayerStatusHandler(HyperVideoRecorder parent) {
			this.parent = parent;
		}

		public void engineStart() {
			Log.i(TAG, "Audio player started!");
		}

		/**
		 * A player stop ends the session. A still-running recorder is stopped here without telling
		 * the listener; otherwise notifyStop forwards the stop, subject to isStartEventNotified.
		 */
		public void engineStop() {
			Log.i(TAG, "Audio player stopped!");
			recorderRunning = false;
			recorderPaused = false;
			if (fileRecorder.isRunning()) {
				if (!fileRecorder.stop()) {
					Log.w(TAG, "Stop recorder failed!");
				}
			} else {
				parent.notifyStop();
			}
		}

		public void enginePause() {
			Log.i(TAG, "Audio player paused!");
			parent.notifyPause();
		}

		public void engineResume() {
			Log.i(TAG, "Audio player resumed!");
			parent.notifyResume();
		}

		public void engineFirstDataArrived() {
			Log.i(TAG, "Audio player data arrived!");
			parent.playerFirstDataArrived();
		}

		public void engineError(int code, String description) {
			Log.e(TAG, "Audio player engine error: " + code);
			parent.notifyError(code, description);
		}
	}

	/**
	 * Mirror of PlayerStatusHandler for the recorder. Its engineStart is the only caller of
	 * notifyStart, so the listener's start event follows the recorder, not the player.
	 */
	class RecorderStatusHandler implements IFlyMediaCallback {
		HyperVideoRecorder parent = null;

		public RecorderStatusHandler(HyperVideoRecorder parent) {
			this.parent = parent;
		}

		public void engineStart() {
			parent.notifyStart();
		}

		public void engineStop() {
			Log.i(TAG, "File recorder stopped!");
			recorderRunning = false;
			recorderPaused = false;
			if (filePlayer.isRunning()) {
				if (!filePlayer.stop()) {
					Log.w(TAG, "Stop player failed!");
				}
			} else {
				parent.notifyStop();
			}
		}

		/**
		 * Pause, resume and first-data reports from the recorder are ignored; the listener gets
		 * those only from the player.
		 */
		public void enginePause() {

		}

		public void engineResume() {

		}

		public void engineFirstDataArrived() {

		}

		public void engineError(int code, String description) {
			Log.e(TAG, "File recorder engine error: " + code);
			parent.notifyError(code, description);
		}
	}

	/**
	 * Forwards only messages with sender id 100, type 1 as engineStart and type 2 as engineStop,
	 * bypassing isStartEventNotified. Returns true for any FlyMediaStatusMessage except when
	 * sender 100 finds no listener.
	 */
	public boolean handleMessage(Message message) {
		if (message.obj instanceof FlyMediaStatusMessage) {
			FlyMediaStatusMessage statusMessage = (FlyMediaStatusMessage) (message.obj);
			if (statusMessage.getSenderId() == 100) {
				if (statusCallback == null) {
					Log.w(TAG, "statusCallback == null!");
					return false;
				} else {
					switch (statusMessage.getMessageType()) {
					case 1:
						statusCallback.engineStart();
						break;
					case 2:
						statusCallback.engineStop();
						break;
					default:
						Log.e(TAG,
								"Message not implemented: "
										+ statusMessage.getMessageType());
					}
				}
			}
			return true;
		} else {
			Log.e(TAG, "Unknown message received!");
		}
		return false;
	}

}
