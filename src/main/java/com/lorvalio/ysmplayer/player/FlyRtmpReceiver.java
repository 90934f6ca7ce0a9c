/*
 * Wraps a native stream player, identified by receiverId, that decodes a URL given to start.
 * Decoded video frames are passed to an IFlyMediaDataReceiver. Decoded PCM is pulled out through
 * getAudioData, which lets an audio player consume it. Native events reach playerEventCallback,
 * which updates playerRunning and posts FlyMediaStatusMessage objects to a Handler. initReceiver
 * must precede start, and buffer times set earlier are replayed at that point.
 */
package com.lorvalio.ysmplayer.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;

public class FlyRtmpReceiver implements IFlyMediaDataProvider {

	/**
	 * Starts at 0, and creation failure is signalled by a negative value.
	 */
	private int receiverId = 0;
	/**
	 * Cached so that initReceiver can reapply the buffer times to a newly created player. A value
	 * of 0 means the times were never set.
	 */
	private int minBufferTime = 0;
	private int maxBufferTime = 0;
	private int thresholdBufferTime = 0;
	private int thresholdToleranceTime = 0;
	private boolean playerRunning = false;
	private Handler messageHandler = null;
	private IFlyMediaDataReceiver videoDataHandler = null;
	
    private static final int PLAYER_STOP = 0;
    private static final int PLAYER_START = 1;
    private static final int PLAYER_ERROR = 2;
    private static final int PLAYER_PAUSE = 3;
    private static final int PLAYER_RESUME = 4;
    
	public FlyRtmpReceiver(Handler messageHandler, IFlyMediaDataReceiver videoDataHandler) {
		this.messageHandler = messageHandler;
		this.videoDataHandler = videoDataHandler;
	}
	
	/**
	 * Codes map to status messages: start 1, stop 2, error 3 with its argument, pause 4, resume 5.
	 * Only start and stop change playerRunning.
	 */
	protected void playerEventCallback(int what, int arg1) {
        Log.i("FlyRtmpReceiver Callback", "Got me: " + what + " " + arg1);
        switch (what) {
            case PLAYER_START:
                onStart();
                break;
            case PLAYER_STOP:
            	onStop();
                break;
            case PLAYER_ERROR:
            	onError(arg1);
                break;
            case PLAYER_PAUSE:
            	onPause();
                break;
            case PLAYER_RESUME:
            	onResume();
                break;
            default:
                Log.w("FlyRtmpReceiver Callback", "Unhandled player event: " + what);
                break;
        }
    }
	
	protected void onReceiveVideoFrame(byte[] y, byte[] u, byte[] v, int width, int height) {
		videoDataHandler.onRecvVideoData(y, u, v, width, height);
	}
	
	public boolean initReceiver() {
		receiverId = n_CreatePlayer();
		if (receiverId < 0) {
			Log.i(this.toString(), "n_CreatePlayer return: " + receiverId);
			return false;
		}
		// Replays times stored by an earlier setPlayerBufferTimes call, so they can be set before
		// the player exists.
		if (minBufferTime > 0) {
			n_SetPlayerBufferTimes(receiverId, minBufferTime, maxBufferTime, 
					thresholdBufferTime, thresholdToleranceTime);
		}
		return true;
	}
	
	public void setAudioBufferSize(int size) {
		n_SetHwAudioPlayerBufferSize(receiverId, size);
	}
	
	/**
	 * Stores the values for later replay by initReceiver and also passes them straight to the
	 * native player.
	 */
	public void setPlayerBufferTimes(int minBuffer, int maxBuffer, 
			int startBuffer, int startTolerance) {
		minBufferTime = minBuffer;
		maxBufferTime = maxBuffer;
		thresholdBufferTime = startBuffer;
		thresholdToleranceTime = startTolerance;
		n_SetPlayerBufferTimes(receiverId, minBuffer, maxBuffer, 
				startBuffer, startTolerance);
	}
	
	public void setOutputVideoSize(int width, int height) {
		n_SetOutputVideoSize(receiverId, width, height);
	}
	
	public void setVolume(float leftVolume) {
		n_SetVolume(receiverId, leftVolume);
	}
	
	public int[] getAudioVideoInfo() {
		return n_GetAudioVideoInfo(receiverId);
	}
	
	public boolean start(String url) {
		int ret = n_StartPlay(receiverId, url);
		// The native call reports success as 0, and any other value makes this return false.
		if (ret != 0) {
			Log.e(this.toString(), "start failed: " + ret);
			return false;
		}
		Log.d(this.toString(), "start play");
		return true;
	}
	
	public void stop() {
		n_StopPlay(receiverId);
		// Posts stop code 2 only if a start event had marked the player running, then clears the
		// flag.
		if (playerRunning) {
            notifyStatusChange(2, 0);
			playerRunning = false;
		}
	}
	
	/**
	 * Reflects native start and stop events, not the result of start.
	 */
	public boolean isRunning() {
		return playerRunning;
	}
	
	public boolean destroyReceiver() {
		n_DestroyPlayer(receiverId);
		return true;
	}
	
	/**
	 * Posts the code and value inside a FlyMediaStatusMessage built with 13. When there is no
	 * handler, the event is dropped.
	 */
	private void notifyStatusChange(int MsgCode, int arg1) {
        if (messageHandler != null) {
			FlyMediaStatusMessage mess = new FlyMediaStatusMessage(13);
			mess.setMessageType(MsgCode);
			mess.setIntValue(arg1);

			Message msg = messageHandler.obtainMessage();
			msg.obj = mess;
			messageHandler.sendMessage(msg);
        }
    }
	
	private void onStart() {
        Log.i(this.toString(), "Event: onStart");
        playerRunning = true;
        notifyStatusChange(1, 0);
	}
	
	private void onStop() {
        Log.i(this.toString(), "Event: onStop");
        playerRunning = false;
        notifyStatusChange(2, 0);
	}
	
	private void onError(int arg1) {
        Log.i(this.toString(), "Event: onError");
        notifyStatusChange(3, arg1);
	}
	
	private void onPause() {
        Log.i(this.toString(), "Event: onPause");
        notifyStatusChange(4, 0);
	}
	
	private void onResume() {
        Log.i(this.toString(), "Event: onResume");
        notifyStatusChange(5, 0);
	}

	private native int n_StartPlay(int id, String videoFile);
	private native int n_CreatePlayer();
	private native void n_DestroyPlayer(int id);
	private native void n_SetHwAudioPlayerBufferSize(int id, int size);
	private native void n_SetOutputVideoSize(int id, int width, int height);
	private native void n_SetPlayerBufferTimes(int id, int nMinBufferTime, int nMaxBufferTime, 
			int nThresholdBufferTime, int nThresholdToleranceTime);
	private native int n_StopPlay(int id);
	private native void n_SetVolume(int id, float leftVolume);
	private native int[] n_GetAudioVideoInfo(int id);

	static{
	try {
        System.loadLibrary("audiomixer");
    	}
    	catch (Exception e) {
    		Log.i("FlyRtmpReceiver", "loadLibrary failed: " + e.getMessage());
    	}
	}
	
	@Override
	public byte[] getAudioData(int size) {
		// Supplies decoded PCM to an audio consumer such as FlyAudioPlayer, in the size it
		// requests.
		return n_GetAudioData(receiverId, size);
	}
	
	private native byte[] n_GetAudioData(int id, int size);

}
