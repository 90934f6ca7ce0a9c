/*
 * Wraps a native audio/video mixer, identified by mixerId, so that two media files can be played
 * or saved through it. Native event codes arrive in mixerEventCallback and are posted to the
 * Android Handler as FlyMediaStatusMessage objects. On API 16 and later an AacEncoder can be
 * attached. Its audio path is: PCM arrives in onReceivePcmAudioData, goes into the encoder, and
 * the encoded frames come back through frameReceived into the mixer. getAudioData lets an audio
 * player pull mixed PCM out of the same mixer. initMixer must run before the other instance calls
 * so they get a valid id.
 */
package com.lorvalio.ysmplayer.mixer;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;
import com.lorvalio.ysmplayer.player.IFlyMediaDataProvider;
import com.lorvalio.ysmplayer.player.IFlyMediaDataReceiver;
import com.lorvalio.ysmplayer.recorder.AacEncoder;
import com.lorvalio.ysmplayer.recorder.EncodedFrameListener;

public class FlyMixerAdaptor implements IFlyMediaDataProvider, EncodedFrameListener {
	/**
	 * Native handle passed to every instance n_ call. It is -1 until initMixer succeeds and again
	 * after destroyMixer, and forceUsingSoftwareAudioEncoder tests it before touching native
	 * state.
	 */
	private int mixerId = -1;
	private Handler messageHandler = null;
	private IFlyMediaDataReceiver videoDataHandler = null;
	/**
	 * Created at most once, by enableHardwareAudioEncoder. It stays null below API 16, after a
	 * failed initWriter, or when software encoding was forced before initMixer. saveToFile and
	 * stop skip it when it is null.
	 */
	private AacEncoder aacEncoder = null;
	private boolean forceSoftwareAudioEncoder = false;
	/**
	 * Read only when the encoder is first created, so setOutputChannelNumberAndSampleRate must be
	 * called before initMixer to affect it.
	 */
	private int outputChannelNumber = 2;
	private int outputSampleRate = 44100;

	private static final int MIXER_STOP = 0;
    private static final int MIXER_START = 1;
    private static final int MIXER_ERROR = 2;
    
	private static String TAG = FlyMixerAdaptor.class.getName();
	
	public FlyMixerAdaptor(Handler messageHandler, IFlyMediaDataReceiver videoDataHandler) {
		this.messageHandler = messageHandler;
		this.videoDataHandler = videoDataHandler;
	}
	
	/**
	 * Start and stop are forwarded as status codes 1 and 2 through onStart and onStop. Error and
	 * unknown codes are only logged.
	 */
	protected void mixerEventCallback(int what, int arg1) {
        Log.i(TAG, "Got me: " + what + " " + arg1);
        switch (what) {
        case MIXER_START:
            onStart();
            break;
        case MIXER_STOP:
        	onStop();
            break;
        case MIXER_ERROR:
            Log.w(TAG, "Mixer error: " + arg1);
            break;
        default:
            Log.w(TAG, "Unhandled player event: " + what);
            break;
    	}
    }
	
	protected void onReceiveVideoFrame(byte[] y, byte[] u, byte[] v, int width, int height) {
		videoDataHandler.onRecvVideoData(y, u, v, width, height);
	}
	
	/**
	 * The timestamp travels with the PCM into the encoder, and the size argument is not passed on.
	 * The encoded result comes back through frameReceived.
	 */
	public void onReceivePcmAudioData(byte[] pcmBuffer, int size, long pts) {
		aacEncoder.offerEncoderWithTs(pcmBuffer, pts);
	}
	
	public void setVideoDataReceiver(IFlyMediaDataReceiver handler) {
		videoDataHandler = handler;
	}
	
	protected void enableHardwareAudioEncoder() {
		// Below API 16 nothing is created and the native hardware flag is left as it was.
		if (Build.VERSION.SDK_INT >= 16) {
			if (aacEncoder == null) {
				aacEncoder = new AacEncoder();
				aacEncoder.setFrameListener(this);
				aacEncoder.setChannelCount(outputChannelNumber);
				aacEncoder.setSampleRate(outputSampleRate);
				// On init failure the encoder is discarded and the return skips
				// n_EnableHardwareEncoder, so the mixer is not switched to hardware encoding.
				if (!aacEncoder.initWriter()) {
					Log.e(TAG, "AAC encoder init failed!");
					aacEncoder = null;
					return;
				}
			}
			// Runs even when the encoder already exists, so turning the force off later reuses the
			// same encoder object.
			n_EnableHardwareEncoder(mixerId, true);
		}
	}

	public boolean initMixer() {
		mixerId = n_CreateMixer();
		if (mixerId < 0) {
			Log.i(TAG, "n_CreateMixer return: " + mixerId);
			return false;
		}
		// A force set before initMixer is applied here, because the native mixer did not exist
		// when the flag was stored.
		if (forceSoftwareAudioEncoder) {
			Log.w(TAG, "initMixer force using software encoder: " + mixerId);			
		} else {
			enableHardwareAudioEncoder();
		}
		return true;
	}
	
	public void forceUsingSoftwareAudioEncoder(boolean isForce) {
		// Repeating the current setting returns without logging. Before initMixer only the flag is
		// stored.
		if (forceSoftwareAudioEncoder == isForce) return;
		forceSoftwareAudioEncoder = isForce;
		if (mixerId >= 0) {
			if (forceSoftwareAudioEncoder) {
				n_EnableHardwareEncoder(mixerId, false);				
			} else {
				enableHardwareAudioEncoder();
			}
		}
		Log.i(TAG, "Set forcing software encoder to " + isForce);
	}
	
	public void destroyMixer() {
			n_DestroyMixer(mixerId);
			// Resetting the id makes forceUsingSoftwareAudioEncoder stop issuing native calls.
			mixerId = -1;
	}
	
	public void setOutputChannelNumberAndSampleRate(int channelNumber, int sampleRate) {
		outputChannelNumber = channelNumber;
		outputSampleRate = sampleRate;
	}
	
	public boolean startPlay(String videoFile, String audioFile) {
		return n_StartPlay(mixerId, videoFile, audioFile);
	}
	
	public boolean saveToFile(String videoFile, String audioFile, String outputFile) {
		if (aacEncoder != null) {
			// The encoder must be opened before the native save starts. If open fails, the method
			// returns false and the save never starts.
			if (!aacEncoder.open(null)) {
				Log.e(TAG, "AAC encoder open file failed!");
				return false;
			}
		}
		return n_SaveToFile(mixerId, videoFile, audioFile, outputFile);
	}
	
	public boolean pause() {
		return n_Pause(mixerId);
	}
	
	public boolean resume() {
		return n_Resume(mixerId);
	}
	
	public void stop() {
		// The encoder is closed before the native stop.
		if (aacEncoder != null) aacEncoder.close();
		n_Stop(mixerId);
	}
	
	public void seekTo(long seconds) {
		n_SeekTo(mixerId, seconds);
	}
	
	public void enableVideo(boolean enable) {
		n_EnableVideo(mixerId, enable);
	}
	
	public int setVolume(int audioId, int volume) {
		return n_SetVolume(mixerId, audioId, volume);
	}
	
	public int getVolume(int audioId) {
		return n_GetVolume(mixerId, audioId);
	}
	
	public boolean setAudioEffect(int effect, int parameter) {
		return n_SetEffect(mixerId, effect, parameter);
	}
	
	public void setVoiceOffsetInMilliSeconds(int offset) {
		n_SetVoiceOffset(mixerId, offset);
	}
	
	public void setAudioIgnoreBytes(int bytes) {
		n_SetAudioIgnoreBytes(mixerId, bytes);
	}
	
	/**
	 * Static probes that take only a path and need no mixer instance.
	 */
	public static long getFileDuration(String filePath) {
		return n_GetFileDuration(filePath);
	}
	
	public static long GetVideoFileH264Level(String filePath) {
		return n_GetVideoFileH264Level(filePath);
	}
	
	public long getAudioPts() {
		return n_GetAudioPts(mixerId);
	}
	
	public int getVideoFps() {
		return n_GetVideoFps(mixerId);
	}
	
	/**
	 * Posts the code and value inside a FlyMediaStatusMessage built with 14. When there is no
	 * handler, the event is dropped.
	 */
	private void notifyStatusChange(int MsgCode, int arg1) {
        if (messageHandler != null) {
			FlyMediaStatusMessage mess = new FlyMediaStatusMessage(14);
			mess.setMessageType(MsgCode);
			mess.setIntValue(arg1);

			Message msg = messageHandler.obtainMessage();
			msg.obj = mess;
			messageHandler.sendMessage(msg);
        }
    }
	
	private void onStart() {
        Log.i(TAG, "Event: onStart");
        notifyStatusChange(1, 0);
	}
	
	private void onStop() {
        Log.i(TAG, "Event: onStop");
        notifyStatusChange(2, 0);
	}

	private native int n_CreateMixer();
	private native boolean n_StartPlay(int id, String videoFile, String audioFile);
	private native boolean n_SaveToFile(int id, String videoFile, String audioFile, String saveFile);
	private native void n_DestroyMixer(int id);
	private native boolean n_Resume(int id);
	private native boolean n_Pause(int id);
	private native void n_Stop(int id);
	private native void n_SeekTo(int id, long seconds);
	private native void n_EnableVideo(int id, boolean enable);
	private native int n_SetVolume(int id, int nAudioId, int nVolume);
	private native int n_GetVolume(int id, int nAudioId);
	private native long n_GetAudioPts(int id);
	private native void n_SetVoiceOffset(int id, int nVoice);
	private native void n_SetAudioIgnoreBytes(int id, int nIgnoreBytes);
	private native int n_GetVideoFps(int id);
	private native boolean n_SetEffect(int id, int effect, int parameter);
	private native void n_EnableHardwareEncoder(int id, boolean enabled);
	private native int n_WriteCompressedAudioData(int id, byte[] data, int size, long pts);
	
	private static native long n_GetFileDuration(String filePath);
	private static native long n_GetVideoFileH264Level(String filePath);

	static{
	try {
        System.loadLibrary("audiomixer");
    	}
    	catch (Exception e) {
    		Log.i("FlyMixerAdaptor", "loadLibrary failed: " + e.getMessage());
    	}
	}

	@Override
	public byte[] getAudioData(int size) {
		// Serves mixed PCM from the native mixer to a consumer such as FlyAudioPlayer, which asks
		// for its read size.
		return n_GetAudioData(mixerId, size);
	}
	
	private native byte[] n_GetAudioData(int id, int size);
	
	@Override
	public void frameReceived(byte[] bb, int size, long pts, boolean isKeyFrame) {
		// Each encoded frame is written back into the mixer with the encoder's timestamp. The
		// key-frame flag is ignored.
		n_WriteCompressedAudioData(mixerId, bb, size, pts);
	}

	@Override
	public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
		// Parameter sets belong to H.264 video, so on this audio-only path the call is only
		// logged.
		Log.w(TAG, String.format("avcParametersSetsEstablished: should not receive this!"));
	}
	
	@Override
	public void encodeError(int errorCode) {
		// Stops playback first, which also closes the encoder, then reports status code 3 with
		// value -10.
		stop();
		
		Log.e(TAG, String.format("encodeError: 0x%x(%d)", 
				errorCode, errorCode));

		notifyStatusChange(3, -10);		
	}

}
